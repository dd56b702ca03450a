/*
 * A FrameLayout whose background, when it is a bitmap, sets the view's shape. The view takes the
 * full width from the width spec and a height that keeps the bitmap's aspect ratio, then sets
 * padding as fractions of that size. With a zero width spec or a background that is not a bitmap,
 * FrameLayout's own measurement stands.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class Patch9View extends FrameLayout {

    /**
     * These ratios are never assigned, so they stay 0 and the padding computed
     * below is zero.
     */
    private float padLeftRatio;
    private float padTopRatio;
    private float padRightRatio;
    private float padBottomRatio;

    public Patch9View(Context context) {
        this(context, null);
    }

    public Patch9View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Patch9View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);


    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getBackground();
        int maxWidth, maxHeight;
        maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // A zero width, which an unspecified spec can report, would give zero height and padding,
        // so the default measurement is kept instead.
        if (maxWidth == 0 || d == null || !(d instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bm = ((BitmapDrawable) d).getBitmap();
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        // Keeps the bitmap's ratio; example: a 400x200 bitmap with a width of 1000 gives a height
        // of 500.
        maxHeight = bmHeight * maxWidth / bmWidth;

        setPadding((int) (maxWidth * padLeftRatio), (int) (maxHeight * padTopRatio), (int) (maxWidth
                * padRightRatio), (int) (maxHeight * padBottomRatio));

        // The height spec is not consulted, so the result can be taller than the parent offered.
        setMeasuredDimension(maxWidth, maxHeight);

    }
}
