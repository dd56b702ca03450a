/*
 * Image view that stretches its bitmap to fill and sets its own height from the bitmap's aspect
 * ratio and the given width, so the stretch keeps the picture's proportions.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

// 图片按比例拉伸
public class FitImageView extends AppCompatImageView {
    private boolean filterBitmap = false;

    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScaleType(context, attrs, defStyleAttr);
    }

    private void initScaleType(Context context, AttributeSet attrs, int defStyleAttr) {
        // The scale type is set once here; this class does not override setScaleType, so later
        // calls can change it.
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            drawable.setFilterBitmap(filterBitmap);
            // Width 300 with a 600x400 bitmap gives 300*400/600 = 200. Only BitmapDrawables are
            // measured this way; others keep the superclass result. Filtering stays off, as
            // filterBitmap is never changed in this class.
            int height = width * bitmap.getHeight() / bitmap.getWidth(); // 根据原始比例确定宽高
            setMeasuredDimension(width, height);
        }
    }
}
