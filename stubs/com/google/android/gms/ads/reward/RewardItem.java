/*
 * Stand-in for the Google Mobile Ads reward item (stubs/, not the real SDK).
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
