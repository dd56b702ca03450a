/*
 * Draws one square card in a sign-in row and animates it between color states. The parent calls
 * bindViews after inflation, which finds the child views and sets the LinearLayout weight. It then
 * calls setState to pick the colors. The setters and the animations also use the views that
 * bindViews found. drawChild paints the card and a white overlay from shared Paint fields, which
 * setState and each animation frame recolor before invalidate. On onAnim, state 1 plays a
 * shrink-and-fade into state 3, state 4 plays a color sweep into state 2, and each ends by posting
 * a message to the handler.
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
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.SignDialog;

public class SignCardItemView extends FrameLayout implements SignDialog.SignItemAnim {
    private TextView dateView;
    private View rewardView;
    private TextView coinsView;
    private TextView plusView;
    private View clearView;
    /**
     * cardPaint fills the card behind R.id.child and highlightPaint fills a translucent white
     * layer behind R.id.clear; both are recolored by setState and by animation frames.
     */
    private Paint cardPaint;
    private Paint highlightPaint;

    private RectF bounds;
    private int cornerRadius;
    private int measuredSize;
    /**
     * Last value passed to setState; onAnim reads it to choose an animation, and values other than
     * 1 and 4 play nothing.
     */
    private int state;

    /**
     * Gets message 2 after the select animation and message 3 after the highlight animation; it
     * must be set before onAnim, since the end listeners call it with no null check.
     */
    private Handler handler;

    public SignCardItemView(Context context) {
        this(context, null);
    }

    public SignCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        bounds = new RectF();

        cardPaint = new Paint();
        cardPaint.setAntiAlias(true);
        cardPaint.setStrokeJoin(Paint.Join.ROUND);
        cardPaint.setStrokeCap(Paint.Cap.ROUND);
        cardPaint.setColor(0xffe5e1da);
        // The copy keeps the anti-alias, join and cap settings; the 0xb2 alpha here is the 178
        // that setState(3) and the animations fade to and from.
        highlightPaint = new Paint(cardPaint);
        highlightPaint.setColor(0xb2ffffff);
    }

    public void bindViews() {
        dateView = findViewById(R.id.date);
        rewardView = findViewById(R.id.reward);
        coinsView = findViewById(R.id.coins);
        plusView = findViewById(R.id.plus);
        clearView = findViewById(R.id.clear);

        // The cast requires any existing params to be LinearLayout.LayoutParams; missing params
        // are created so the width-0, weight-2 setup always applies and the card shares the row
        // width by weight.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.width = 0;
        lp.weight = 2;
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the width from the spec, so the card is square whatever height the
        // parent offers; super still measured the children with the original specs.
        measuredSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredSize, measuredSize);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The rounded rectangle is drawn before super.drawChild, so the color sits behind the
        // child, with corners of 2dp in pixels from initPaints.
        if (child.getId() == R.id.child) {
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, cardPaint);
        } else if (child.getId() == R.id.clear) {
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, highlightPaint);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * State 1 is a dark card with white date and gold coins, 2 is orange with white text, 3 is
     * light with the overlay at alpha 178 and the clear view shown, and 4 is light; 3 and 4 leave
     * text colors as they were, and any other value only stores the state and redraws.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                cardPaint.setColor(0xff2b252d);
                dateView.setTextColor(0xffffffff);
                plusView.setTextColor(0xfff3ca00);
                coinsView.setTextColor(0xfff3ca00);
                break;
            case 2:
                cardPaint.setColor(0xffff9a00);

                dateView.setTextColor(0xffffffff);
                plusView.setTextColor(0xffffffff);
                coinsView.setTextColor(0xffffffff);
                break;
            case 3:
                cardPaint.setColor(0xffe5e2db);
                highlightPaint.setAlpha(178);
                clearView.setVisibility(View.VISIBLE);
                break;
            case 4:
                cardPaint.setColor(0xffe5e2db);
                break;
            default:
                break;
        }
        invalidate();
    }

    public void setDateText(String text) {
        dateView.setText(text);
    }

    public void setCoinsText(String text) {
        coinsView.setText(text);
    }

    public void showDailyAdIcon() {
        dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_daily_ad), null);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    class ClearScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            clearView.setScaleX(scale);
            clearView.setScaleY(scale);
        }
    }

    class TextColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Value runs from 1 to 0, so each color moves linearly from its state 1 value to its
            // state 3 value; for example the card red is -186*1+229 = 43 (0x2b) at the start and
            // 229 (0xe5) at the end, the overlay alpha rises from 0 to 178, and the clear view
            // shrinks from 1.5 to 1.
            float value = (float) animation.getAnimatedValue();

            int textColor = (int) (255 * value);
            dateView.setTextColor(Color.argb(255, textColor, textColor, textColor));

            int coinsColor = Color.argb(255, (int) (243 * value), (int) (202 * value), 0);
            coinsView.setTextColor(coinsColor);
            plusView.setTextColor(coinsColor);

            int cardColor = Color.argb(255, (int) (-186 * value) + 229, (int) (-189 * value) + 226, (int) (-174 * value) + 219);
            cardPaint.setColor(cardColor);
            highlightPaint.setAlpha((int) ((1 - value) * 178));
            clearView.setScaleX(value * 0.5f + 1);
            clearView.setScaleY(value * 0.5f + 1);
            invalidate();
        }
    }

    class StateThreeAnimListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            highlightPaint.setAlpha(0);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Applying state 3 pins the final colors and keeps the clear view visible; message 2
            // reaches the handler 200 ms later.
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

    class ClearShowAnimListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            highlightPaint.setAlpha(0);
            // The clear view appears as the shrink starts, with the overlay cleared, so during
            // this first phase only the clear view shows over the dark card.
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

    @Override
    public void onAnim() {
        if (state == 1) {
            playSelectAnimation();
        } else if (state == 4) {
            playHighlightAnimation();
        }
    }

    private void playSelectAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The clear view shrinks from 2.5 to 1.5 over 200 ms; the fade starts at 200 ms, as the
        // shrink ends, and begins at scale 1.5, so the size carries on without a jump.
        ValueAnimator clearAnimator = ValueAnimator.ofFloat(2.5f, 1.5f);
        clearAnimator.addUpdateListener(new ClearScaleUpdateListener());
        clearAnimator.setInterpolator(new DecelerateInterpolator());
        clearAnimator.addListener(new ClearShowAnimListener());
        clearAnimator.setDuration(200);

        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1, 0);
        fadeAnimator.addUpdateListener(new TextColorUpdateListener());
        fadeAnimator.addListener(new StateThreeAnimListener());
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.setDuration(200);

        animatorSet.play(clearAnimator);
        animatorSet.play(fadeAnimator).after(200);
        animatorSet.start();
    }

    class HighlightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Value runs from 0 to 1: text goes from black to white, the card goes from 0xe5e2db
            // (state 4) to the orange of state 2 (26+229=255, -72+226=154, -219+219=0), the
            // overlay fades from 178 to 0, and the clear view grows from 1 to 1.5.
            float value = (float) animation.getAnimatedValue();

            int textColor = (int) (255 * value);
            textColor = Color.argb(255, textColor, textColor, textColor);
            dateView.setTextColor(textColor);
            coinsView.setTextColor(textColor);
            plusView.setTextColor(textColor);

            cardPaint.setColor(Color.argb(255, (int) (26 * value) + 229, (int) (-72 * value) + 226, (int) (-219 * value) + 219));
            highlightPaint.setAlpha((int) ((1 - value) * 178));

            clearView.setScaleX(value * 0.5f + 1);
            clearView.setScaleY(value * 0.5f + 1);

            invalidate();
        }
    }

    class HighlightEndAnimListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            highlightPaint.setAlpha(178);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // State 2 is applied after the sweep so the card keeps the orange and white text;
            // message 3 is posted to the handler 5000 ms later.
            highlightPaint.setAlpha(0);
            handler.sendEmptyMessageDelayed(3, 5000);
            setState(2);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private void playHighlightAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new HighlightUpdateListener());
        animator.addListener(new HighlightEndAnimListener());
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.start();
    }
}
