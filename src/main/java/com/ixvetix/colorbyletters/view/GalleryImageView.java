/*
 * Sizes an image view to the largest box that keeps the bitmap's own aspect ratio and fits inside
 * the sizes given by the measure specs. The bitmap is then stretched to fill that box. When there
 * is no drawable, or it is not a BitmapDrawable, the measurement from super stands unchanged.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片保持头尾相接
 */

public class GalleryImageView extends AppCompatImageView {
    public GalleryImageView(Context context) {
        this(context, null);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FIT_XY stretches the drawable to the view bounds, and onMeasure gives those bounds the
        // bitmap's own aspect ratio, so the image keeps its proportions.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable){
            int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            int realWidth = drawable.getIntrinsicWidth();
            int realHeight = drawable.getIntrinsicHeight();
            int desireWidth, desireHeight;
            // Compares the two aspect ratios by cross-multiplying instead of dividing. Example: a
            // 100x200 bitmap in a 300x300 spec gives 60000 > 30000, so the height is fitted to 300
            // and the width becomes 100*300/200 = 150.
            if (realHeight * parentWidth > realWidth * parentHeight){
                desireHeight = parentHeight;
                desireWidth = (realWidth * desireHeight / realHeight);
            } else {
                desireWidth = parentWidth;
                desireHeight = realHeight * desireWidth / realWidth;
            }
            // Replaces the size super measured, so the image size wins over the view's layout
            // parameters.
            setMeasuredDimension(desireWidth, desireHeight);
        }
    }
}
