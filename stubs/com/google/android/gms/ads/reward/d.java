/*
 * Stand-in for the Google Mobile Ads rewarded video listener (stubs/, not the real SDK): a() a
 * video loaded, a(int) it failed to load, a(b) the user earned the reward, b() opened, c() started,
 * d() closed, e() left the app, f() completed.
 */
package com.google.android.gms.ads.reward;

public interface d {
    void a();

    void a(int errorCode);

    void a(b reward);

    void b();

    void c();

    void d();

    void e();

    void f();
}
