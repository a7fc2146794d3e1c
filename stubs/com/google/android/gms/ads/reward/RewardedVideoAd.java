/*
 * Stand-in for the Google Mobile Ads rewarded video ad (stubs/, not the real SDK). No video is
 * fetched: it keeps the ad unit ids it was asked for and the listener that the SDK would call.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoAd {
    private final List<String> requestedAdUnits = new ArrayList<String>();
    private RewardedVideoAdListener listener;

    /* Asks for a video for the ad unit. */
    public void loadAd(String adUnitId, AdRequest request) {
        // This only records the id; unlike the real SDK, no video loads and the listener is never
        // called.
        requestedAdUnits.add(adUnitId);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public List<String> getRequestedAdUnits() {
        return requestedAdUnits;
    }
}
