/*
 * Starts the app-wide singletons when the process starts: the Google Analytics tracker, the
 * database helper and the image loader used by the fragments. getTracker returns the static
 * tracker.
 */
package com.belbeno.topia;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belbeno.topia.data.HelperFactory;

public class Topia extends Application {

    public static GoogleAnalytics analytics;
    public static Tracker tracker;


    @Override
    public void onCreate() {
        super.onCreate();

        analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Queued analytics hits are sent every 10 seconds.
        analytics.setLocalDispatchPeriod(10);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        HelperFactory.setHelper(getApplicationContext());
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        // This runs before any fragment calls displayImage or loadImage on the singleton.
        ImageLoader.getInstance().init(config);
    }

    public Tracker getTracker() {
        return tracker;
    }
}
