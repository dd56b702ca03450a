/*
 * Full-screen popup menu shown over HomeActivity, with entries for rating the app, buying coins,
 * signing, tips and closing. Each entry launches its target, which is an activity, the market page
 * or a sign dialog, and then dismisses the popup.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.CoinsStoreActivity;
import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.activity.TipsActivity;
import com.ixvetix.colorbyletters.util.IntentUtil;

public class HomeMenuWindow extends PopupWindow {
    /**
     * Typed as HomeActivity rather than a plain Context, and used to inflate the layout, start
     * activities and build the sign dialog.
     */
    private HomeActivity mContext;

    public HomeMenuWindow(HomeActivity context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.home_menu_layout, null);
        view.findViewById(R.id.item_rate).setOnClickListener(
                new RateClickListener());
        view.findViewById(R.id.add_coins).setOnClickListener(
                new CoinsClickListener());

        view.findViewById(R.id.item_sign).setOnClickListener(
                new SignClickListener());

        view.findViewById(R.id.item_tip).setOnClickListener(
                new TipClickListener());

        view.findViewById(R.id.home_menu_close).setOnClickListener(new CloseClickListener());
        setContentView(view);
        // Matching the parent in both directions makes the popup fill its parent, and the EE alpha
        // in the colour keeps the white background slightly see-through.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EEFFFFFF")));
        update();
        setAnimationStyle(R.style.PopupAnimation);

    }

    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }


    class TipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            mContext.startActivity(new Intent(mContext, TipsActivity.class));
            dismiss();
        }
    }

    class SignClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The dialog is shown before the popup closes; its dismiss listener is attached to the
            // object SignDialog.show() returns.
            new SignDialog(mContext).show().setOnDismissListener(new SignDismissListener());
            dismiss();
        }

        class SignDismissListener implements DialogInterface.OnDismissListener {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {


            }
        }
    }

    class CoinsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Opens the coin store as a new activity on top of the home screen, then removes the
            // menu so it is gone when the user returns.
            mContext.startActivity(new Intent(mContext, CoinsStoreActivity.class));
            dismiss();
        }
    }

    class RateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Uses the activity's own package name rather than a fixed string, so the value
            // follows the installed application ID.
            IntentUtil.goMarket(mContext, mContext.getPackageName());
            dismiss();
        }
    }
}
