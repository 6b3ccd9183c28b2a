/*
 * Stand-in for Google Analytics' logger (see GoogleAnalytics): the tracker logs every hit.
 */
package com.google.android.gms.analytics;

public class Logger {

    /**
     * Ignores the level; Google Analytics' logger filters its output by it.
     */
    public void setLogLevel(int level) {
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
    }
}
