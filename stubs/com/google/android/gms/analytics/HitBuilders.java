/*
 * Stand-in for Google Analytics' hit builders (see GoogleAnalytics): a hit is a map of parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder {
        protected final Map<String, String> mHit = new HashMap<String, String>();

        public Map<String, String> build() {
            return mHit;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            // Stores the type under "type"; Google Analytics' builders key it as "&t", like their
            // other measurement parameters.
            mHit.put("type", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            mHit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }
    }
}
