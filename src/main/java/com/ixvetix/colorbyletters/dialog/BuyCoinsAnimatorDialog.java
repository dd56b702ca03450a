/*
 * Shows a full-screen dimmed dialog that plays a Lottie animation loaded from a raw JSON resource
 * and closes itself shortly after the animation ends. The Builder inflates the layout, optionally
 * shows a +coins label that fades in with the animation, blocks the back key and outside touches,
 * starts playback from the show listener, and then shows the dialog. The label TextView is kept in
 * a Builder field so the update listener can reach it.
 */
package com.ixvetix.colorbyletters.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class BuyCoinsAnimatorDialog extends Dialog {

    public BuyCoinsAnimatorDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private void hideStatusBar() {
        // Adds the fullscreen window flag, which hides the status bar, on KitKat and newer only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hideStatusBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Assigning flags replaces the whole flag set with dim-behind only; the fullscreen flag is
        // added afterwards, when super.show() first triggers onCreate.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        super.show();
    }

    public static class Builder {
        private Context context;
        /**
         * -1 means no coin amount was given; the label then keeps its layout default state and no
         * fade listener is added.
         */
        private int coins = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCoins(int coins) {
            this.coins = coins;
            return this;
        }

        private TextView textView;

        public Dialog show() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Dialog dialog = new BuyCoinsAnimatorDialog(context);
            View layout = inflater.inflate(
                    R.layout.buy_beans_animator_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new KeyListener());

            textView = layout.findViewById(R.id.coins_text);
            if (coins != -1) {
                textView.setVisibility(View.VISIBLE);
                // Starts fully transparent so the update listener can fade it in; for example,
                // coins 50 shows +50.
                textView.setAlpha(0);
                textView.setText("+" + coins);
            }
            LottieAnimationView lottieAnimationView = layout.findViewById(R.id.animation_view);
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().openRawResource(R.raw.beansfly);
                // Any failure reading or parsing the JSON is swallowed, leaving the view without
                // this animation and with no error reported.
                lottieAnimationView.setAnimation(new JSONObject(FileUtil.readText(inputStream)));
            } catch (Throwable e) {

            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
            }
            if (coins != -1) lottieAnimationView.addAnimatorUpdateListener(new CoinsUpdateListener());
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Closing is delayed by 300 ms, so the final frame stays visible briefly; the
                    // Handler is bound to the looper of the thread that ends the animation.
                    new Handler().postDelayed(new DismissRunnable(), 300);
                }


                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                class DismissRunnable implements Runnable {

                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Playback starts only once the dialog is actually shown.
                    lottieAnimationView.playAnimation();
                }
            });

            dialog.show();

            return dialog;
        }

        class KeyListener implements DialogInterface.OnKeyListener {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Consumes back key events so the dialog cannot be closed early; other keys fall
                // through to default handling.
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        }

        class CoinsUpdateListener implements ValueAnimator.AnimatorUpdateListener {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animator's float value is applied directly as alpha, so the label fades in
                // as the animation advances.
                float progress = (Float) valueAnimator.getAnimatedValue();
                textView.setAlpha(progress);
            }
        }
    }

}
