package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetix.colorbyletters.util.ImageLoader;

/**
 * Thumbnail of a work: the pixel grid, or the source picture when there is none, fitted and
 * centred. Once the player has saved progress, that picture is drawn faded and the fill bitmap over
 * it in the same rectangle; a finished fill covers every cell. Bitmaps are scaled without
 * filtering, so every cell stays a sharp block. A grey area stands for a picture whose file is
 * not there yet.
 */
public class WorkImageView extends View {
    private static final int PLACEHOLDER_COLOR = 0xFFE0E0E0;

    private String srcPath;
    private String pixelsPath;
    private String fillPath;
    private int fillWidth;
    private int fillHeight;
    private Paint paint;
    private RectF dstRect;

    public WorkImageView(Context context) {
        this(context, null);
    }

    public WorkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setFilterBitmap(false);
        dstRect = new RectF();
    }

    public void setSrcBitmap(String path) {
        srcPath = path;
        invalidate();
    }

    public void setPixelsBitmap(String path) {
        pixelsPath = path;
        invalidate();
    }

    /**
     * width and height are the size the thumbnail is shown at; the file is decoded no larger than
     * needed for it.
     */
    public void setFillBitmap(String path, int width, int height) {
        fillPath = path;
        fillWidth = width;
        fillHeight = height;
        invalidate();
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        Bitmap picture = imageLoader.getBitmap(pixelsPath, 0, 0);
        if (picture == null) {
            picture = imageLoader.getBitmap(srcPath, getWidth(), getHeight());
        }
        Bitmap bitmap = imageLoader.getBitmap(fillPath, fillWidth, fillHeight);
        if (bitmap == null) {
            bitmap = picture;
        }
        if (bitmap == null) {
            canvas.drawColor(PLACEHOLDER_COLOR);
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        dstRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        if (picture != null && bitmap != picture) {
            // Saved progress: the picture shows at about a third of its strength under the fill.
            paint.setAlpha(96);
            canvas.drawBitmap(picture, null, dstRect, paint);
            paint.setAlpha(255);
        }
        canvas.drawBitmap(bitmap, null, dstRect, paint);
    }
}
