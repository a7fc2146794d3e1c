/*
 * Lazily creates one analytics tracker on the first getTracker call and holds it in static fields;
 * the method is synchronized, so concurrent first calls cannot create two trackers and every later
 * call returns the same instance.
 */
package com.sollatra.alchemydiscovery;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GameApplication extends Application {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    synchronized public Tracker getTracker() {
        if (tracker == null) {
            analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(5000);
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }
}
