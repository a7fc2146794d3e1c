/*
 * Stand-in for the Google Mobile Ads rewarded video request (stubs/, not the real SDK); a() of its
 * builder a builds one.
 */
package com.google.android.gms.ads;

public class c_2 {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
