/*
 * Stand-in for the Google Mobile Ads rewarded video listener (stubs/, not the real SDK): the calls
 * the SDK makes as a video loads, fails to load, rewards the user, opens, starts, closes, leaves
 * the app and completes.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoCompleted();
}
