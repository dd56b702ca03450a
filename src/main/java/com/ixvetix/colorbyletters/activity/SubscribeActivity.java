/*
 * Subscription screen that shows monthly and yearly prices from the billing helper's cached SKU
 * details and starts a purchase for the plan the user taps. setupView refreshes purchases, reads
 * the SKU map and fills the price labels. In landscape it also sets the info panel to half the
 * screen width and centers the diamond image within a half-width strip. The activity passes itself
 * as the listener to purchase, and onDestroy sets the helper's listener back to null. A confirmed
 * subscription stores the vip flag and returns RESULT_OK with a "sub" extra.
 */
package com.ixvetix.colorbyletters.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.StringUtil;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 订阅页
 *
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, BillingClientHelper.BillingListener {
    /**
     * The sale labels show the price actually charged; the strike labels are drawn struck through
     * as a reference price.
     */
    private TextView monthlyPriceSale, monthlyPriceStrike, yearlyPriceStrike, yearlyPriceSale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentViewRes() {
        return R.layout.activity_sub;
    }

    @Override
    protected boolean needToolBar() {
        return false;
    }

    @Override
    public void initView() {
        monthlyPriceSale = findViewById(R.id.monthly_price_sale);
        monthlyPriceStrike = findViewById(R.id.monthly_price);
        yearlyPriceSale = findViewById(R.id.yearly_price_sale);
        yearlyPriceStrike = findViewById(R.id.yearly_price);
        findViewById(R.id.monthly).setOnClickListener(this);
        findViewById(R.id.yearly).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void setupView() {
        // The SKU map is read straight after this call, so the prices shown are whatever the
        // helper has cached at that moment.
        BillingClientHelper.getInstance().queryPurchasesForUpdate(false);
        Map<String, SkuDetails> merchandiseMap = BillingClientHelper.getInstance().getConsumeSkuMap();
        if (!isPortrait) {
            int width = getResources().getDisplayMetrics().widthPixels;
            LinearLayout infoPanel = findViewById(R.id.info);
            ViewGroup.LayoutParams layoutParams = infoPanel.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width / 2;
            }
            // Left margin that centers the diamond in a half-width strip: with a 1920 px wide
            // screen and a 400 px drawable, (960 - 400) / 2 = 280 px.
            int margin = (width / 2 - ((ImageView) findViewById(R.id.diamond)).getDrawable().getIntrinsicWidth()) / 2;
            ImageView diamond = findViewById(R.id.diamond);
            ViewGroup.LayoutParams diamondParams = diamond.getLayoutParams();
            if (diamondParams != null && diamondParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) diamondParams).setMargins(margin, 0, 0, 0);
            }
        }
        monthlyPriceStrike.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        yearlyPriceStrike.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The yearly sale label first gets the monthly price as a placeholder; the yearly SKU
        // below overwrites it when that SKU is present.
        SkuDetails info = merchandiseMap.get(BillingClientHelper.sku_monthly);
        if (info != null) {
            monthlyPriceSale.setText(info.getPrice());
            yearlyPriceSale.setText(info.getPrice());
            long total = info.getPriceAmountMicros();
            String currency = StringUtil.getLetterPart(info.getPrice());
            // The yearly strike price is twelve monthly payments. For example, 4990000 micros
            // gives 4990000 * 12 / 1E06F ≈ 59.88, rounded half up to two places. It is then
            // prefixed with the letter part of the formatted price.
            String priceAmount = BigDecimal.valueOf(total * 12 / 1E06F).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            priceAmount = currency + priceAmount;
            yearlyPriceStrike.setVisibility(View.VISIBLE);
            yearlyPriceStrike.setText(priceAmount);
        }
        info = merchandiseMap.get(BillingClientHelper.sku_yearly);
        if (info != null) {
            yearlyPriceSale.setText(info.getPrice());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monthly:
                BillingClientHelper.getInstance().purchase(this, BillingClientHelper.sku_monthly, this, false);
                break;
            case R.id.yearly:
                BillingClientHelper.getInstance().purchase(this, BillingClientHelper.sku_yearly, this, false);
                break;
            case R.id.close:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Left empty; on this screen only onSubscribe acts on a purchase result.
     */
    @Override
    public void onSuccess(int billingResult, String sku) {

    }

    @Override
    public void onSubscribe(boolean state, String orderId) {
        // Unlocks only for a confirmed subscription with an order id, and only when
        // AppConfig.subscribe_user is already true.
        if (orderId != null && state) {
            if (AppConfig.subscribe_user) {
                SharedPreferencesUtil.putBoolean(this, "vip_user", true);
                AppConfig.vip_user = true;
                Intent intent = new Intent();
                intent.putExtra("sub", true);
                // The caller can read the "sub" extra from the result to tell that the
                // subscription went through.
                this.setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
    }

    @Override
    public void onError(int error) {
        // The dialog is shown only while isLive() holds; error is passed to setMessage as a string
        // resource id.
        if (isLive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(error);
            builder.setPositiveButton(R.string.sure, null);
            AlertDialog alertDialog = builder.show();
            // The positive button exists only after show(), so its color is set on the dialog that
            // show() returned.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
        }
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed() so the slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is a shared instance from getInstance, so clearing its listener stops it from
        // holding this activity after it is destroyed.
        BillingClientHelper.getInstance().setBillingListener(null);
    }
}
