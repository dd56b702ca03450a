/*
 * Builds a dimmed import dialog that offers free imports, paying with coins, buying coins or
 * subscribing, and reports the choice to an OnPurchaseListener. init picks which buttons are
 * active from the free-import count and the subscription flag. show fills in the current coin
 * balance and the price from setCoins, and any click closes a dialog made by show.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.listener.OnPurchaseListener;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

public class ImportDialog extends AlertDialog.Builder implements View.OnClickListener {
    private int coins;
    private OnPurchaseListener onPurchaseListener;
    private TextView coinsView;
    private TextView priceView;
    private AlertDialog dialog;

    public ImportDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Runs before AppConfig.show_subscribe is read later in this method.
        Init.initSubscribeConfig();
        View view = LayoutInflater.from(context).inflate(R.layout.import_dialog_layout, null);
        priceView = view.findViewById(R.id.price);
        coinsView = view.findViewById(R.id.total_coins);

        TextView msg = view.findViewById(R.id.tip_msg);
        msg.setText(String.format(getContext().getString(R.string.import_msg), 500));

        // With free imports left, the free label replaces the price button: for example, 2 left
        // shows x2 followed by the free string, and the price button is hidden and gets no
        // listener.
        if (UserDataUtil.getImportNum() > 0) {
            TextView importNumView = view.findViewById(R.id.free_import);
            importNumView.setText("x" + UserDataUtil.getImportNum() + context.getString(R.string.free));
            importNumView.setVisibility(View.VISIBLE);
            importNumView.setOnClickListener(this);
            priceView.setVisibility(View.GONE);
        } else {
            priceView.setOnClickListener(this);
        }


        // The subscription layout uses sub_cancel as its cancel button; otherwise the plain cancel
        // is shown and both subscription views are hidden.
        if (AppConfig.show_subscribe) {
            view.findViewById(R.id.sub_cancel).setOnClickListener(this);
            view.findViewById(R.id.sub).setOnClickListener(this);
        } else {
            view.findViewById(R.id.cancel).setOnClickListener(this);
            view.findViewById(R.id.sub_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sub).setVisibility(View.GONE);
        }
        view.findViewById(R.id.add_coins).setOnClickListener(this);
        setView(view);
    }

    public ImportDialog setCoins(int coins) {
        this.coins = coins;
        return this;
    }

    public ImportDialog setOnPurchaseListener(OnPurchaseListener onPurchaseListener) {
        this.onPurchaseListener = onPurchaseListener;
        return this;
    }


    @Override
    public void onClick(View view) {
        if (onPurchaseListener != null) {
            // Cancel views are not in the switch, so they only close the dialog; with no listener
            // set, every click just closes it.
            switch (view.getId()) {
                case R.id.free_import:
                    onPurchaseListener.onFreeUsed();
                    break;
                case R.id.add_coins:
                    onPurchaseListener.onBuyCoins();
                    break;
                case R.id.price:
                    onPurchaseListener.onConsumeByCoins();
                    break;
                case R.id.sub:
                    onPurchaseListener.onSubscribe();
                    break;
            }
        }

        // dialog is set only by show(), so clicks on a dialog made by calling create() directly
        // reach the listener but do not close it.
        if (dialog != null) dialog.dismiss();
    }

    private void updatePrices() {
        // Values are read at show time, so setCoins must be called before show for the price to
        // appear.
        coinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()));
        priceView.setText(StringUtil.formatNumber(coins));
    }

    @Override
    public AlertDialog show() {
        dialog = create();

        updatePrices();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }
}
