/*
 * Shows a subscription offer with monthly and yearly prices and passes the user's choice to a
 * SubscribeListener. initViews inflates the layout and fills the prices from the SKU detail map
 * that BillingClientHelper holds when the dialog is built. A tap on the monthly, yearly or close
 * area dismisses the dialog once show() has created it, and show() dims the background strongly.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.util.StringUtil;

import java.math.BigDecimal;
import java.util.Map;

public class SubscribeDialog extends AlertDialog.Builder implements View.OnClickListener{

    public interface SubscribeListener{
        void monthlySubscribe();
        void yearlySubscribe();
    }

    private TextView monthlyBuyBtn;
    private TextView yearlyBuyBtn;
    private TextView monthlyPriceTV;
    private TextView yearlyPriceTV;
    private SubscribeListener subscribeListener;
    private AlertDialog dialog;

    public SubscribeDialog(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews( Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sub, null);

        monthlyBuyBtn = view.findViewById(R.id.monthly_price_sale);
        monthlyPriceTV = view.findViewById(R.id.monthly_price);
        yearlyBuyBtn = view.findViewById(R.id.yearly_price_sale);
        yearlyPriceTV = view.findViewById(R.id.yearly_price);

        view.findViewById(R.id.monthly).setOnClickListener(this);
        view.findViewById(R.id.yearly).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        updatePrices();

        setView(view);
    }

    /**
     * Both price buttons default to the monthly price, and the yearly button is overwritten when a
     * yearly SKU is found. When neither SKU is present, the layout's own text stays.
     */
    private void updatePrices() {
        BillingClientHelper.getInstance().queryPurchasesForUpdate(false);
        Map<String, SkuDetails> skuMap = BillingClientHelper.getInstance().getConsumeSkuMap();
        // setFlags replaces every paint flag with strike-through plus anti-aliasing, which shows
        // these reference prices crossed out.
        monthlyPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        yearlyPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        SkuDetails details = skuMap.get(BillingClientHelper.sku_monthly);
        if(details!=null){
            monthlyBuyBtn.setText(details.getPrice());
            yearlyBuyBtn.setText(details.getPrice());//default

            // The yearly reference price is twelve monthly payments: 4,990,000 micros × 12 =
            // 59,880,000, divided by 1,000,000 gives 59.88. That is rounded half-up to two places
            // and prefixed with StringUtil.getLetterPart of the formatted monthly price.
            String f = StringUtil.getLetterPart(details.getPrice()) + BigDecimal.valueOf(details.getPriceAmountMicros() * 12L / 1000000.f).setScale(2,
                    BigDecimal.ROUND_HALF_UP).toString();
            yearlyPriceTV.setVisibility(View.VISIBLE);
            yearlyPriceTV.setText(f);
        }
        details = skuMap.get(BillingClientHelper.sku_yearly);
        if(details!=null) {
            yearlyBuyBtn.setText(details.getPrice());
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener the choice is dropped but the dialog still closes; the close view
        // only dismisses.
        if(subscribeListener!=null) {
            switch (view.getId()) {
                case R.id.monthly:
                    subscribeListener.monthlySubscribe();
                    break;
                case R.id.yearly:
                    subscribeListener.yearlySubscribe();
                    break;
            }
        }
        if(dialog!=null) dialog.dismiss();
    }

    public void setSubscribeListener(SubscribeListener subscribeListener) {
        this.subscribeListener = subscribeListener;
    }

    @Override
    public AlertDialog show() {
        dialog = create();
        WindowManager.LayoutParams params=   dialog.getWindow().getAttributes();
        // FLAG_DIM_BEHIND makes dimAmount take effect.
        params.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Assigning flags above replaces every existing window flag; 0.90 dims the content behind
        // almost fully.
        params.dimAmount=.90f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }
}
