/*
 * Stand-in for the Google Analytics tracker base (stubs/, not the real SDK): a(Map) keeps the hit.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class h {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void a(Map<String, String> hit) {
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
