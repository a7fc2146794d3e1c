/*
 * Stand-in for the Google Mobile Ads rewarded video ad (stubs/, not the real SDK). No video is
 * fetched: it keeps the ad unit ids it was asked for and the listener that the SDK would call.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.c_2;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<String> requestedAdUnits = new ArrayList<String>();
    private d listener;

    /* Asks for a video for the ad unit. */
    public void a(String adUnitId, c_2 request) {
        requestedAdUnits.add(adUnitId);
    }

    public void setRewardedVideoAdListener(d listener) {
        this.listener = listener;
    }

    public d getRewardedVideoAdListener() {
        return listener;
    }

    public List<String> getRequestedAdUnits() {
        return requestedAdUnits;
    }
}
