/*
 * Builds a landscape coin store dialog from the same layout and gift logic as PurchaseCoinsDialog,
 * but places commodity items in a two-by-two grid inside a RelativeLayout around a view with id
 * center. The gift section is filled from AppConfig after Init.initGiftConfig, and BuyCoinsHelper
 * listens to every purchasable view. It must be displayed through showDialog, since that method
 * applies the dimming, styles the button and hands the dialog to the helper; the inherited show()
 * does none of that.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.helper.BuyCoinsHelper;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.widget.Commodity;

public class PurchaseCoinsDialogLand extends AlertDialog.Builder {
    private BuyCoinsHelper helper;
    private AlertDialog dialog;

    public PurchaseCoinsDialogLand(Context context, BuyCoinsHelper helper) {
        super(context);
        this.helper=helper;
        buildContent(context);
    }

    private void buildContent(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.purchae_beans_dialog_layout, null);
        LinearLayout list = view.findViewById(R.id.purchae_list);

        // Loads the gift settings, and must come before AppConfig.gift_* is read below.
        Init.initGiftConfig(context);
        // Each gift part with a zero count is hidden while the others stay visible; with gift_show
        // false, the whole gift block is hidden instead.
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

        RelativeLayout relativeLayout=list.findViewById(R.id.relative_layout);
        // Half of the gap between columns: the two items beside the center view each take this
        // much, and rows are spaced by twice this.
        int margin=getContext().getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

        Commodity[] coins = helper.getCommodities();
        for(int i=0;i<coins.length;i++){
            Commodity coin = coins[i];

            View item = LayoutInflater.from(context).inflate(R.layout.list_beans_item, null);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Index 0 is the top-left anchor and gets id beans_store_align, so items 2 and 3 can
            // sit BELOW it. Items 1 and 3 go right of center, 0 and 2 left of it. A fifth or later
            // item gets no positioning rules.
            switch(i){
                case 0:
                    item.setId(R.id.beans_store_align);
                    p.addRule(RelativeLayout.LEFT_OF,R.id.center);
                    p.rightMargin=margin;
                    break;
                case 1:
                    p.addRule(RelativeLayout.RIGHT_OF,R.id.center);
                    p.leftMargin=margin;
                    break;
                case 2:
                    p.addRule(RelativeLayout.LEFT_OF,R.id.center);
                    p.addRule(RelativeLayout.BELOW,R.id.beans_store_align);
                    p.topMargin=margin*2;
                    p.rightMargin=margin;
                    break;
                case 3:
                    p.addRule(RelativeLayout.RIGHT_OF,R.id.center);
                    p.addRule(RelativeLayout.BELOW,R.id.beans_store_align);
                    p.topMargin=margin*2;
                    p.leftMargin=margin;
                    break;
            }
            item.setLayoutParams(p);
            ImageView levelImg = item.findViewById(R.id.level);
            levelImg.setImageResource(coin.getImgRes2());
            TextView coinsNum = item.findViewById(R.id.coins);
            coinsNum.setText(StringUtil.formatNumber(coin.getCoins()));
            TextView priceNum = item.findViewById(R.id.price);
            priceNum.setText(coin.getPrice());

            View mask = item.findViewById(R.id.mask);
            // Reuses the commodity id as the view id, so the helper can tell which item was
            // clicked.
            mask.setId(coin.getId());
            mask.setOnClickListener(helper);
            relativeLayout.addView(item);
        }
        setView(view);
        setPositiveButton(R.string.no_thanks,null);
    }

    public AlertDialog showDialog(){
        // Window setup as in the portrait dialog: flags are overwritten with the dim flag alone,
        // at 0.9.
        dialog=create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
        // The positive button exists only once the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff989898);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        // The helper receives the dialog only on this path.
        helper.setDialog(dialog);
        return dialog;
    }
}
