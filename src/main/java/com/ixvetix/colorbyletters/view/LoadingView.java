/*
 * Draws a loading spinner of ten rounded bars set 36 degrees apart around the view centre, each
 * with a stepped alpha. onMeasure sizes the bar from the width spec. onDraw paints the bars and
 * then queues a Handler message that invalidates the view 50 ms later, so the brightest bar
 * appears to move as long as the view keeps being drawn.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载框
 */

public class LoadingView extends View {

    private Paint paint;
    private RectF bounds;
    private int barWidth;
    private int barHeight;

    private float radius;
    private int alpha;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        bounds = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(Color.BLACK);
        alpha = 26;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = View.MeasureSpec.getSize(widthMeasureSpec);

        // The bar is a tenth of the width and three times as tall, centred at the top. Example: a
        // width of 200 gives a 20x60 bar spanning x 90 to 110, and a radius of 10 that fully
        // rounds its ends.
        barWidth = size / 10;
        barHeight = barWidth * 3;
        bounds.set((size - barWidth) / 2f, 0,
                (barWidth + size) / 2f, barHeight);

        radius = barWidth / 2f;
    }

    private Handler handler = new FrameHandler();

    @Override
    protected void onDraw(Canvas canvas) {

        // The starting alpha steps down by 10 each frame and wraps to 126 below 26. The first
        // frame goes 26 to 16 and then to 126, and later frames run 116, 106 and so on down to 26.
        alpha -= 10;
        if (alpha < 26) {
            alpha = 126;
        }
        int a = alpha;
        for (int i = 0; i < 10; i++) {
            canvas.save();
            canvas.rotate(i * 36, getWidth() / 2, getHeight() / 2);
            paint.setAlpha(a);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            // Each following bar is 10 brighter and wraps to 26 above 130. Example: starting at
            // 126 gives 126, 26, 36 and onward.
            a += 10;
            if (a > 130) {
                a = 26;
            }

            canvas.restore();
        }

        // Dropping any pending frame first keeps extra invalidations from stacking messages and
        // speeding up the spin.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 50L);
    }

    class FrameHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {

            LoadingView.this.invalidate();
        }
    }
}
