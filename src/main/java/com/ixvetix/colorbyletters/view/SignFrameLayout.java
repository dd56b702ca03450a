/*
 * Measures a frame that shrinks its first child to fit the available height. After the normal
 * pass, onMeasure re-measures that child at the full width with no height limit and records any
 * new height in its params. It scales the child down when it is too tall, until lockSize freezes
 * the last scale.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SignFrameLayout extends FrameLayout {
    private boolean sizeLocked = false;

    public SignFrameLayout(Context context) {
        this(context, null);
    }

    public SignFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (sizeLocked) {
            return;
        }
        int outerW = MeasureSpec.getSize(widthMeasureSpec);
        int outerH = MeasureSpec.getSize(heightMeasureSpec);
        // A zero available height, or a child not yet measured, leaves nothing to fit, so the
        // adjustment is skipped.
        if (outerH == 0) {
            return;
        }
        int childCount = getChildCount();
        if (childCount > 0) {
            View child = getChildAt(0);
            if (child != null) {
                int currentHeight = child.getMeasuredHeight();
                if (currentHeight == 0) {
                    return;
                }
                int measureW = outerW;
                // A height spec of 0 is UNSPECIFIED, so the child reports its natural height for
                // this width.
                child.measure(MeasureSpec.makeMeasureSpec(measureW, MeasureSpec.EXACTLY), 0);
                int measureH = child.getMeasuredHeight();

                if (measureH != currentHeight) {
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    lp.height = measureH;
                    getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    currentHeight = measureH;
                }

                // child高于可用高度时按比例缩小
                if (outerH < measureH) {
                    // With the default center pivot, shifting by half the overflow puts the top
                    // edge back at 0; outerH 600 and a child 800 high give scale 0.75 and
                    // translationY -100.
                    float scale = (float) outerH / currentHeight;
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                    child.setTranslationY((outerH - currentHeight) / 2);
                } else {
                    child.setScaleX(1);
                    child.setScaleY(1);
                    child.setTranslationY(0);
                }
            }
        }
    }

    public void lockSize() {
        sizeLocked = true;
    }
}
