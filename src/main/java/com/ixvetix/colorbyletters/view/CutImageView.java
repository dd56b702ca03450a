/*
 * Image view that, while selected, paints a thin yellow rounded outline before its image, so the
 * image is drawn over it where they overlap.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvetix.colorbyletters.R;

public class CutImageView extends ImageView {
    private Paint strokePaint;
    private RectF cutRect;
    private float cornerRadius;

    public CutImageView(Context context) {
        this(context, null);
    }

    public CutImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * The outline's rectangle is fixed, not taken from the view size: it runs from 6dp to 34dp on
     * both axes of a 40dp square, with 2dp corners and a 1dp stroke, so it lines up with the
     * view's edges only when the view is 40dp square.
     */
    private void initPaint() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dimen_1dp));
        strokePaint.setColor(0xFFF6F24E);
        int cutInset = getResources().getDimensionPixelSize(R.dimen.dimen_6dp);
        int select_width = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
        cutRect = new RectF(cutInset, cutInset, select_width - cutInset, select_width - cutInset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline depends on isSelected at draw time; a change of selection shows once the
        // view is redrawn.
        if (isSelected()) {//被选中的时候，绘制外侧边线
            canvas.drawRoundRect(cutRect, cornerRadius, cornerRadius, strokePaint);
        }
        super.onDraw(canvas);
    }
}
