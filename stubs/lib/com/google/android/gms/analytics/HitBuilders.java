// Stand-in for Google Play services analytics HitBuilders: EventBuilder makes the fields of an
// event hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            // Plain keys, unlike the library's "&t"-style hit parameters.
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
