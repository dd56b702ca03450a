/*
 * Four no-argument callbacks signalling purchase outcomes; no data comes with any of them.
 */
package com.ixvetix.colorbyletters.listener;

public interface OnPurchaseListener{
    /**消耗免费图纸*/
    void onFreeUsed();
    /**消耗金币*/
    void onConsumeByCoins();
    /**订阅*/
    void onSubscribe();
    /**金币购买*/
    void onBuyCoins();

}
