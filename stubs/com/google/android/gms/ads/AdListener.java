// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served by Maven Central).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
