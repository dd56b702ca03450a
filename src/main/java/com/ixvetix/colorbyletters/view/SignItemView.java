/*
 * A FrameLayout tile for a daily sign-in row that paints a rounded border behind its children and
 * switches between enlarged and normal looks. bindViews must run first, because setState, the text
 * setters and both animations use the child views and the shared layoutParams it stores. setState
 * applies one of four looks at once. onAnim, called through SignDialog.SignItemAnim, animates
 * between those looks. It collapses state 1 into state 3 and then posts message 2, or expands
 * state 4 into state 2 and then posts message 3 five seconds later, on the handler given to
 * setHandler.
 */
package com.ixvetix.colorbyletters.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.SignDialog;

public class SignItemView extends FrameLayout implements SignDialog.SignItemAnim {

    private TextView dateTextView;
    private TextView coinsTextView;
    private TextView plusView;
    /**
     * Reused on every draw so drawChild allocates nothing; its bounds are reset to the canvas size
     * each time.
     */
    private RectF borderRect;
    /**
     * Its colour is set by init, by setState and on every animation frame, so the border shows
     * whichever of these ran last.
     */
    private Paint borderPaint;
    private int cornerRadius;
    /**
     * Last value passed to setState. onAnim reads it to choose an animation; only 1 and 4 start
     * one.
     */
    private int state;

    /**
     * Receives the delayed messages from CollapseEndListener and ExpandEndListener; it must be set
     * before either animation ends.
     */
    private Handler handler;

    private View rewardView;
    private View clearView;
    private View maskView;
    /**
     * A single params object that setState and both animations change and re-apply, so the tile's
     * size always comes from these fields.
     */
    private FrameLayout.LayoutParams layoutParams;

    public SignItemView(Context context) {
        this(context, null);
    }

    public SignItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the border's corner radius and its colour before any setState call.
     */
    private void init() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        borderRect = new RectF();
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(0xffe5e1da);
    }

    /**
     * Call after the children exist and before any other public method, since they all use these
     * fields. If the view has no parent params yet, it gets wrap-content params with a 4dp bottom
     * margin. Otherwise the parent's params are kept and must be FrameLayout.LayoutParams, or the
     * cast throws.
     */
    public void bindViews() {
        dateTextView = findViewById(R.id.date);
        rewardView = findViewById(R.id.reward);
        coinsTextView = findViewById(R.id.coins);
        plusView = findViewById(R.id.plus);
        maskView = findViewById(R.id.mask);
        clearView = findViewById(R.id.clear);
        layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin =getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        }
    }

    /**
     * Only delegates. The border is painted in drawChild, which runs during child dispatch even
     * when the group itself skips onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The border is painted just before the date child. Children drawn after it appear on top,
        // and any drawn before it would be covered.
        if (child.getId() == R.id.date) {
            borderRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * States 1 and 2 enlarge the tile, scale the date and reward views by 1.2 and set their text
     * colours. State 3 shrinks it and shows the mask and clear views. State 4 only shrinks it.
     * States 3 and 4 leave child scale and text colours untouched, so they rely on the collapse or
     * expand animation having already brought these back.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                borderPaint.setColor(0xff2b252d);
                dateTextView.setScaleX(1.2f);
                dateTextView.setScaleY(1.2f);
                rewardView.setScaleX(1.2f);
                rewardView.setScaleY(1.2f);
                dateTextView.setTextColor(0xffffffff);
                plusView.setTextColor(0xfff3ca00);
                coinsTextView.setTextColor(0xfff3ca00);
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_large);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_large);
                // Scaling by 1.2 about the centre pushes each child out past its margin, so the
                // margins are recomputed after the next layout.
                addMarginListeners();
                break;
            case 2:
                borderPaint.setColor(0xffff9a00);
                dateTextView.setScaleX(1.2f);
                dateTextView.setScaleY(1.2f);
                rewardView.setScaleX(1.2f);
                rewardView.setScaleY(1.2f);
                dateTextView.setTextColor(0xffffffff);
                plusView.setTextColor(0xffffffff);
                coinsTextView.setTextColor(0xffffffff);
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_large);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_large);
                addMarginListeners();
                break;
            case 3:
                borderPaint.setColor(0xffe5e2db);
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_normal);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_normal);
                maskView.setVisibility(View.VISIBLE);
                clearView.setVisibility(View.VISIBLE);
                break;
            case 4:
                borderPaint.setColor(0xffe5e2db);
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sign_width_normal);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sign_height_normal);
                break;
        }
        // Runs for every value, even one outside 1 to 4, so the current params are always
        // re-applied.
        setLayoutParams(layoutParams);
    }

    // Once laid out, shift the date and reward views inward by a tenth of their width to match the enlarged scale
    public void addMarginListeners() {
        final int baseMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
        dateTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams lp = (LayoutParams) dateTextView.getLayoutParams();
                // At scale 1.2 a view centred on its pivot grows by a tenth of its width on each
                // side. For a 150px-wide date and a 60px base margin, the left margin becomes 60 +
                // 15 = 75px. The listener removes itself, so it runs once per call.
                lp.setMargins(baseMargin + dateTextView.getMeasuredWidth() / 10, 0, 0, 0);
                dateTextView.setLayoutParams(lp);
                dateTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        rewardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams lp = (LayoutParams) rewardView.getLayoutParams();
                // The same tenth-of-width shift, applied to the right margin of the reward view.
                lp.setMargins(0, 0, rewardView.getMeasuredWidth() / 10 + baseMargin, 0);
                rewardView.setLayoutParams(lp);
                rewardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setDateText(String dateText) {
        dateTextView.setText(dateText);
    }

    public void setCoinsText(String coinsText) {
        coinsTextView.setText(coinsText);
    }

    public void setAdTag() {
        // Puts the ad icon at the end of the date text, sized to the drawable's own bounds.
        dateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_daily_ad), null);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAnim() {
        if (state == 1) {
            playCollapseAnimation();
        } else if (state == 4) {
            playExpandAnimation();
        }
    }

    /**
     * First the clear view appears and shrinks from 2.5x to 1.5x over 200ms. After 400ms from the
     * start, the tile runs its ratio from 1 to 0 over 200ms. The clear view's scale then continues
     * from 1.5 down to 1.0 with no jump.
     */
    private void playCollapseAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator clearAnimator = ValueAnimator.ofFloat(2.5f, 1.5f);
        clearAnimator.addUpdateListener(new ClearScaleListener());
        clearAnimator.setInterpolator(new DecelerateInterpolator());
        clearAnimator.addListener(new ClearShowListener());
        clearAnimator.setDuration(200);

        final int collapseWidth = getResources().getDimensionPixelOffset(R.dimen.sign_width_normal);
        final int collapseHeight = getResources().getDimensionPixelOffset(R.dimen.sign_height_normal);
        final int signWidthDiff = getResources().getDimensionPixelOffset(R.dimen.sign_width_large) - collapseWidth;
        final int signHeightDiff = getResources().getDimensionPixelOffset(R.dimen.sign_height_large) - collapseHeight;

        // getWidth ignores scale, so these match the margins addMarginListeners set. At ratio 1
        // they equal the enlarged margins, and at ratio 0 only the base margin remains.
        final int scaleWidthDiff = dateTextView.getWidth() / 10;
        final int baseMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
        final int rewardScaleWidthDiff = rewardView.getWidth() / 10;

        ValueAnimator signAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        signAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();

                // Date text goes from white at ratio 1 to black at ratio 0.
                int textColor = (int) (ratio * 255);
                dateTextView.setTextColor(Color.argb(255, textColor, textColor, textColor));

                FrameLayout.LayoutParams lp = (LayoutParams) dateTextView.getLayoutParams();
                lp.leftMargin = baseMargin + (int) (ratio * scaleWidthDiff);
                dateTextView.setLayoutParams(lp);


                // Starts at (243, 202, 0), the state 1 reward colour 0xf3ca00, and darkens to
                // black.
                int stampColor= Color.argb(255, (int) (ratio * 243), (int) (ratio * 202), 0);
                coinsTextView.setTextColor(stampColor);
                plusView.setTextColor(stampColor);

                FrameLayout.LayoutParams lp1 = (LayoutParams) rewardView.getLayoutParams();
                lp1.rightMargin = baseMargin + (int) (ratio * rewardScaleWidthDiff);
                rewardView.setLayoutParams(lp1);

                // Blends from (43, 37, 45), the state 1 border 0x2b252d, to (229, 226, 219), the
                // states 3 and 4 border 0xe5e2db. For example, at ratio 0.5 red is 229 - 93 = 136.
                borderPaint.setColor(Color.argb(255, 229 + (int) (ratio * (-186)), 226 + (int) (ratio * (-189)), 219 + (int) (ratio * (-174))));
                // The mask fades in from fully transparent; CollapseEndListener made it visible at
                // the start.
                maskView.setAlpha(1.0F - ratio);
                clearView.setScaleX(1.0f + 0.5f * ratio);
                clearView.setScaleY(1.0f + 0.5f * ratio);
                dateTextView.setScaleX(1.0f + 0.2f * ratio);
                dateTextView.setScaleY(1.0f + 0.2f * ratio);
                rewardView.setScaleX(1.0f + 0.2f * ratio);
                rewardView.setScaleY(1.0f + 0.2f * ratio);
                // Size eases from large to normal. With normal 100px and large 130px, ratio 0.5
                // gives 100 + 15 = 115px.
                layoutParams.width = collapseWidth + (int) (ratio * signWidthDiff);
                layoutParams.height = collapseHeight + (int) (ratio * signHeightDiff);
                setLayoutParams(layoutParams);
            }
        });
        // When it ends, the tile is snapped into state 3 and message 2 is posted.
        signAnimator.addListener(new CollapseEndListener());
        signAnimator.setInterpolator(new DecelerateInterpolator());
        signAnimator.setDuration(200);
        animatorSet.play(clearAnimator);
        // Delays the tile phase 400ms from the set's start, that is 200ms after the clear
        // animation finishes.
        animatorSet.play(signAnimator).after(400);
        animatorSet.start();
    }

    /**
     * A single 200ms pass, ratio 0 to 1, that mirrors the collapse but has no clear-view phase
     * beforehand.
     */
    private void playExpandAnimation() {
        final int collapseWidth = getResources().getDimensionPixelOffset(R.dimen.sign_width_normal);
        final int collapseHeight = getResources().getDimensionPixelOffset(R.dimen.sign_height_normal);
        final int signWidthDiff = getResources().getDimensionPixelOffset(R.dimen.sign_width_large) - collapseWidth;
        final int signHeightDiff = getResources().getDimensionPixelOffset(R.dimen.sign_height_large) - collapseHeight;

        final int scaleWidthDiff = dateTextView.getWidth() / 10;
        final int baseMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
        final int rewardScaleWidthDiff = rewardView.getWidth() / 10;

        ValueAnimator signAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        signAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                //date text ratio 0->1
                int textColor = (int) (ratio * 255);
                // All three texts go from black to white, the colour state 2 gives them.
                int signTextColor = Color.argb(255, textColor, textColor, textColor);
                dateTextView.setTextColor(signTextColor);
                coinsTextView.setTextColor(signTextColor);
                plusView.setTextColor(signTextColor);

                //margin 0->1
                FrameLayout.LayoutParams lp = (LayoutParams) dateTextView.getLayoutParams();
                lp.leftMargin = baseMargin + (int) (ratio * scaleWidthDiff);
                dateTextView.setLayoutParams(lp);

                //margin 0->1
                FrameLayout.LayoutParams lp1 = (LayoutParams) rewardView.getLayoutParams();
                lp1.rightMargin = baseMargin + (int) (ratio * rewardScaleWidthDiff);
                rewardView.setLayoutParams(lp1);

                //border color 0->1
                borderPaint.setColor(Color.argb(255, 229 + (int) (ratio * 26), 226 + (int) (ratio * (-72)), 219 + (int) (ratio * (-219))));

                // mask alpha 1->0 , clear scale 1.0->1.5, sign scale 1.0->1.2, reward scale 1.0->1.2,
                maskView.setAlpha(1.0F - ratio);
                clearView.setScaleX(1.0f + 0.5f * ratio);
                clearView.setScaleY(1.0f + 0.5f * ratio);
                dateTextView.setScaleX(1.0f + 0.2f * ratio);
                dateTextView.setScaleY(1.0f + 0.2f * ratio);
                rewardView.setScaleX(1.0f + 0.2f * ratio);
                rewardView.setScaleY(1.0f + 0.2f * ratio);

                // width scale 0->1 , height scale 0->1
                layoutParams.width = collapseWidth + (int) (ratio * signWidthDiff);
                layoutParams.height = collapseHeight + (int) (ratio * signHeightDiff);
                // Tile size grows from normal to large, interpolated like the collapse.
                setLayoutParams(layoutParams);
            }
        });
        signAnimator.addListener(new ExpandEndListener());
        signAnimator.setInterpolator(new DecelerateInterpolator());
        signAnimator.setDuration(200);
        signAnimator.start();
    }

    /**
     * Uses the animated value itself as the clear view's scale, from 2.5 down to 1.5.
     */
    class ClearScaleListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float ratio = (float) animation.getAnimatedValue();
            clearView.setScaleX(ratio);
            clearView.setScaleY(ratio);
        }
    }

    /**
     * Shows the clear view as the shrink starts, so it first appears at 2.5x. The other callbacks
     * do nothing.
     */
    class ClearShowListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            clearView.setVisibility(View.VISIBLE);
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

    /**
     * Ends the collapse by handing control back to the handler.
     */
    class CollapseEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            // At this point the first frame sets alpha to 0, so the visible mask then fades in.
            maskView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Fixes the final normal size and keeps the mask and clear view visible. Message 2
            // follows 200ms later.
            setState(3);
            handler.sendEmptyMessageDelayed(2, 200);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Ends the expand by handing control back to the handler.
     */
    class ExpandEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            maskView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hides the mask once it has faded out, and schedules message 3 after 5000ms.
            maskView.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(3, 5000);
            // State 2 re-adds the margin listeners, which apply the same tenth-of-width margins on
            // the next layout.
            setState(2);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

}
