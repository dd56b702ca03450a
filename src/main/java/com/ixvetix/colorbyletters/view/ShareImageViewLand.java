/*
 * An image view that measures itself to fit its bitmap's aspect ratio inside the space offered,
 * plus a cornerRadius margin on every side. After normal drawing, it paints white corner masks
 * over the image so it looks rounded. The masks are built once in the constructor, each a white
 * square of side cornerRadius with a quarter disc cleared to transparent. Unlike the layout
 * variant, this only changes its own measured size.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixvetix.colorbyletters.R;

public class ShareImageViewLand extends AppCompatImageView {

    private Bitmap cornerTopLeft;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomRight;

    private int cornerRadius;

    public ShareImageViewLand(Context context) {
        this(context, null);
    }

    public ShareImageViewLand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareImageViewLand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCorners();
    }

    private void initCorners() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes the circles erase the white fill, leaving the transparent curve.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cornerTopLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerTopRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);

        Canvas canvasTopLeft = new Canvas(cornerTopLeft);
        canvasTopLeft.drawColor(Color.WHITE);
        canvasTopLeft.drawCircle(cornerRadius, cornerRadius, cornerRadius, paint);

        Canvas canvasTopRight = new Canvas(cornerTopRight);
        canvasTopRight.drawColor(Color.WHITE);
        canvasTopRight.drawCircle(0, cornerRadius, cornerRadius, paint);

        Canvas canvasBottomLeft = new Canvas(cornerBottomLeft);
        canvasBottomLeft.drawColor(Color.WHITE);
        canvasBottomLeft.drawCircle(cornerRadius, 0, cornerRadius, paint);

        Canvas canvasBottomRight = new Canvas(cornerBottomRight);
        canvasBottomRight.drawColor(Color.WHITE);
        canvasBottomRight.drawCircle(0, 0, cornerRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a BitmapDrawable, the size from super.onMeasure is kept as is.
        if (getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
            // The margin of cornerRadius on each side is taken off before fitting and added back
            // to the result.
            int width = MeasureSpec.getSize(widthMeasureSpec) - 2 * cornerRadius;
            int height = MeasureSpec.getSize(heightMeasureSpec) - 2 * cornerRadius;

            int resultWidth;
            int resultHeight;

            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            // Aspect ratios are compared by cross-multiplying in integers. For 1000x600 of space
            // and a 400x300 image, 300*1000 > 400*600, so the height fills and the width is
            // 400*600/300 = 800, giving 808x608 with radius 4. Both divisions truncate.
            if (drawable.getIntrinsicHeight() * width > drawable.getIntrinsicWidth() * height) {
                resultWidth = 2 * cornerRadius + drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight();
                resultHeight = height + 2 * cornerRadius;
            } else {
                // In the wider case, 600x1000 of space with a 400x300 image gives a height of
                // 300*600/400 = 450, so the result is 608x458.
                resultHeight = 2 * cornerRadius + drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
                resultWidth = width + 2 * cornerRadius;
            }

            // This replaces the dimensions super.onMeasure set.
            setMeasuredDimension(resultWidth, resultHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The masks are drawn after the image so they cover its corners, inset by cornerRadius to
        // match the measured margin.
        super.onDraw(canvas);

        canvas.drawBitmap(cornerTopLeft, cornerRadius, cornerRadius, null);
        canvas.drawBitmap(cornerTopRight, getWidth() - 2 * cornerRadius, cornerRadius, null);
        canvas.drawBitmap(cornerBottomLeft, cornerRadius, getHeight() - 2 * cornerRadius, null);
        canvas.drawBitmap(cornerBottomRight, getWidth() - 2 * cornerRadius, getHeight() - 2 * cornerRadius, null);
    }
}
