package com.ixvetix.colorbyletters.helper;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.widget.Commodity;

import java.util.Map;

/**
 * Coin purchase behind the coin purchase dialogs: gives them the packs with their prices, buys the
 * tapped pack or gift, then closes the dialog, plays the coins animation and tells the listener.
 */
public class BuyCoinsHelper implements View.OnClickListener, BillingClientHelper.BillingListener {
    private Activity activity;
    private BuyCoinsListener listener;
    private AlertDialog dialog;

    public interface BuyCoinsListener {
        void onBought(int coins);
    }

    public BuyCoinsHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BuyCoinsListener listener) {
        this.listener = listener;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Drops the screen, listener and dialog, so a purchase that ends later changes nothing on screen.
     */
    public void release() {
        activity = null;
        listener = null;
        dialog = null;
    }

    public String getGiftPrice() {
        SkuDetails details = BillingClientHelper.getInstance().getConsumeSkuMap().get(AppConfig.gift_sku);
        if (details != null) {
            return details.getPrice();
        }
        return activity.getString(R.string.buy_);
    }

    /**
     * The packs, priced from the store where its details are known.
     */
    public Commodity[] getCommodities() {
        Map<String, SkuDetails> skuMap = BillingClientHelper.getInstance().getConsumeSkuMap();
        Commodity[] commodities = Commodity.values();
        for (Commodity commodity : commodities) {
            SkuDetails details = skuMap.get(commodity.getSku1());
            if (details != null) {
                commodity.setPrice(details.getPrice());
            }
        }
        return commodities;
    }

    /**
     * The gift row or a pack row was tapped; a pack row carries its commodity's id.
     */
    @Override
    public void onClick(View v) {
        if (activity == null) {
            return;
        }
        String sku = null;
        if (v.getId() == R.id.gift_store) {
            sku = AppConfig.gift_sku;
        } else {
            for (Commodity commodity : Commodity.values()) {
                if (commodity.getId() == v.getId()) {
                    sku = commodity.getSku1();
                }
            }
        }
        if (sku != null) {
            BillingClientHelper.getInstance().purchase(activity, sku, this, true);
        }
    }

    @Override
    public void onSuccess(int coins, String sku) {
        if (activity == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        new BuyCoinsAnimatorDialog.Builder(activity).setCoins(coins).show();
        if (listener != null) {
            listener.onBought(coins);
        }
    }

    @Override
    public void onSubscribe(boolean success, String orderId) {
    }

    @Override
    public void onError(int stringResId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(stringResId);
        builder.setPositiveButton(R.string.sure, null);
        AlertDialog errorDialog = builder.show();
        errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.dialog_posi));
    }
}
