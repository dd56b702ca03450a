/*
 * An image view that draws its content normally and then paints four white corner masks on top, so
 * the image looks rounded. The masks are built once in the constructor and reused on every draw.
 * Each mask is a white square of side cornerRadius from which a quarter disc of the same radius
 * has been cleared to transparent.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixvetix.colorbyletters.R;

public class ShareImageView extends AppCompatImageView {

    private Bitmap cornerTopLeft;
    private Bitmap cornerBottomLeft;
    private Bitmap cornerTopRight;
    private Bitmap cornerBottomRight;

    private int cornerRadius;

    public ShareImageView(Context context) {
        this(context, null);
    }

    public ShareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareImageView(Context context, AttributeSet attrs, int defStyle) {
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
        // With CLEAR, drawCircle erases to transparent, which cuts the curve out of each white
        // square.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cornerTopLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerTopRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomLeft = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);
        cornerBottomRight = Bitmap.createBitmap(cornerRadius, cornerRadius, Bitmap.Config.ARGB_8888);

        Canvas canvasTopLeft = new Canvas(cornerTopLeft);
        canvasTopLeft.drawColor(Color.WHITE);
        // The circle is centred on the square's inner corner, the bottom-right for this top-left
        // mask, so white remains only outside the arc.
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
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the masks cover its corners.
        super.onDraw(canvas);

        canvas.drawBitmap(cornerTopLeft, cornerRadius, cornerRadius, null);
        // Masks are inset by cornerRadius from each edge; with width 200 and radius 4, this mask
        // spans x 192 to 196.
        canvas.drawBitmap(cornerTopRight, getWidth() - 2 * cornerRadius, cornerRadius, null);
        canvas.drawBitmap(cornerBottomLeft, cornerRadius, getHeight() - 2 * cornerRadius, null);
        canvas.drawBitmap(cornerBottomRight, getWidth() - 2 * cornerRadius, getHeight() - 2 * cornerRadius, null);
    }
}
