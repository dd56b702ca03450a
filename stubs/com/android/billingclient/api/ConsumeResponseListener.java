// Stand-in for Google Play Billing's ConsumeResponseListener (not served by Maven Central).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
