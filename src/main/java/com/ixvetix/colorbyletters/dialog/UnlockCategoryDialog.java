/*
 * A purchase dialog for unlocking a picture category with coins. The caller chains the setters and
 * then calls show(), which fills the views and creates the AlertDialog. A click on the price
 * checks the coin balance. With too few coins it reports to the listener at once and closes.
 * Otherwise onFinishBuy plays a Lottie animation from the balance to the price, and finishBuy
 * swaps the price for the blue button. After that sequence the listener is told to consume coins
 * and the dialog is dismissed.
 */
package com.ixvetix.colorbyletters.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.listener.OnPurchaseListener;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.json.JSONObject;

public class UnlockCategoryDialog extends AlertDialog.Builder implements View.OnClickListener {

    private View priceIcon;
    private TextView nameTextView;
    private TextView priceTextView;
    private TextView pictureNum;
    private ImageView coverImgView;
    /**
     * Null until show() runs, so every dismiss checks it first.
     */
    private AlertDialog dialog;
    private String coverPath;
    private int price;
    /**
     * Must be set before the user can click, because onClick and ConsumeAndDismissTask call it
     * without a null check.
     */
    private OnPurchaseListener onPurchaseListener;
    private TextView totalCoinsView;
    private int picNum;
    private String name;
    private View blueBtn;
    private View balanceView;
    private LottieAnimationView animationView;

    public UnlockCategoryDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Runs before AppConfig.show_subscribe is read below, so the layout choice and the
        // listener wiring use the current flag.
        Init.initSubscribeConfig();
        View root = LayoutInflater.from(context).inflate(
                AppConfig.show_subscribe
                ? R.layout.unlock_category_layout : R.layout.unlock_category_without_sub_layout, null);
        setView(root);
        animationView = root.findViewById(R.id.animation_view);
        balanceView = root.findViewById(R.id.balance);
        blueBtn = root.findViewById(R.id.blue_botton);
        coverImgView = root.findViewById(R.id.img);
        totalCoinsView = root.findViewById(R.id.total_coins);
        pictureNum = root.findViewById(R.id.picture_num);
        priceTextView = root.findViewById(R.id.price);
        priceIcon = root.findViewById(R.id.price_icon);
        nameTextView = root.findViewById(R.id.category_name);
        // The subscription layout has a separate price button, and it is null-checked because it
        // may be absent. Without subscription, the price text itself is the click target.
        if (AppConfig.show_subscribe) {
            View price = root.findViewById(R.id.price_button);
            if (price != null)
                price.setOnClickListener(this);
        } else {
            priceTextView.setOnClickListener(this);
        }
        root.findViewById(R.id.add_coins).setOnClickListener(this);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        if (AppConfig.show_subscribe) {
            View sub = root.findViewById(R.id.sub);
            if (sub != null)
                sub.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.price:
            case R.id.price_button:
                // When the balance is below the price, the listener is called right away and the
                // dialog closes with no animation. Otherwise the same listener call comes later,
                // from ConsumeAndDismissTask, after the animation.
                if (UserDataUtil.getCoins() < price) {
                    onPurchaseListener.onConsumeByCoins();
                    if (dialog != null)
                        dialog.dismiss();
                } else {
                    onFinishBuy();
                }
                break;
            case R.id.add_coins:
                onPurchaseListener.onBuyCoins();
                if (dialog != null)
                    dialog.dismiss();
                break;
            // Has no break, so after onSubscribe it falls through to the cancel case and dismisses
            // the dialog.
            case R.id.sub:
                onPurchaseListener.onSubscribe();
            case R.id.cancel:
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }

    public void onFinishBuy() {
        ((View) balanceView.getParent()).getLeft();
        ((View) balanceView.getParent()).getTop();
        int[] location = new int[2];
        int endX = 0, endY = 0;
        int[] endLocation = new int[2];
        if (!AppConfig.show_subscribe) {
            endX = ((View) priceTextView.getParent()).getLeft() + priceTextView.getLeft() + getContext().getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
            endY = ((View) priceTextView.getParent()).getTop() + getContext().getResources().getDimensionPixelSize(R.dimen.dimen_32dp);
            priceTextView.getLocationInWindow(endLocation);
            endX = endLocation[0];
            endY = endLocation[1];
        } else {
            if (priceIcon != null){
                endX = ((View) priceIcon.getParent().getParent().getParent().getParent()).getLeft()
                        + priceIcon.getLeft()
                        + ((View) priceIcon.getParent().getParent()).getLeft()
                        + priceIcon.getWidth();
                endY = ((View) priceIcon.getParent().getParent().getParent().getParent()).getTop()
                        + priceIcon.getTop()
                        + ((View) priceIcon.getParent().getParent().getParent()).getTop()
                        + priceIcon.getHeight();
                priceIcon.getLocationInWindow(endLocation);
                endX = endLocation[0];
                endY = endLocation[1];
            }
        }
        // The Lottie view spans a box whose top-left corner is the balance view's window position
        // and whose far corner is the price target. For example, a balance at (100,200) and a
        // target at (400,600) give margins of 100,200, a width of 300 and a height of 400.
        balanceView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        ((FrameLayout.LayoutParams) animationView.getLayoutParams()).setMargins(x, y, 0 ,0);
        ((FrameLayout.LayoutParams) animationView.getLayoutParams()).width = endX - x;
        ((FrameLayout.LayoutParams) animationView.getLayoutParams()).height = endY - y;
        animationView.requestLayout();
        int res = AppConfig.show_subscribe ? R.raw.beans_buy_without_sub : R.raw.beans_buy_without_sub;
        try {
            // The animation JSON is read from a raw resource and parsed here. A read or parse
            // failure is only printed, and finishBuy still runs.
            animationView.setAnimation(new JSONObject(FileUtil.readText(getContext().getResources().openRawResource(res))));
            animationView.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishBuy();
    }

    private void finishBuy() {
        // The price shrinks from 1 to 0 over 200 ms with acceleration. Then the blue button grows
        // from 0 to 1 over 200 ms with deceleration. The grow animator carries
        // PurchaseAnimatorListener, so the visibility swap happens when the second phase starts.
        AnimatorSet set = new AnimatorSet();
        ValueAnimator priceShrinkAnimator = ValueAnimator.ofFloat(1, 0);
        priceShrinkAnimator.addUpdateListener(new PriceScaleListener());
        priceShrinkAnimator.setInterpolator(new AccelerateInterpolator(2));
        priceShrinkAnimator.setDuration(200);
        ValueAnimator buttonGrowAnimator = ValueAnimator.ofFloat(0, 1);
        buttonGrowAnimator.addUpdateListener(new BlueButtonScaleListener());
        buttonGrowAnimator.setInterpolator(new DecelerateInterpolator(2));
        buttonGrowAnimator.setDuration(200);
        buttonGrowAnimator.addListener(new PurchaseAnimatorListener());
        set.play(buttonGrowAnimator).after(priceShrinkAnimator);
        set.play(priceShrinkAnimator);
        set.start();
    }

    /**
     * The setters only store values, and fillData applies them when show() runs. Calls made after
     * show() do not update the visible views.
     */
    public UnlockCategoryDialog setCoverPath(String coverPath) {
        this.coverPath = coverPath;
        return this;
    }

    public UnlockCategoryDialog setPicNum(int picNum) {
        this.picNum = picNum;
        return this;
    }

    public UnlockCategoryDialog setPrice(int price) {
        this.price = price;
        return this;
    }

    public UnlockCategoryDialog setName(String name) {
        this.name = name;
        return this;
    }

    public UnlockCategoryDialog setOnPurchaseListener(OnPurchaseListener onPurchaseListener) {
        this.onPurchaseListener = onPurchaseListener;
        return this;
    }

    private void fillData() {
        totalCoinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()));
        if (coverPath != null) {
            ImageLoader.getInstance().load(coverPath, coverImgView);
        }
        // The count is joined directly to the localized suffix, so 12 becomes "12" followed by the
        // pictures string.
        pictureNum.setText(picNum + getContext().getString(R.string.pictures));
        priceTextView.setText(StringUtil.formatNumber(price));
        nameTextView.setText(name);
    }

    @Override
    public AlertDialog show() {
        // fillData must run before create(), so the builder's view already shows the data when the
        // dialog appears.
        fillData();
        dialog = create();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone. The dim
        // amount of 0.9 then darkens nearly all of the background.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * Called on each frame of the shrink animator and applies the animated value to both axes.
     */
    class PriceScaleListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            priceTextView.setScaleX(scale);
            priceTextView.setScaleY(scale);
        }
    }

    class BlueButtonScaleListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            blueBtn.setScaleX(scale);
            blueBtn.setScaleY(scale);
        }
    }

    /**
     * Hides the price and shows the blue button at the start of the grow phase. When that phase
     * ends, it waits 500 ms before consuming coins and dismissing.
     */
    class PurchaseAnimatorListener extends EmptyAnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            priceTextView.setVisibility(View.INVISIBLE);
            blueBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The Handler binds to the looper of the thread delivering this callback. The delay
            // keeps the finished button visible briefly before the dialog closes.
            new Handler().postDelayed(new ConsumeAndDismissTask(), 500);
        }

        class ConsumeAndDismissTask implements Runnable {
            @Override
            public void run() {
                onPurchaseListener.onConsumeByCoins();
                if (dialog != null)
                    dialog.dismiss();
            }
        }
    }

    /**
     * A no-op base that lets the listeners above override only the callbacks they need.
     */
    private static class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
