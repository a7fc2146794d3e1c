/*
 * Stand-in for the Google Mobile Ads SDK entry point (stubs/, not the real SDK): no ad network is
 * reached from here. It hands out the one rewarded video ad of the process.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    /**
     * This does nothing, where the real SDK sets itself up with the application id.
     */
    public static void initialize(Context context, String applicationId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
