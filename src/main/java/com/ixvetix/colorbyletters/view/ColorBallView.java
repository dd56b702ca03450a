/*
 * Draws one palette swatch: a colored rounded ball with a letter, an optional yellow selection
 * background, an outline and a finished or protected badge. The constructor sizes the view and a
 * private buffer bitmap from the base ball bitmap; setData supplies the color and state, and
 * nothing appears until it has been called. onDraw paints every layer into the buffer at the base
 * bitmap's size, then scales that buffer into the view in one drawBitmap. Touches dim the view
 * while pressed.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.BitmapUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;

// 绘制彩球（选中时的背景、彩球本身、彩球外侧的边框、彩球上的字母、右下角的已完成或保护标记）
public class ColorBallView extends View {
    private int width;
    private int height;
    private int padding;
    private boolean isSelected;
    private boolean isFinished;
    private boolean isProtected;
    private char wordIdx;
    private boolean isPortrait;
    private float radius;
    private Rect viewRect;
    private Rect srcRect;
    private Canvas canvas;
    private Bitmap bufferBmp;
    private Bitmap completeBmp;
    private Bitmap preventBmp;
    private Bitmap ashadowBmp;
    private Bitmap colorballBmp;
    private Bitmap colorballBaseBmp;
    private RectF selectRect;
    private Paint paint;
    private float textX;
    private float textY;

    public ColorBallView(Context context, Bitmap colorballBaseBmp, Bitmap completeBmp, Bitmap preventBmp, Bitmap ashadowBmp, int size, boolean isPortrait) {
        super(context, null, 0);
        padding = getResources().getDimensionPixelOffset(R.dimen.dimen_1dp);
        this.isPortrait = isPortrait;
        width = size;
        // Portrait keeps the base bitmap's aspect ratio inside the padding: size 100, padding 3
        // and a 60x80 base give 94*80/60 = 125, plus 6, so 131; landscape is square.
        height = (isPortrait ? ((width - padding * 2) * colorballBaseBmp.getHeight() / colorballBaseBmp.getWidth() + padding * 2) : width);
        this.completeBmp = completeBmp;
        this.preventBmp = preventBmp;
        this.ashadowBmp = ashadowBmp;
        this.colorballBaseBmp = colorballBaseBmp;

        // The buffer is the base size plus padding on each side, leaving room for the outline and
        // selection background around the ball; srcRect to viewRect later scales it to the view
        // size.
        bufferBmp = Bitmap.createBitmap(this.colorballBaseBmp.getWidth() + padding * 2, this.colorballBaseBmp.getHeight() + padding * 2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bufferBmp);
        srcRect = new Rect(0, 0, bufferBmp.getWidth(), bufferBmp.getHeight());
        viewRect = new Rect(0, 0, width, height);

        selectRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        // The letter is 40% of the base width, centered a quarter of the width in from the left
        // and up from the bottom; subtracting half of descent plus ascent moves the baseline so
        // the glyph's middle sits on that point. For an 80x80 base the center is at (20, 60) plus
        // padding.
        paint.setTextSize(colorballBaseBmp.getWidth() * 0.4f);
        paint.setFakeBoldText(true);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        textX = colorballBaseBmp.getWidth() / 4 + padding;
        textY = colorballBaseBmp.getHeight() - colorballBaseBmp.getWidth() / 4f + padding
                - (fontMetrics.descent + fontMetrics.ascent) / 2;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    // 更新isFinished后，重新调用onDraw方法进行绘图
    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
        invalidate();
    }

    // 设置保护标志（只负责保存，不会重新调用onDraw方法进行绘图）
    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }

    public void setData(int color, char wordIdx, boolean isSelected, boolean isFinished, boolean isProtected) {
        radius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        // The colored ball comes from BitmapUtil.roundCorners with the 2dp radius; onDraw draws
        // nothing until this field is non-null.
        colorballBmp = BitmapUtil.roundCorners(colorballBaseBmp, colorballBmp, color, radius); // 将彩球填充成指定的颜色

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        this.isSelected = isSelected;
        this.isFinished = isFinished;
        this.wordIdx = wordIdx; // 字母在字符集中的索引
        this.isProtected = isProtected;
        invalidate(); // 绘图
    }

    /**
     * equals to setMeasuredDimension(width,height);
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Parent constraints are ignored, so layout params cannot shrink or stretch the swatch.
        setMeasuredDimension(width, height);
    }

    // 绘制彩球
    @Override
    protected void onDraw(Canvas canvas) {
        // The shared paint carries color, style and stroke width from one layer to the next, so
        // each painted layer sets what it needs before drawing; the buffer is wiped first because
        // it persists between frames.
        if (colorballBmp != null) {
            // 画到中间的画布上
            // 消除画板上面所有的东西
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            //  移除之前的Xfermode
            paint.setXfermode(null);

            // 选中时绘制圆角矩形背景
            if (isSelected) { // 被选中
                // The highlight fills the whole buffer, padding included, so it shows as a yellow
                // frame around the ball.
                selectRect.set(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                paint.setColor(0xFFF6F24E);
                paint.setStyle(Paint.Style.FILL);
                this.canvas.drawRoundRect(selectRect, radius, radius, paint);
            }
            this.canvas.drawBitmap(colorballBmp, padding, padding, null);

            // 彩球外侧的轮廓线条
            paint.setColor(0x99C4C4C4);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is padding wide and centered on the ball's edge, so half of it lies in
            // the padding and half over the ball.
            paint.setStrokeWidth(padding);

            this.canvas.drawRoundRect(new RectF(padding, padding, padding + colorballBmp.getWidth(), padding + colorballBmp.getHeight()), radius, radius, paint);

            paint.setStrokeWidth(0); // 设置为0后，实心。
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL);
            this.canvas.drawText(IxveTixView.CHARS, wordIdx, 1, textX, textY, paint); // 绘制字母

            // Finished takes precedence, so a finished ball never shows the protected badge; both
            // badges sit in the bottom-right corner, inset by the padding.
            if (isFinished) { // 已完成标记
                this.canvas.drawBitmap(completeBmp, this.canvas.getWidth() - completeBmp.getWidth() - padding, this.canvas.getHeight() - completeBmp.getHeight() - padding, null);
            } else if (isProtected) { // 保护标记
                this.canvas.drawBitmap(preventBmp, this.canvas.getWidth() - preventBmp.getWidth() - padding, this.canvas.getHeight() - preventBmp.getHeight() - padding, null);
            }
            // 画到主画布上
            canvas.drawBitmap(bufferBmp, srcRect, viewRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing dims the view to half opacity; release, cancel, or a move for which
        // ViewUtil.isInView returns false restores it. The event still goes to super, so the base
        // view's click handling runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!ViewUtil.isInView(this, event)) {
                    setAlpha(1.0f);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
