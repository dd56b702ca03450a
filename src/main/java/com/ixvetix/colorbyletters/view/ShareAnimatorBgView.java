/*
 * Paints a backdrop for the share animation: a background resource bitmap, then a supplied pixel
 * bitmap drawn faintly and stretched over the whole view. Nothing is drawn until setPixelBitmap
 * has given it a bitmap.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvetix.colorbyletters.R;

/**
 * 分享动画背景
 */

public class ShareAnimatorBgView extends View {

    private Bitmap pixelBmp;
    private Paint pixelPaint;
    private Bitmap bgBmp;

    public ShareAnimatorBgView(Context context) {
        this(context, null);
    }

    public ShareAnimatorBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAnimatorBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        bgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg);

        pixelPaint = new Paint();
        // An alpha of 35 out of 255 lets the background show through the pixel picture.
        pixelPaint.setAlpha(35);
    }

    public void setPixelBitmap(Bitmap bmp) {
        // No invalidate here, so the new bitmap appears at the next draw.
        this.pixelBmp = bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pixelBmp != null) {
            // 绘制背景
            Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            Rect src = new Rect();
            // A canvas narrower than the background gets it unscaled at the origin, with the right
            // and bottom cropped.
            if (canvas.getWidth() < bgBmp.getWidth()) {
                // 剪切
                canvas.drawBitmap(bgBmp, 0, 0, null);
            } else {
                // 缩放
                src.set(0, 0, bgBmp.getWidth(), bgBmp.getWidth() * canvas.getHeight() / canvas
                        .getWidth());
                canvas.drawBitmap(bgBmp, src, dst, null);
            }

            // 绘制像素
            src.set(0, 0, pixelBmp.getWidth(), canvas.getHeight());
            canvas.drawBitmap(pixelBmp, src, dst, pixelPaint);
        }
    }
}
