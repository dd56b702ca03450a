/*
 * Image view locked to center-crop scaling, with one explicit switch to center-inside.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

// 图片居中显示，裁剪模式
public class CenterCropImageView extends AppCompatImageView {

    public CenterCropImageView(Context context) {
        this(context, null);
    }

    public CenterCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested type is replaced, so only setCenterInside, which calls the superclass
        // directly, can leave center-crop; a later setScaleType call returns to it.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    public void setCenterInside() {
        super.setScaleType(ScaleType.CENTER_INSIDE);
    }
}
