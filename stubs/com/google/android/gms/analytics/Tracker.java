/*
 * Stand-in for the Google Analytics tracker (stubs/, not the real SDK): a(boolean) and b(boolean)
 * are reporting switches with nothing behind them; send keeps the hit like a(Map).
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker extends h {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        a(hit);
    }
}
