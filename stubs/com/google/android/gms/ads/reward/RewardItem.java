// Stand-in for Google Mobile Ads' RewardItem (play-services-ads, not served by Maven Central).
// The app names it only as a type; the stand-in never hands one out.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
