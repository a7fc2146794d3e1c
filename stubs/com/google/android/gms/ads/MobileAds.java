/*
 * Stand-in for the Google Mobile Ads SDK entry point (stubs/, not the real SDK): no ad network is
 * reached from here. It hands out the one rewarded video ad of the process.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.c;

public class MobileAds {
    private static c rewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
    }

    public static synchronized c getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new c();
        }
        return rewardedVideoAd;
    }
}
