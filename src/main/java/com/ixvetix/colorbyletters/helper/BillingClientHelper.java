package com.ixvetix.colorbyletters.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.widget.Commodity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of Google Play Billing: buys coin packs, the gift and subscriptions, credits what
 * was bought, restores owned purchases and keeps the store's product details by sku.
 */
public class BillingClientHelper implements PurchasesUpdatedListener {
    public static String sku_monthly = "monthly";
    public static String sku_yearly = "yearly";
    public static String[] sub_sku_all = {"monthly", "yearly"};

    private static BillingClientHelper instance;

    private final BillingClient billingClient;
    /**
     * Details of every known product, coin packs, gift and subscriptions alike, by sku.
     */
    private final Map<String, SkuDetails> consumeSkuMap = new HashMap<>();
    private BillingListener billingListener;
    private BillingListener purchaseListener;
    private boolean purchaseConsumable;

    private BillingClientHelper() {
        billingClient = BillingClient.newBuilder(IxveTixApplication.getInstance()).setListener(this).build();
    }

    public static BillingClientHelper getInstance() {
        if (instance == null) {
            instance = new BillingClientHelper();
        }
        return instance;
    }

    /**
     * Connects on start, then restores owned subscriptions and coin packs and loads the product
     * details.
     */
    public static void init() {
        final BillingClientHelper helper = getInstance();
        helper.whenConnected(new Runnable() {
            @Override
            public void run() {
                helper.queryPurchasesForUpdate(false);
                helper.queryPurchasesForUpdate(true);
                helper.syncSkuDetails(false);
                helper.syncSkuDetails(true);
            }
        }, null);
    }

    public interface BillingListener {
        void onSuccess(int coins, String sku);

        void onSubscribe(boolean success, String orderId);

        void onError(int stringResId);
    }

    /**
     * The listener that hears about owned purchases found by queryPurchasesForUpdate.
     */
    public void setBillingListener(BillingListener listener) {
        billingListener = listener;
    }

    public Map<String, SkuDetails> getConsumeSkuMap() {
        return consumeSkuMap;
    }

    /**
     * Starts the store's purchase of sku; the result reaches listener. A consumable is a coin pack
     * or the gift, anything else a subscription.
     */
    public void purchase(final Activity activity, final String sku, final BillingListener listener, final boolean consumable) {
        purchaseListener = listener;
        purchaseConsumable = consumable;
        whenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku)
                        .setType(consumable ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS).build();
                int responseCode = billingClient.launchBillingFlow(activity, params);
                if (responseCode != BillingClient.BillingResponse.OK) {
                    reportError(listener, responseCode);
                }
            }
        }, listener);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode != BillingClient.BillingResponse.OK) {
            reportError(purchaseListener, responseCode);
        } else if (purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, purchaseConsumable, purchaseListener);
            }
        }
    }

    /**
     * Subscriptions (inapp false): an answer that lists none ends the subscription. Coin packs
     * (inapp true): any still owned are consumed and credited.
     */
    public void queryPurchasesForUpdate(final boolean inapp) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = billingClient.queryPurchases(inapp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
                if (result.getResponseCode() != BillingClient.BillingResponse.OK || result.getPurchasesList() == null) {
                    return;
                }
                if (inapp) {
                    for (Purchase purchase : result.getPurchasesList()) {
                        handlePurchase(purchase, true, billingListener);
                    }
                } else if (result.getPurchasesList().isEmpty()) {
                    setSubscribed(false);
                } else {
                    setSubscribed(true);
                }
            }
        }, null);
    }

    /**
     * Loads the details of the coin packs and the gift (inapp true) or of the subscriptions.
     */
    public void syncSkuDetails(final boolean inapp) {
        final List<String> skus = new ArrayList<>();
        if (inapp) {
            for (Commodity commodity : Commodity.values()) {
                skus.add(commodity.getSku1());
            }
            if (AppConfig.gift_sku != null) {
                skus.add(AppConfig.gift_sku);
            }
        } else {
            skus.addAll(Arrays.asList(sub_sku_all));
        }
        whenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus)
                        .setType(inapp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            for (SkuDetails details : skuDetailsList) {
                                consumeSkuMap.put(details.getSku(), details);
                            }
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Runs task once the store is connected. If it cannot connect, listener (when given) hears the
     * error.
     */
    private void whenConnected(final Runnable task, final BillingListener listener) {
        if (billingClient.isReady()) {
            task.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    task.run();
                } else {
                    reportError(listener, responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void handlePurchase(final Purchase purchase, boolean consumable, final BillingListener listener) {
        if (!consumable) {
            setSubscribed(true);
            if (isLive(listener)) {
                listener.onSubscribe(true, purchase.getOrderId());
            }
            return;
        }
        // A coin pack is credited only once the store has consumed it, so it is never credited
        // twice and can be bought again.
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    int coins = credit(purchase.getSku());
                    if (isLive(listener)) {
                        listener.onSuccess(coins, purchase.getSku());
                    }
                } else {
                    reportError(listener, responseCode);
                }
            }
        });
    }

    /**
     * Gives what sku holds and returns its coins. The gift also gives imports and clears, and is
     * offered only once.
     */
    private int credit(String sku) {
        if (sku.equals(AppConfig.gift_sku)) {
            UserDataUtil.addCoins(AppConfig.gift_coins);
            UserDataUtil.addImportNum(AppConfig.gift_imports);
            UserDataUtil.addClearNum(AppConfig.gift_clears);
            AppConfig.gift_show = false;
            SharedPreferencesUtil.putBoolean(IxveTixApplication.getInstance(), "gift", false);
            return AppConfig.gift_coins;
        }
        for (Commodity commodity : Commodity.values()) {
            if (sku.equals(commodity.getSku1())) {
                UserDataUtil.addCoins(commodity.getCoins());
                return commodity.getCoins();
            }
        }
        return 0;
    }

    private void setSubscribed(boolean subscribed) {
        if (AppConfig.subscribe_user == subscribed) {
            return;
        }
        Context context = IxveTixApplication.getInstance();
        AppConfig.subscribe_user = subscribed;
        SharedPreferencesUtil.putBoolean(context, "subscribe_user", subscribed);
        context.sendBroadcast(new Intent("com.colorfeel.ixvetix.subscribe_action"));
    }

    /**
     * A cancel by the user is no error; other failures reach listener as a message.
     */
    private void reportError(BillingListener listener, int responseCode) {
        if (responseCode == BillingClient.BillingResponse.USER_CANCELED || !isLive(listener)) {
            return;
        }
        switch (responseCode) {
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                listener.onError(R.string.billing_unavailable);
                break;
            default:
                listener.onError(R.string.purchase_failed);
                break;
        }
    }

    /**
     * A listener that is a finished screen is never called back.
     */
    private boolean isLive(BillingListener listener) {
        if (listener instanceof Activity) {
            Activity activity = (Activity) listener;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        if (listener instanceof Fragment) {
            return ((Fragment) listener).isAdded();
        }
        return listener != null;
    }
}
