/*
 * Sizes a thumbnail to a fixed aspect ratio of the width it is given, one ratio for portrait
 * layouts and another for landscape, and always crops to fill. setPortrait switches the ratio and
 * asks for a new layout pass.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

// 缩略图大小根据竖屏或者横屏而改变
public class CategoryImageView extends AppCompatImageView {

    private boolean portrait = true;

    public CategoryImageView(Context context) {
        this(context, null);
    }

    public CategoryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Filtering is turned off, so the scaled bitmap is drawn without smoothing.
            drawable.setFilterBitmap(false);
            // Integer math truncates: width 320 in portrait gives 180, and width 1024 in landscape
            // gives 339. Only BitmapDrawables are resized; other drawables keep the size
            // super.onMeasure chose.
            int height = (portrait ? width * 9 / 16 : width * 678 / 2048); // 9:16 or 678:2048，按照比例确定图片大小
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The argument is ignored, so scale types from XML attributes or later calls cannot change
        // the crop mode.
        super.setScaleType(ScaleType.CENTER_CROP); // 居中裁剪
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        requestLayout();
    }
}
