/*
 * Shows one photo full screen, loaded by Universal Image Loader from the "source" argument, and
 * lets the user save it. The shoot button loads the photo again, sets the wallpaper from the view
 * as drawn, plays a flash animation and shutter sound, and inserts the loaded image into
 * MediaStore. The work starts in an AsyncTask and finishes in image-loader callbacks.
 * showProgress, playAnimation and showDoneMessage post their view changes through runOnUiThread.
 * The shutter player exists only between onStart and onStop, and every click other than on the
 * shoot button, such as the toolbar navigation, finishes the activity.
 */
package com.belbeno.topia;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewFragment extends Fragment implements View.OnClickListener {

    private Toolbar mToolbar;
    private PhotoView mIvPhoto;
    /**
     * Singleton set up in Topia.onCreate; it must be initialised before displayImage or loadImage
     * is called.
     */
    private final ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageView mIvFlashAnimation;
    private ImageView mIvShoot;
    private String mPhotoUri;
    private MediaPlayer mMediaPlayer;
    private Tracker mTracker;
    private ImageView mIvShootDone;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fr_photo_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvFlashAnimation = view.findViewById(R.id.ivFlashAnimation);
        mToolbar = view.findViewById(R.id.toolbar);
        mIvPhoto = view.findViewById(R.id.ivPhoto);
        mIvShoot = view.findViewById(R.id.ivShoot);
        mIvShoot.setOnClickListener(this);
        // The check-mark image shown with the done animation after a save; it uses the ivShoot2
        // id.
        mIvShootDone = view.findViewById(R.id.ivShoot2);
        mProgressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTracker = ((Topia) getActivity().getApplication()).getTracker();
        mTracker.setScreenName("Просмотр фотографии");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        setSupportToolbar();
        // The spinner stays and the shoot button stays hidden until the image load ends, whether
        // it succeeds or fails.
        mProgressBar.setVisibility(View.VISIBLE);
        mIvShoot.setVisibility(View.GONE);
        // Without arguments mPhotoUri stays null, no image is requested and the spinner remains.
        if (getArguments() != null) {
            mPhotoUri = getArguments().getString("source");
            setImage(mPhotoUri);
        }
        // The result of the permission check is not used here; on newer systems this only triggers
        // the request dialog.
        checkStoragePermissions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new player is created on each start and released on each stop. MediaPlayer.create
        // returns null on failure, hence the null checks.
        mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.shutter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void setImage(String photoUri) {
        // Memory and disk caching are turned on for the on-screen image.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mImageLoader.displayImage(photoUri, mIvPhoto, displayImageOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mProgressBar.setVisibility(View.GONE);
                        mIvShoot.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mProgressBar.setVisibility(View.GONE);
                        mIvShoot.setVisibility(View.VISIBLE);
                    }
                });
        // This analytics event is sent when loading starts, with the photo URI as the action, not
        // when loading finishes.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("viewing photo").setAction
                (photoUri).build());
    }

    @Override
    public void onClick(View v) {
        // Only ivShoot has its own case; the toolbar navigation button also reports clicks here
        // and falls to default, which closes the activity.
        switch (v.getId()) {
            case R.id.ivShoot:
                takeShot();
                break;
            default:
                getActivity().finish();
                break;
        }
    }

    private void setSupportToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ab_btn_close);
        mToolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // The listener is set after setSupportActionBar, so the action bar's own navigation
        // handling does not replace it.
        mToolbar.setNavigationOnClickListener(this);
    }

    private void takeShot() {
        // doInBackground only starts an asynchronous loadImage; saving, the wallpaper change and
        // the messages happen later in the loader's callbacks.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // This runs off the UI thread, so showProgress posts its view changes through
                // runOnUiThread.
                showProgress();
                saveFullSizeImage(getActivity(), mPhotoUri, mIvPhoto);
                return null;
            }
        }.execute();

    }

    /**
     * Each animation is cleared before it starts, so a second shot restarts it instead of being
     * ignored; the sound and analytics event run on the calling thread.
     */
    private void playAnimation() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIvFlashAnimation.clearAnimation();
                mIvFlashAnimation.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_flash));
                mIvShootDone.clearAnimation();
                mIvShootDone.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_done));
                mIvFlashAnimation.setVisibility(View.VISIBLE);
                mIvShootDone.setVisibility(View.VISIBLE);
            }
        });
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        mTracker.send(new HitBuilders.EventBuilder().setCategory("saving photo").setAction(mPhotoUri).build());
    }

    private void showProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                mIvShoot.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Draws the view at its current on-screen size into an ARGB_8888 bitmap, so the wallpaper is
     * the visible zoomed or panned picture rather than the file. The view must be laid out,
     * because createBitmap rejects a zero width or height.
     */
    private Bitmap getBitmap(View v) {
        Bitmap result = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        v.draw(c);
        return result;
    }

    private void saveFullSizeImage(final Activity context, final String uri, final ImageView imageView) { //Изображение грузится повторно.
        // loadImage takes no target view, so the bitmap comes back only through the listener.
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                // The wallpaper is set first (it shows its own toast), then the flash and sound
                // play, then the bitmap is stored with the URI's last path segment as its title,
                // for example photo_b.jpg for a URL ending in /photo_b.jpg.
                setWallpaper(context, imageView);
                playAnimation();
                MediaStore.Images.Media.insertImage(
                        context.getContentResolver(),
                        loadedImage,
                        Uri.parse(imageUri).getLastPathSegment(),
                        null
                );
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load shows the wallpaper error toast and sends an analytics event
                // carrying the fail type's name.
                showDoneMessage(R.string.cannot_set_wallpaper, true, failReason.getType().toString());
            }
        });
    }

    /**
     * On API 23 and above, a missing WRITE_EXTERNAL_STORAGE grant triggers a request with request
     * code 1 and returns false; below 23, install-time grants apply and true is returned.
     */
    public boolean checkStoragePermissions() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return false;
        } else {
            return true;
        }
    }

    private void setWallpaper(Activity context, ImageView imageView) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        wallpaperManager.setWallpaperOffsetSteps(1, 1);
        // The screen's pixel size is given as the desired wallpaper size, with one offset step on
        // each axis.
        wallpaperManager.suggestDesiredDimensions(width, height);
        try {
            // On IOException the error toast is shown and the method returns early, so the success
            // toast is skipped.
            wallpaperManager.setBitmap(getBitmap(imageView));
        } catch (IOException e) {
            showDoneMessage(R.string.cannot_set_wallpaper, true, e.getMessage());
            return;
        }
        showDoneMessage(R.string.wallpaper_set, false, null);
    }

    /**
     * Ends the busy state on the UI thread by hiding the spinner and restoring the shoot button,
     * then shows the toast. When isSendError is true, the error text is sent in the analytics
     * event category.
     */
    private void showDoneMessage(final int resId, final boolean isSendError, final String error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mIvShoot.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
                if (isSendError) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Не удалось установить обои: " + error).build());
                }
            }
        });
    }
}
