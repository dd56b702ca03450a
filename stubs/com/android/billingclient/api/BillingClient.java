// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which Maven
// Central does not serve. There is no store behind it: every call answers BILLING_UNAVAILABLE, so
// nothing is ever paid, unless test code sets paidForTests. Then a purchase succeeds at once and
// stays owned (in this client) until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /**
     * The only switch to a paid answer. Only test code sets it; no start, setting or app code does.
     */
    public static boolean paidForTests = false;

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;
    private int orderCount;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = paidForTests;
        stateListener.onBillingSetupFinished(ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE);
    }

    public boolean isReady() {
        return ready && paidForTests;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(params.getSku())) {
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        orderCount++;
        Purchase purchase = new Purchase("stand-in-order-" + orderCount, params.getSku(), params.getSkuType(),
                "stand-in-token-" + orderCount);
        owned.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(BillingResponse.OK, purchases);
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(BillingResponse.BILLING_UNAVAILABLE, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getSkuType().equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /**
     * There is no store catalogue behind the stand-in, so a paid answer carries no details.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!isReady()) {
            detailsListener.onSkuDetailsResponse(BillingResponse.BILLING_UNAVAILABLE, null);
        } else {
            detailsListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        if (!isReady()) {
            consumeListener.onConsumeResponse(BillingResponse.BILLING_UNAVAILABLE, purchaseToken);
            return;
        }
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
