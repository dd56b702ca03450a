/*
 * Draws one palette ball: a rounded tile in the chosen colour with its letter, an optional yellow
 * selection background, and a finished or protected mark. All of this is composed in an offscreen
 * bitmap and then scaled onto the fixed-size view. setData must run before anything is drawn,
 * because it builds the coloured tile that onDraw checks for; the later setters only change flags.
 * Touches dim the view while it is pressed and then pass on to normal View handling.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.BitmapUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;

/**
 * 色球
 */

public class PadColorBallView extends View {
    /**
     * Fixed side length in pixels that onMeasure always reports, taken from a dimension resource.
     */
    private int size;

    private char symbol;
    private boolean selected;
    private boolean finished;
    /**
     * Only drawn when finished is false, because the finished mark takes precedence.
     */
    private boolean protectedFlag;

    /**
     * Template tile shape; its width sets both the text size and the buffer size.
     */
    private Bitmap pixelSrcBmp;
    /**
     * Stays null until setData, and onDraw draws nothing while it is null.
     */
    private Bitmap pixelBmp;
    /**
     * Offscreen buffer that each part is drawn into before being scaled onto the view.
     */
    private Bitmap ballBmp;

    private int padding;
    private float cornerRadius;
    private RectF bgRect;
    private Bitmap finishedBmp;
    private Bitmap protectedBmp;
    private Bitmap cornerBmp;

    private Canvas bufferCanvas;
    private Rect ballSrcRect;
    private Rect ballDstRect;
    private float textX;
    private float textY;

    private Paint paint;


    public PadColorBallView(Context context) {
        super(context);
        init();
    }

    public PadColorBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PadColorBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PadColorBallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A square ball of the palette ball size: the ball bitmap with its letter, the finished and
     * protected marks and the corner shadow is drawn to a buffer one padding larger on each side,
     * then scaled to the view.
     */
    private void init() {
        size = getResources().getDimensionPixelSize(R.dimen.dimen_38dp);
        padding = getResources().getDimensionPixelOffset(R.dimen.dimen_1dp);
        pixelSrcBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_colorball);
        finishedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_click);
        protectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_prevent);
        cornerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ashadow);

        // The buffer adds one padding on each side. Example: a 100px template with a padding of 3
        // gives a 106x106 buffer, which is later scaled into the size-by-size destination
        // rectangle.
        ballBmp = Bitmap.createBitmap(pixelSrcBmp.getWidth() + padding * 2, pixelSrcBmp.getHeight()
                + padding * 2, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(ballBmp);
        ballSrcRect = new Rect(0, 0, ballBmp.getWidth(), ballBmp.getHeight());
        ballDstRect = new Rect(0, 0, size, size);
        bgRect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        // Letter height is 40% of the template width.
        paint.setTextSize(pixelSrcBmp.getWidth() * 0.4f);
        paint.setFakeBoldText(true);

        // The letter is centred a quarter of the ball width in from the left and bottom edges.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Subtracting half of descent plus ascent, where ascent is negative, moves the baseline so
        // the glyph's vertical middle lands on the target point.
        textX = pixelSrcBmp.getWidth() / 4 + padding;
        textY = pixelSrcBmp.getHeight() - pixelSrcBmp.getWidth() / 4f + padding
                - (fontMetrics.descent + fontMetrics.ascent) / 2;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        invalidate();
    }

    /**
     * Unlike the other setters this does not call invalidate, so the new mark shows at the next
     * redraw triggered elsewhere.
     */
    public void setProtected(boolean protectedFlag) {

        this.protectedFlag = protectedFlag;
    }

    public void setData(int color, char symbol, boolean selected, boolean finished, boolean protectedFlag) {

        // Read on every setData call; onDraw uses it for both the selection background and the
        // tile border.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);

        // pixelBmp becomes whatever BitmapUtil.roundCorners returns for the template, the previous
        // tile, the colour and the radius. Once it is non-null, onDraw starts drawing.
        pixelBmp = BitmapUtil.roundCorners(pixelSrcBmp, pixelBmp, color, cornerRadius);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        this.selected = selected;
        this.finished = finished;
        this.symbol = symbol;
        this.protectedFlag = protectedFlag;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the measure specs entirely; the view is always size by size.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Without a tile from setData, the view draws nothing.
        if (pixelBmp != null) {
            // 清空缓冲画布
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Clears any transfer mode left on the shared paint, so every later draw in this frame
            // blends normally.
            paint.setXfermode(null);
            // 绘制背景
            if (selected) {
                // The background covers the whole buffer, padding included, so a yellow rim one
                // padding wide shows around the tile.
                bgRect.set(0, 0, bufferCanvas.getWidth(), bufferCanvas.getHeight());
                paint.setColor(0xFFF6F24E);
                paint.setStyle(Paint.Style.FILL);
                bufferCanvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);
            }


            // 绘制像素
            bufferCanvas.drawBitmap(pixelBmp, padding, padding, null);

            // 绘制像素边框
            paint.setColor(0x99C4C4C4);  //灰色
            paint.setStyle(Paint.Style.STROKE);// 设置非填充
            paint.setStrokeWidth(1);//笔宽
            // The grey outline traces the tile's own rounded edge, inset by the padding.
            bufferCanvas.drawRoundRect(new RectF(padding, padding, padding + pixelBmp.getWidth(),
                    padding + pixelBmp.getHeight()), cornerRadius, cornerRadius, paint);


            // 复原笔触
            paint.setStrokeWidth(0);
            // White stays on the paint for the letter drawn below.
            paint.setColor(0xFFFFFFFF);

            // 绘制左下角图片
            bufferCanvas.drawBitmap(cornerBmp, padding, bufferCanvas.getHeight() - padding -
                    cornerBmp.getHeight(), null);

            // 绘制文本
            paint.setStyle(Paint.Style.FILL);
            // symbol is used as an index into IxveTixView.CHARS, so it must be a valid offset
            // into that array, not the character itself.
            bufferCanvas.drawText(IxveTixView.CHARS, symbol, 1, textX, textY, paint);

            // Both marks sit in the bottom-right corner, inset by the padding, and only one of
            // them is drawn.
            if (finished) {
                bufferCanvas.drawBitmap(finishedBmp, bufferCanvas.getWidth() - finishedBmp
                        .getWidth() - padding, bufferCanvas.getHeight() - finishedBmp.getHeight()
                        - padding, null);
            } else if (protectedFlag) {
                bufferCanvas.drawBitmap(protectedBmp, bufferCanvas.getWidth() - protectedBmp
                        .getWidth() - padding, bufferCanvas.getHeight() - protectedBmp.getHeight()
                        - padding, null);
            }

            // 绘制最终结果
            canvas.drawBitmap(ballBmp, ballSrcRect, ballDstRect, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 按下时半透明，抬起、取消或移出时恢复
        // Uses getAction without masking, so multi-touch pointer actions do not match any case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The ball is dimmed to half opacity while pressed.
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding outside restores full opacity, and sliding back in does not dim it
                // again.
                if (!ViewUtil.isTouchInside(this, event)) {
                    setAlpha(1f);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
        }
        // Handing the event to super keeps click and press handling working.
        return super.onTouchEvent(event);
    }
}
