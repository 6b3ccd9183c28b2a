/*
 * Finds the launcher activity through the manifest instead of naming it, and drives its lifecycle
 * by hand so the splash can be printed between start and resume. It then polls until the list has
 * rows or the retry button shows, and until the first thumbnail is drawn, each wait capped at 600
 * turns. It ends by printing each row's title and thumbnail URL through PhotoAdapter and drawing
 * the decor view into a PNG.
 */
package com.belbeno.topia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeno.topia.data.PhotoAdapter;
import com.belbeno.topia.data.Photos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import flickr.FlickrStandIn;

/**
 * The start (README): runs Topia in its host, Robolectric, against the Flickr stand-in serving
 * stubs/photos, prints the rows the list shows and writes target/topia.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The returned server is not kept, so nothing here stops it.
        FlickrStandIn.start(Host.pointFeedAtFreePort(), Host.PHOTOS);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads the manifest's class name and checks it is an Activity with asSubclass, which
        // throws ClassCastException if it is not.
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcherClass, launcher).create().start();
        Activity activity = controller.get();
        System.out.println("Splash: " + ((TextView) activity.findViewById(R.id.tvAppName)).getText()
                + (activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE ? " with progress" : ""));
        // postCreate, resume and visible finish the launch; visible attaches the window, so views
        // are measured and the list lays out child rows.
        controller.postCreate(null).resume().visible();
        ListView list = activity.findViewById(R.id.photoList);
        // Stops at the first row, or once retry shows because the request failed; 600 turns is
        // twice Host.showList's cap.
        for (int i = 0; i < 600 && list.getCount() == 0 && !activity.findViewById(R.id.progressButton).isShown(); i++) {
            Host.turn();
        }
        // Skipped when no row was laid out; otherwise waits for the first thumbnail so that the
        // screenshot includes it.
        for (int i = 0; i < 600 && list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.ivThumbnail)).getDrawable() == null; i++) {
            Host.turn();
        }
        System.out.println(activity.getTitle() + ": " + list.getCount() + " rows");
        for (int i = 0; i < list.getCount(); i++) {
            // getObjItem maps each position back to a Photos object through the adapter's query,
            // whether or not a row view exists for it.
            Photos photo = ((PhotoAdapter) list.getAdapter()).getObjItem(i);
            System.out.println("  " + photo.getTitle() + "  " + photo.getThumbnailUri());
        }
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view as laid out; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; the target folder must already exist, or the
        // stream cannot be opened.
        FileOutputStream out = new FileOutputStream("target/topia.png");
        // PNG is lossless, so the quality argument of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/topia.png");
    }
}
