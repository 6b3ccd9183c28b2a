/*
 * Robolectric tests of the list screen against FlickrStandIn on a free local port: the splash
 * while loading, the tracked screen view, the rows and cropped thumbnails the feed fills in, the
 * retry button and connectivity broadcasts after a failed request, the title search, and the
 * parser and DAO on their own. Each test builds a fresh PhotoListActivity; a test that starts the
 * server keeps it in mServer so stopServer shuts it after the test. Waits go through Host.turn in
 * loops capped at 300 turns, because the request, the database load and image decoding all finish
 * away from the main looper.
 */
package com.belbeno.topia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeno.topia.activity.PhotoListActivity;
import com.belbeno.topia.data.HelperFactory;
import com.belbeno.topia.data.PhotoDAO;
import com.belbeno.topia.network.Parser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import flickr.FlickrStandIn;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoListTest {

    private HttpServer mServer;
    private PhotoListActivity mActivity;

    @After
    public void stopServer() {
        // Tests that never start the server leave mServer null.
        if (mServer != null) {
            // A delay of 0 stops the server at once, freeing its port and threads before the next
            // test.
            mServer.stop(0);
        }
    }

    private void start() {
        // setup drives create, start, postCreate, resume and visible in order, so the list screen
        // is fully shown when this returns.
        mActivity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    // Starts the list with nothing listening, waits for the failure, then starts the stand-in.
    private void failThenServe() throws Exception {
        // Nothing listens on this port yet, so the first request cannot connect.
        int port = Host.pointFeedAtFreePort();
        start();
        // The retry button becoming visible marks that the failure has been handled; the loop
        // stops there or after 300 turns.
        for (int i = 0; i < 300 && visibility(R.id.progressButton) != View.VISIBLE; i++) {
            Host.turn();
        }
        assertEquals(mActivity.getString(R.string.connection_error),
                ((TextView) mActivity.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.progressBar));
        // The server takes the very port the endpoint already names, so the app's next request
        // reaches it without the property changing.
        mServer = FlickrStandIn.start(port, Host.PHOTOS);
    }

    @Test
    public void startShowsTheSplash() throws Exception {
        // The port stays unserved, so no feed can replace the splash while it is checked.
        Host.pointFeedAtFreePort();
        start();
        // Reads the launcher activity from the merged manifest, then checks that the application
        // object is Topia.
        assertEquals(PhotoListActivity.class.getName(), mActivity.getPackageManager()
                .getLaunchIntentForPackage("com.belbeno.topia").getComponent().getClassName());
        assertTrue(mActivity.getApplication() instanceof Topia);
        assertEquals(View.VISIBLE, visibility(R.id.tvAppName));
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        assertEquals(View.GONE, visibility(R.id.edtSearch));
    }

    @Test
    public void listScreenViewReachesTheTracker() throws Exception {
        Host.pointFeedAtFreePort();
        start();
        // The first line logged under the Tracker tag must be a screenview hit that carries the
        // list screen's name.
        String hit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(hit, hit.contains("Список фотографий") && hit.contains("screenview"));
    }

    @Test
    public void feedFillsTheListWithCroppedThumbnailsAndTitles() throws Exception {
        // pointFeedAtFreePort sets the endpoint and returns the port that the server then binds.
        mServer = FlickrStandIn.start(Host.pointFeedAtFreePort(), Host.PHOTOS);
        start();
        ListView list = Host.showList(mActivity);
        // Three rows, one for each file FlickrStandIn lists in the photos folder.
        assertEquals(3, list.getCount());
        assertEquals(View.GONE, visibility(R.id.tvAppName));
        assertEquals(View.VISIBLE, visibility(R.id.edtSearch));
        View row = list.getChildAt(0);
        // FlickrStandIn sorts the files by name and strips the extension, so the first row's title
        // is forest, from forest.png.
        assertEquals("forest", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.ivThumbnail);
        // The thumbnail loads asynchronously after its row binds, so this waits on its own for the
        // drawable to appear.
        for (int i = 0; i < 300 && thumbnail.getDrawable() == null; i++) {
            Host.turn();
        }
        // The 320 x 240 photo comes through BitmapCropper as 320 x (320 + 100) / 2.
        assertEquals(210, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void failureShowsRetryWhichAsksAgain() throws Exception {
        failThenServe();
        // Clicking retry must show the progress bar and hide the button at once, before any turn
        // of the looper.
        mActivity.findViewById(R.id.progressButton).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        assertEquals(View.GONE, visibility(R.id.progressButton));
        // The server is listening now, so the repeated request fills all three rows.
        assertEquals(3, Host.showList(mActivity).getCount());
    }

    @Test
    public void reconnectAsksAgainOnlyWhileTheListIsEmpty() throws Exception {
        failThenServe();
        // While the list is empty, a connectivity broadcast must start a new request, which shows
        // the progress bar after a single turn.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.turn();
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        assertEquals(3, Host.showList(mActivity).getCount());
        // With rows in the list, the same broadcast must leave the progress bar hidden, since no
        // new request is made.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.turn();
        assertEquals(View.GONE, visibility(R.id.progressBar));
    }

    @Test
    public void searchFiltersByTitleAndEnterHidesTheKeyboard() throws Exception {
        mServer = FlickrStandIn.start(Host.pointFeedAtFreePort(), Host.PHOTOS);
        start();
        ListView list = Host.showList(mActivity);
        EditText search = mActivity.findViewById(R.id.edtSearch);
        // Key events from the virtual keyboard map type SUN as a user would; only the title sunset
        // contains it, ignoring case.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("SUN".toCharArray())) {
            search.dispatchKeyEvent(key);
        }
        // The filtered list reloads asynchronously, so this waits until exactly one row is left.
        for (int i = 0; i < 300 && list.getCount() != 1; i++) {
            Host.turn();
        }
        assertEquals("sunset", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // No title contains desert, so the list must empty, and the app name must stay hidden even
        // though there are no rows.
        search.setText("desert");
        for (int i = 0; i < 300 && list.getCount() != 0; i++) {
            Host.turn();
        }
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, visibility(R.id.tvAppName));
        InputMethodManager keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that its hiding on Enter can be observed.
        keyboard.showSoftInput(search, 0);
        // A single key-down event for Enter must be enough to hide the keyboard.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void parserStoresPhotosThatTheDaoFindsAndDeletes() throws Exception {
        // Two photos, the second without url_b, to check that a missing size is stored with a null
        // instead of the photo being rejected.
        byte[] json = ("{\"photos\":{\"photo\":[{\"title\":\"Sea\",\"url_m\":\"http://h/m.jpg\",\"url_b\":\"http://h/b.jpg\"},"
                + "{\"title\":\"Forest lake\",\"url_m\":\"http://h/f.jpg\"}]}}").getBytes("UTF-8");
        // A Response built by hand with the JSON as its body, so Parser runs without any server.
        new Parser().parseResult(new Response("http://h/", 200, "OK", Collections.<Header>emptyList(),
                new TypedByteArray("application/json", json)));
        // getHelper is null until setHelper has run, and nothing in this test calls it, so the
        // test needs the application to have set it.
        PhotoDAO dao = HelperFactory.getHelper().getPhotoDAO();
        // A null filter adds no where clause, so both stored photos come back.
        assertEquals(2, dao.query(dao.getPhotos(null)).size());
        // sea finds the photo titled Sea, because LIKE ignores ASCII case, and its big image URL
        // comes back unchanged.
        assertEquals("http://h/b.jpg", dao.query(dao.getPhotos("sea")).get(0).getBigImageUri());
        // The quote and comment marks are bound as a parameter, so they are searched for as
        // literal text and match no title.
        assertEquals(0, dao.query(dao.getPhotos("' OR 1=1 --")).size());
        dao.deleteAll();
        // After deleteAll the table must be empty, so countOf gives 0.
        assertEquals(0, dao.countOf());
    }
}
