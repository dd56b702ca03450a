/*
 * A CardView that, while the package-level cutoutEnabled flag is true, draws each child into an
 * offscreen bitmap and pastes it shifted up and to the left. It then erases two fixed rectangles
 * covering x from 250 and y from 250 out to 500. With the flag false, children draw normally and
 * no extra bitmap is made.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可裁剪的CardView
 */

public class ScaleCardView extends CardView {

    private Paint cutoutPaint;
    private Bitmap layerBmp;
    private Canvas layerCanvas;
    private RectF topCutRect;
    private RectF bottomCutRect;

    public ScaleCardView(Context context) {
        this(context, null);
    }

    public ScaleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        cutoutPaint = new Paint();
        cutoutPaint.setColor(Color.BLACK);
        cutoutPaint.setStyle(Paint.Style.FILL);
        // CLEAR turns whatever the rectangles cover into transparent pixels instead of painting
        // black.
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        topCutRect = new RectF();
        bottomCutRect = new RectF();
        // The rectangles are in fixed pixels, independent of the view's size.
        topCutRect.set(500 / 2, 0, 500, 500);
        bottomCutRect.set(0, 500 / 2, 500, 500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Applies the same two erasures to the card's own drawing as drawChild applies after each
        // child.
        if (cutoutEnabled) {
            canvas.drawRect(topCutRect, cutoutPaint);
            canvas.drawRect(bottomCutRect, cutoutPaint);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!cutoutEnabled) {
            // 没有动画阶段正常显示，否则会额外生成bitmap到画布
            return super.drawChild(canvas, child, drawingTime);
        }
        // The buffer is rebuilt only when it is missing or the canvas size has changed. Otherwise
        // it is cleared, so the previous frame does not show through.
        if (layerBmp == null || (layerBmp.getWidth() != canvas.getWidth() || layerBmp.getHeight() !=
                canvas.getHeight())) {
            layerBmp = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap
                    .Config.ARGB_8888);
            layerCanvas = new Canvas(layerBmp);
        } else {
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        boolean result = super.drawChild(layerCanvas, child, drawingTime);

        // Both offsets are 250/4, so the child appears 62.5 pixels up and to the left of its usual
        // place.
        canvas.drawBitmap(layerBmp, -topCutRect.width() / 4, -bottomCutRect.height() / 4, null);

        canvas.drawRect(topCutRect, cutoutPaint);
        canvas.drawRect(bottomCutRect, cutoutPaint);

        // Returns super's result, so the child's request to keep invalidating still reaches the
        // framework.
        return result;
    }


    /**
     * Package-private with no setter and read on every draw, so a change shows at the next draw.
     */
    boolean cutoutEnabled = false;
}
