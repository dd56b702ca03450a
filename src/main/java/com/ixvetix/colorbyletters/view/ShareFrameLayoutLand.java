/*
 * Sizes a frame to the aspect ratio of the bitmap shown by its img descendant. It fits that ratio
 * inside the space it is offered, less a cornerRadius margin on each side, then forces every child
 * to that size. After the children are drawn, it paints white corner masks over the whole layout.
 * The masks are built once in the constructor, each a white square of side cornerRadius with a
 * transparent quarter disc cleared from its inner corner.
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
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvetix.colorbyletters.R;

public class ShareFrameLayoutLand extends FrameLayout {

    private Bitmap cornerTopLeft;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomRight;

    private int cornerRadius;

    public ShareFrameLayoutLand(Context context) {
        this(context, null);
    }

    public ShareFrameLayoutLand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareFrameLayoutLand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCorners();
    }

    private void initCorners() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes the circles below erase the white fill rather than draw on it.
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

        // If img is missing or does not hold a BitmapDrawable, the size from super.onMeasure
        // stands and the children are not resized.
        ImageView img = findViewById(R.id.img);
        if (img != null && img.getDrawable() != null && img.getDrawable() instanceof BitmapDrawable) {
            // The space offered loses cornerRadius on each side before the image ratio is fitted.
            int width = MeasureSpec.getSize(widthMeasureSpec) - 2 * cornerRadius;
            int height = MeasureSpec.getSize(heightMeasureSpec) - 2 * cornerRadius;

            int resultWidth;
            int resultHeight;

            BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
            // Cross-multiplying compares the two aspect ratios without floating point. For
            // 1000x600 of space and a 400x300 image, 300*1000 > 400*600, so the height fills and
            // the width becomes 400*600/300 = 800; with radius 4 the result is 808x608.
            if (drawable.getIntrinsicHeight() * width > drawable.getIntrinsicWidth() * height) {
                resultWidth = 2 * cornerRadius + drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight();
                resultHeight = height + 2 * cornerRadius;
            } else {
                // When the image is relatively wider, the width fills instead; 600x1000 of space
                // with a 400x300 image gives a height of 300*600/400 = 450, so the result is
                // 608x458 with radius 4.
                resultHeight = 2 * cornerRadius + drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
                resultWidth = width + 2 * cornerRadius;
            }

            // Each child's LayoutParams get the new size, and the children are measured again
            // with it on this pass.
            setMeasuredDimension(resultWidth, resultHeight);
            for (int i = 0; i < getChildCount(); i++) {
                // The new size is written into each child's LayoutParams, where it stays for later
                // passes.
                getChildAt(i).getLayoutParams().width = resultWidth;
                getChildAt(i).getLayoutParams().height = resultHeight;
            }
            // measureChildren combines the original specs with these fixed LayoutParams sizes, so
            // each child is measured at resultWidth by resultHeight.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The masks are drawn after the children, so they cover the image's corners; unlike
        // onDraw, this runs for a layout with no background too.
        super.dispatchDraw(canvas);

        // The masks are inset by cornerRadius from each edge of the layout, matching the margin
        // added around the image in onMeasure.
        canvas.drawBitmap(cornerTopLeft, cornerRadius, cornerRadius, null);
        canvas.drawBitmap(cornerTopRight, getWidth() - 2 * cornerRadius, cornerRadius, null);
        canvas.drawBitmap(cornerBottomLeft, cornerRadius, getHeight() - 2 * cornerRadius, null);
        canvas.drawBitmap(cornerBottomRight, getWidth() - 2 * cornerRadius, getHeight() - 2 * cornerRadius, null);
    }
}
