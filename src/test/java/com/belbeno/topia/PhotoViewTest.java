/*
 * Robolectric tests of the full-screen photo: opening it from the list's first row, the shoot
 * button setting the wallpaper, playing the shutter and inserting the image into MediaStore, the
 * save still working when no shutter media exists, a photo that fails to load, the toolbar's close
 * icon and the storage permission request. Before every test FlickrStandIn starts on a fresh free
 * port, and after it the server stops. The image load and the save finish away from the main
 * looper, so waits poll through Host.turn with a cap of 300 turns.
 */
package com.belbeno.topia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belbeno.topia.activity.PhotoListActivity;
import com.belbeno.topia.activity.PhotoViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import flickr.FlickrStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = FlickrStandIn.start(Host.pointFeedAtFreePort(), Host.PHOTOS);
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    // Taps the list's first row and starts the photo screen with the intent the tap sent.
    private PhotoViewActivity open() {
        // A fresh list activity on each call, so every test reaches the photo through a real row
        // tap.
        PhotoListActivity listActivity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        // performItemClick on the list's shadow fires the item click listener for row 0, whose
        // title is forest.
        shadowOf(Host.showList(listActivity)).performItemClick(0);
        // Under Robolectric the tap only records the intent; nothing starts until the line below
        // builds the activity from it.
        Intent intent = shadowOf(listActivity).getNextStartedActivity();
        // FlickrStandIn gives both sizes the same URL, so the source passed on must be the photo's
        // address on the local server.
        assertEquals(System.getProperty("topia.endpoint") + "photos/forest.png", intent.getStringExtra("source"));
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    private static View loaded(PhotoViewActivity activity) {
        View shoot = activity.findViewById(R.id.ivShoot);
        // Waits up to 300 turns for the shoot button to show; each caller checks the outcome
        // itself, since the button also shows after a failed load.
        for (int i = 0; i < 300 && shoot.getVisibility() != View.VISIBLE; i++) {
            Host.turn();
        }
        return shoot;
    }

    // Taps shoot once the photo is in, then turns the looper until the shot is saved.
    private static ShadowContentResolver shoot(PhotoViewActivity activity) {
        loaded(activity).performClick();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Stops only when an insert has been recorded and some toast has been shown, or after 300
        // turns.
        for (int i = 0; i < 300 && (resolver.getInsertStatements().isEmpty() || ShadowToast.getTextOfLatestToast() == null); i++) {
            Host.turn();
        }
        return resolver;
    }

    @Test
    public void rowTapOpensThePhotoFullScreen() {
        PhotoViewActivity activity = open();
        loaded(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.ivPhoto)).getDrawable());
    }

    @Test
    public void shootSetsWallpaperPlaysShutterAndSavesToGallery() {
        // Registered before opening so MediaPlayer.create finds the shutter's media; the next test
        // leaves it out on purpose.
        Host.registerMedia();
        PhotoViewActivity activity = open();
        ShadowContentResolver resolver = shoot(activity);
        assertEquals(activity.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        // Robolectric's WallpaperManager shadow keeps the bitmap that was set for the system flag,
        // so a non-null one proves the wallpaper was set.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Expects the inserted display name to be the last path segment of the source URL,
        // forest.png.
        assertEquals("forest.png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The fragment's private mMediaPlayer is read by reflection; the first fragment is the
        // PhotoViewFragment that the activity added.
        MediaPlayer shutter = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "mMediaPlayer");
        // STARTED means the shutter was actually played, not just created or prepared.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(shutter).getState());
    }

    @Test
    public void shotStillSavesWhereTheShutterCannotBeCreated() {
        // No media info is registered here, so the shutter cannot be created, and exactly one
        // insert must still be recorded.
        assertEquals(1, shoot(open()).getInsertStatements().size());
    }

    @Test
    public void shotOfAPhotoThatFailsToLoadSaysSo() {
        // Opened directly with a source the server answers with 404, because the photos folder
        // holds no gone.png.
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, new Intent()
                .putExtra("source", System.getProperty("topia.endpoint") + "photos/gone.png")).setup().get();
        // Shoot is clicked even though the image failed to load; the expected result is a toast
        // saying the wallpaper cannot be set.
        loaded(activity).performClick();
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Host.turn();
        }
        assertEquals(activity.getString(R.string.cannot_set_wallpaper), ShadowToast.getTextOfLatestToast());
        // The failed attempt must not hide the shoot button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivShoot).getVisibility());
    }

    @Test
    public void closeIconFinishesThePhotoScreen() {
        PhotoViewActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which is where the navigation icon sits,
        // and then the activity must be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedOnlyWhereNotGranted() {
        PhotoViewActivity activity = open();
        // On the first open the permission is not granted, so the activity must request it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // After granting, a second open must request nothing, so its shadow has no last requested
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }
}
