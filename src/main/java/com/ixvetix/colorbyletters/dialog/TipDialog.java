/*
 * Builds a purchase prompt whose texts and extra options depend on a type code: 1, 2 or 3. Callers
 * chain setType, setPrice, setColorChar and setOnPurchaseListener and then call show(), which
 * creates the dialog and only then runs fillData, so these values must be set first. Each tap
 * calls the matching OnPurchaseListener method where one applies and then dismisses the dialog.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.listener.OnPurchaseListener;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

public class TipDialog extends AlertDialog.Builder implements View.OnClickListener{

    private TextView msgView;
    private TextView titleView;
    private View warningView;
    private ImageView imgView;
    private View videoAd;
    private TextView freeUnpickView;

    /**
     * Coin cost shown on the price button and formatted into the title and message.
     */
    private int price;
    /**
     * Selects the variant in fillData. Any value other than 1, 2 or 3 leaves the layout's default
     * texts and sets only the coin total and price.
     */
    private int type;
    private OnPurchaseListener purchaseListener;
    private TextView priceTextView;
    private AlertDialog dialog;
    /**
     * Inserted into the type 2 title.
     */
    private char colorChar;
    private TextView totalCoinsView;
    private View rootView;
    private Context context;

    public TipDialog(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tip_dialog_layout, null);
        priceTextView = view.findViewById(R.id.price);
        totalCoinsView = view.findViewById(R.id.total_coins);
        msgView = view.findViewById(R.id.tip_msg);
        titleView = view.findViewById(R.id.tip_title);
        imgView = view.findViewById(R.id.img);
        videoAd = view.findViewById(R.id.video_ad);
        freeUnpickView = view.findViewById(R.id.free_unpick);
        warningView = view.findViewById(R.id.warning);
        // sub and sub_cancel are not wired here; fillData wires them only for type 3 when
        // subscriptions are enabled.
        videoAd.setOnClickListener(this);
        freeUnpickView.setOnClickListener(this);
        priceTextView.setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.add_coins).setOnClickListener(this);
        rootView = view;
        setView(view);
    }

    /**
     * Setters return this so calls can be chained before show().
     */
    public TipDialog setType(int type) {
        this.type = type;
        return this;
    }

    public TipDialog setPrice(int price) {
        this.price = price;
        return this;
    }

    public TipDialog setColorChar(char colorChar) {
        this.colorChar = colorChar;
        return this;
    }

    public TipDialog setOnPurchaseListener(OnPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // video_ad and free_unpick both count as a free use. cancel and sub_cancel have no case
        // and only dismiss.
        switch (v.getId()){
            case R.id.video_ad:
            case R.id.free_unpick:
                if(purchaseListener!=null) purchaseListener.onFreeUsed();
                break;
            case R.id.price:
                if(purchaseListener!=null) purchaseListener.onConsumeByCoins();
                break;
            case R.id.sub:
                purchaseListener.onSubscribe();
                break;
            case R.id.add_coins:
                purchaseListener.onBuyCoins();
                break;
        }
        // Every tap closes the dialog, once show() has set dialog.
        if(dialog!=null) dialog.dismiss();
    }

    private void fillData(){
        // The balance is read at show time, so a dialog shown again displays the current total.
        totalCoinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()));
        priceTextView.setText(StringUtil.formatNumber(price));
        switch (type){
            case 2:
                titleView.setText(String.format(getContext().getString(R.string.protect_thread), colorChar));
                msgView.setText(String.format(getContext().getString(R.string.protect_ad_msg), price));
                videoAd.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The free option appears only with a positive clear count, labelled with "x", the
                // count and the free string, such as x3.
                if(UserDataUtil.getClearNum()>0){
                    freeUnpickView.setVisibility(View.VISIBLE);
                    freeUnpickView.setText("x" + UserDataUtil.getClearNum() + getContext().getResources().getString(R.string.free));
                }
                titleView.setText(String.format(getContext().getString(R.string.unpick_mistakes), price));
                msgView.setText(String.format(getContext().getString(R.string.unpick_msg), price));
                imgView.setImageResource(R.drawable.dialogs_unpick);
                break;
            case 3:
                // Refreshes the subscribe configuration before AppConfig.show_subscribe is read
                // below.
                Init.initSubscribeConfig();
                warningView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.remove_ad_title);
                msgView.setText(R.string.remove_ad_msg);
                // With subscriptions on, the plain cancel is swapped for sub_cancel and the
                // subscribe button is shown, both routed to onClick.
                if(AppConfig.show_subscribe) {
                    rootView.findViewById(R.id.cancel).setVisibility(View.GONE);
                    rootView.findViewById(R.id.sub_cancel).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sub_cancel).setOnClickListener(this);
                    rootView.findViewById(R.id.sub).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.sub).setOnClickListener(this);
                }
                break;

        }
    }

    @Override
    public AlertDialog show() {
        // The window setup needs the created dialog's window. As in SubscribeDialog, assigning
        // flags leaves only FLAG_DIM_BEHIND set.
        dialog = create();
        fillData();
        WindowManager.LayoutParams params=   dialog.getWindow().getAttributes();
        params.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount=.90f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }
}
