// Stand-in for Google Play Billing's Purchase (not served by Maven Central): one owned product.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds one purchase's fields as passed in, whereas the library's Purchase parses them from
 * purchase JSON and a signature.
 */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final String skuType;
    private final String purchaseToken;

    Purchase(String orderId, String sku, String skuType, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    String getSkuType() {
        return skuType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
