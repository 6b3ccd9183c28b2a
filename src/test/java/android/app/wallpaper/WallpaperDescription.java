package android.app.wallpaper;

/**
 * The host's part: Robolectric's WallpaperManager shadow names this SDK 36 class, which
 * android-all 15 lacks; an empty one lets setBitmap run.
 */
public class WallpaperDescription {
}
