/*
 * Stand-in for Google Analytics (play-services-analytics, which no registry here serves): only the
 * members Topia calls. Its trackers log each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private final Logger mLogger = new Logger();

    /**
     * Gives a new instance on each call; Google Analytics returns one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
