/*
 * Builds a login prompt whose message is formatted with 1800. Its Login and Cancel buttons share
 * one listener, which opens LoginActivity on Login and closes the dialog either way. show creates
 * a dimmed AlertDialog and then styles both buttons.
 */
package com.ixvetix.colorbyletters.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.LoginActivity;

public class FirstLoginDialog extends AlertDialog.Builder {

    public FirstLoginDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.first_login_layout, null);
        TextView msg = view.findViewById(R.id.msg);
        // If the string resource has no format specifier, the extra argument 1800 is ignored and
        // the text shows unchanged.
        msg.setText(String.format(context.getString(R.string.fir_login_msg), 1800));
        setView(view);
        DialogInterface.OnClickListener onClickListener = new LoginClickListener();
        setPositiveButton(R.string.login, onClickListener);
        setNegativeButton(R.string.cancel, onClickListener);
    }

    /**
     * Overrides Builder.show so the dialog is dimmed at 0.9 and its buttons are restyled; each
     * call creates a new AlertDialog.
     */
    @Override
    public AlertDialog show() {
        AlertDialog alertDialog = create();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.9f;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.show();
        // Buttons are styled only after show(), since AlertDialog builds them when its content is
        // installed and getButton returns null before that.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT_BOLD);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.dialog_posi));
        return alertDialog;
    }

    class LoginClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Only Login opens the login screen; both buttons close the dialog.
            if (i == DialogInterface.BUTTON_POSITIVE) {
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
            }
            dialogInterface.dismiss();
        }
    }
}
