/*
 * Builds a coin store dialog listing an optional gift bundle, then one row per commodity from
 * BuyCoinsHelper, each followed by a divider. The helper is the click listener for every
 * purchasable view and is handed the shown AlertDialog. Gift contents come from AppConfig after
 * Init.initGiftConfig loads them.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.helper.BuyCoinsHelper;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.widget.Commodity;

public class PurchaseCoinsDialog extends AlertDialog.Builder {
    private BuyCoinsHelper helper;
    private AlertDialog dialog;

    public PurchaseCoinsDialog(Context context,BuyCoinsHelper helper) {
        super(context);
        this.helper=helper;
        buildContent(context);
    }

    private void buildContent(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.purchae_beans_dialog_layout, null);
        LinearLayout list=view.findViewById(R.id.purchae_list);

        // Must run before the AppConfig.gift_* fields are read below.
        Init.initGiftConfig(context);
        // When the gift is shown, each of its coin, import and clear parts is hidden if its count
        // is zero, so a gift of 0 coins and 3 clears shows only "x3". Otherwise the whole gift
        // block is hidden.
        if(AppConfig.gift_show) {
            //somethings want to gift
            if (AppConfig.gift_coins != 0) {
                TextView coin = list.findViewById(R.id.gift_coin);
                coin.setText(StringUtil.formatNumber(AppConfig.gift_coins));
            } else {
                list.findViewById(R.id.gift_coin).setVisibility(View.GONE);
            }

            if (AppConfig.gift_imports != 0) {
                TextView import_time = list.findViewById(R.id.gift_import);
                import_time.setText("x" + AppConfig.gift_imports);
            } else {
                list.findViewById(R.id.gift_import).setVisibility(View.GONE);
            }

            if (AppConfig.gift_clears != 0) {
                TextView clear_time = list.findViewById(R.id.gift_clear);
                clear_time.setText("x" + AppConfig.gift_clears);
            } else {
                list.findViewById(R.id.gift_clear).setVisibility(View.GONE);
            }

            list.findViewById(R.id.gift_store).setOnClickListener(helper);
            TextView price = list.findViewById(R.id.gift_price);
            price.setText(helper.getGiftPrice());
        }else{
            list.findViewById(R.id.gift).setVisibility(View.GONE);
        }

        Commodity[] coins = helper.getCommodities();
        for (Commodity coin : coins) {
            View item = LayoutInflater.from(context).inflate(R.layout.list_beans_item, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ImageView levelImg = item.findViewById(R.id.level);
            levelImg.setImageResource(coin.getImgRes2());
            TextView coinsNum = item.findViewById(R.id.coins);
            coinsNum.setText(StringUtil.formatNumber(coin.getCoins()));
            TextView priceNum = item.findViewById(R.id.price);
            priceNum.setText(coin.getPrice());

            View mask = item.findViewById(R.id.mask);
            // Replaces the mask's layout id with the commodity id, so the shared helper listener
            // can tell which item was tapped from the clicked view's id.
            mask.setId(coin.getId());
            mask.setOnClickListener(helper);
            list.addView(item);
            //divider
            View divider = new View(context);
            // Every item, including the last, is followed by a one-dp divider line.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_1dp));
            divider.setLayoutParams(p);
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.divider_color));
            list.addView(divider);
        }
        setView(view);
        setPositiveButton(R.string.no_thanks,null);
    }

    @Override
    public AlertDialog show(){
        // Creates the dialog without showing it, so the window attributes can be set first.
        // Assigning flags replaces any other window flags with FLAG_DIM_BEHIND alone, at a 0.9
        // dim.
        dialog=create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
        // The positive button exists only after show(), so styling it must come after.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff989898);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        // Passes the shown dialog to the helper; the no-thanks button itself has a null listener
        // and simply dismisses.
        helper.setDialog(dialog);
        return dialog;
    }
}
