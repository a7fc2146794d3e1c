/*
 * Stand-in for the Google Mobile Ads reward item (stubs/, not the real SDK); b() is its amount.
 */
package com.google.android.gms.ads.reward;

public class b {
    private final int amount;

    public b(int amount) {
        this.amount = amount;
    }

    public int b() {
        return amount;
    }
}
