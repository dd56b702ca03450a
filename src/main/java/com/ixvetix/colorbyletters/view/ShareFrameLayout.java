/*
 * Draws a child with id img inside a frame and then paints four small white masks over that
 * child's corners, so the image looks rounded. The masks are built once in the constructor and
 * reused on every draw. Each mask is a white square of side cornerRadius with a transparent
 * quarter disc cut from it, leaving white only outside the arc.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvetix.colorbyletters.R;

public class ShareFrameLayout extends FrameLayout {

    private Bitmap cornerTopLeft;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomRight;

    private int cornerRadius;

    public ShareFrameLayout(Context context) {
        this(context, null);
    }

    public ShareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCorners();
    }

    private void initCorners() {
        // Both the mask size and the radius of the cut arc come from this one pixel size.
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // With CLEAR, drawCircle erases to transparent instead of painting, which cuts the rounded
        // hole out of the white fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cornerTopLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerTopRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);

        Canvas canvasTopLeft = new Canvas(cornerTopLeft);
        canvasTopLeft.drawColor(Color.WHITE);
        // For the top-left mask the circle is centred on the square's bottom-right point, so white
        // stays only in the outer top-left region; the other three masks centre on their own inner
        // corner.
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
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        boolean result = super.drawChild(canvas, child, drawingTime);

        // Only the img child gets the masks, drawn after super.drawChild so they lie on top. They
        // are inset by cornerRadius from each edge: with width 300 and radius 4, the top-right
        // mask sits at x 292 to 296.
        if (child.getId() == R.id.img) {
            canvas.drawBitmap(cornerTopLeft, cornerRadius, cornerRadius, null);
            canvas.drawBitmap(cornerTopRight, getWidth() - 2 * cornerRadius, cornerRadius, null);
            canvas.drawBitmap(cornerBottomLeft, cornerRadius, getHeight() - 2 * cornerRadius, null);
            canvas.drawBitmap(cornerBottomRight, getWidth() - 2 * cornerRadius, getHeight() - 2 * cornerRadius, null);
        }

        // Returning super's result keeps the child's invalidation behaviour unchanged.
        return result;
    }
}
