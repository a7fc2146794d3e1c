/*
 * Stand-in for the Google Analytics hit builders (stubs/, not the real SDK); an event is built as
 * e.a builds it.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class HitBuilders {

    public static class EventBuilder extends e.a {
        public EventBuilder setCategory(String category) {
            a(category);
            return this;
        }

        public EventBuilder setAction(String action) {
            b(action);
            return this;
        }

        public Map<String, String> build() {
            return a();
        }
    }
}
