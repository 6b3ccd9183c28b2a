/*
 * Helpers shared by PhotoListTest, PhotoViewTest and Start. One sets the topia.endpoint system
 * property to a local port and returns that port for FlickrStandIn; one gives Robolectric's
 * MediaPlayer shadow media info so the shutter can be created; the rest advance the paused main
 * looper in small steps while worker threads catch up. The waits poll with a cap instead of
 * blocking, so a test whose rows never come fails on its assertion rather than hanging.
 */
package com.belbeno.topia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the tests and the start: the feed's address, the shutter's media and the
 * main looper, which Robolectric keeps paused.
 */
final class Host {

    /**
     * Resolved against the working directory, so the tests and Start only find the images when run
     * from the folder that contains stubs.
     */
    static final File PHOTOS = new File("stubs/photos");

    // Points the feed at a free port on 127.0.0.1, where nothing listens yet.
    static int pointFeedAtFreePort() throws IOException {
        // Port 0 asks the system for any free port; the socket is closed straight away so
        // FlickrStandIn can bind that same number later.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("topia.endpoint", "http://127.0.0.1:" + port + "/");
        return port;
    }

    // Gives MediaPlayer.create the shutter's media.
    static void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The same answer for every data source: a duration of 60000 ms and a preparation
                // delay of 0 ms.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    // Runs the main looper's next 50 ms, then gives worker threads 10 ms.
    static void turn() {
        shadowOf(getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Turns the main looper until the photo list has rows, or for about 20 s.
    static ListView showList(Activity activity) {
        ListView list = activity.findViewById(R.id.photoList);
        // Each turn is 50 ms of looper time plus a 10 ms sleep, and 300 turns give the cap of
        // about 20 s.
        for (int i = 0; i < 300 && list.getCount() == 0; i++) {
            turn();
        }
        return list;
    }

    private Host() {
    }
}
