/*
 * Stand-in for Google Analytics (stubs/, not the real SDK): nothing is sent anywhere; each tracker
 * keeps the hits it is given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /* Sets the dispatch period in seconds; there is nothing to dispatch. */
    public void setLocalDispatchPeriod(int dispatchPeriod) {
    }

    public Tracker newTracker(String trackingId) {
        // The tracking id is ignored here; the real SDK binds the tracker to that property.
        return new Tracker();
    }
}
