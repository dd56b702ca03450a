/*
 * Builds a share dialog showing a fixed reward of 100 coins, a 200-coin share message and a +200
 * price button, whose clicks a caller wires up through setOnClickListener. updateShareState hides
 * the reward views when passed false, and showDialog creates and shows a new dimmed AlertDialog on
 * each call.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.StringUtil;

public class FinishShareDialog extends AlertDialog.Builder {
    private TextView coinsText;
    private TextView priceText;
    private View cancelView;
    private View coinsInfoView;

    public FinishShareDialog(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_finish_share, null);

        coinsText = dialogView.findViewById(R.id.add_coins);
        coinsText.setText(StringUtil.formatNumber(100) + getContext().getString(R.string.beans));

        TextView shareMsg = dialogView.findViewById(R.id.share_get_coins);
        // The share message is formatted with 100 * 2, which gives 200 and matches the price
        // label.
        shareMsg.setText(String.format(getContext().getString(R.string.share_work_msg), 100 * 2));

        priceText = dialogView.findViewById(R.id.price);
        priceText.setText("+ 200");

        cancelView = dialogView.findViewById(R.id.cancel);
        coinsInfoView = dialogView.findViewById(R.id.coins_info);
        setView(dialogView);
    }

    /**
     * Both views receive the same listener, which must tell them apart by view id.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        priceText.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
    }

    public void updateShareState(boolean notShared) {
        // Passing true leaves every view as it is; nothing here shows the views again.
        if (!notShared) {
            priceText.setVisibility(View.GONE);
            coinsInfoView.setVisibility(View.GONE);
        }
    }

    public AlertDialog showDialog() {
        AlertDialog alertDialog = create();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.show();

        return alertDialog;
    }

}
