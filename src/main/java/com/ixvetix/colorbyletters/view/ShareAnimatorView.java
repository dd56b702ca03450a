/*
 * Replays a pixel picture cell by cell into an offscreen bitmap and shows that bitmap scaled to
 * fill the view. onMeasure builds the offscreen canvas only after setPixelBitmap has supplied the
 * picture, and startAnimation needs that canvas and a list from setOrderList. startAnimation
 * clears the canvas and starts a worker thread that calls drawCell for each index in the order
 * list. Meanwhile onDraw on the UI thread keeps redrawing the growing bitmap until the shared
 * animating flag drops. Each cell is the tile texture tinted to that pixel's colour, and each
 * tinted tile is cached per colour.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.util.Base64DesUtil;
import com.ixvetix.colorbyletters.util.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAnimatorView extends View {

    private Bitmap shareBitmap;
    private Canvas shareCanvas;

    private Bitmap tileBitmap;
    private Bitmap pixelBitmap;

    /**
     * Each entry is a flat pixel index, row * pixelWidth + col; with pixelWidth 20, index 47 is
     * row 2, column 7.
     */
    private List<Integer> orderList;
    /**
     * Keyed by the ARGB colour int from pixelBitmap; only drawCell fills it, and it runs on the
     * worker thread during a replay.
     */
    private Map<Integer, Bitmap> tintCache;

    /**
     * srcRect always covers the whole offscreen bitmap and dstRect the whole view, so the replay
     * is scaled to the view's size.
     */
    private Rect srcRect;
    private Rect dstRect;
    private Rect tileSrcRect;
    private Rect cellRect;

    /**
     * Side length of one cell in offscreen-bitmap pixels, set in onMeasure.
     */
    private int cellSize;
    private int canvasWidth;
    private int canvasHeight;

    private int pixelHeight;
    private int pixelWidth;

    /**
     * Volatile because the worker thread writes it and onDraw on the UI thread reads it.
     */
    private volatile boolean animating;

    public ShareAnimatorView(Context context) {
        this(context, null);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAnimatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The tile is the stitch texture that the colouring screen tints for a filled cell.
     */
    private void init() {
        tintCache = new HashMap<>();
        cellRect = new Rect();
        // The raw pattern resource goes through Base64DesUtil.decrypt, and the returned bytes are
        // decoded into the untinted tile; tileSrcRect covers the whole tile, so each cell receives
        // all of it.
        byte[] data = Base64DesUtil.decrypt(getResources().openRawResource(R.raw.pattern));
        tileBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        tileSrcRect = new Rect(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());
    }

    /**
     * Each pixel becomes one cell; this must be called before measurement, or onMeasure builds no
     * canvas.
     */
    public void setPixelBitmap(Bitmap pixelBitmap) {
        this.pixelBitmap = pixelBitmap;
        pixelHeight = pixelBitmap.getHeight();
        pixelWidth = pixelBitmap.getWidth();
    }

    public void setOrderList(List<Integer> orderList) {
        this.orderList = orderList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (w > 0 && h > 0 && pixelBitmap != null) {

            // Integer division plus one makes the grid at least as large as the view on each axis,
            // and the larger of the two values is taken; e.g. view 1080x1500 with a 40x50 picture
            // gives max(28, 31) = 31, so the canvas is 1240x1550.
            cellSize = Math.max(w / pixelBitmap.getWidth() + 1, h / pixelBitmap.getHeight() + 1);

            canvasWidth = cellSize * pixelBitmap.getWidth();
            canvasHeight = cellSize * pixelBitmap.getHeight();

            // The bitmap and canvas are rebuilt only when the size changes; the destination
            // follows every new view size.
            if (shareBitmap == null || shareBitmap.getWidth() != canvasWidth
                    || shareBitmap.getHeight() != canvasHeight) {
                shareBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                shareCanvas = new Canvas(shareBitmap);

                srcRect = new Rect(0, 0, canvasWidth, canvasHeight);
            }
            // Because dstRect equals the view size, drawBitmap scales the whole canvas down onto
            // the view.
            dstRect = new Rect(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shareBitmap != null) {
            canvas.drawBitmap(shareBitmap, srcRect, dstRect, null);
            // While a worker thread is filling shareBitmap, each frame requests the next, so
            // progress appears as it grows; the thread asks for a last frame when it ends.
            if (animating) {
                invalidate();
            }
        }
    }

    /**
     * row and col are picture coordinates; getPixel takes x then y, so col comes first. The local
     * tileBitmap shadows the field, and this.tileBitmap stays the untinted source for
     * BitmapUtil.tintColor.
     */
    public void drawCell(int row, int col) {

        int color = pixelBitmap.getPixel(col, row);

        Bitmap tileBitmap = tintCache.get(color);
        if (tileBitmap == null) {
            tileBitmap = BitmapUtil.tintColor(this.tileBitmap, color);
            tintCache.put(color, tileBitmap);
        }

        // With cellSize 31 and column 7, the cell starts at x 217 and spans to 248.
        int realCellLeft = col * cellSize;
        int realCellTop = row * cellSize;

        cellRect.set(realCellLeft, realCellTop,
                realCellLeft + cellSize, realCellTop + cellSize);

        shareCanvas.drawBitmap(tileBitmap, tileSrcRect, cellRect, null);
    }

    public void startAnimation() {
        // A run still drawing is left to finish rather than cleared under its thread.
        if (orderList != null && !animating) {
            animating = true;
            // CLEAR resets every pixel from an earlier run to transparent, so the replay starts
            // from an empty picture.
            shareCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();

            // The flag is already set, so the invalidate above starts the self-repeating onDraw
            // loop before the thread paints.
            new Thread(new AnimationRunnable()).start();
        }
    }

    class AnimationRunnable implements Runnable {

        @Override
        public void run() {
            for (int idx = 0; idx < orderList.size(); idx++) {
                int index = orderList.get(idx);
                int row = index / pixelWidth;
                int col = index % pixelWidth;

                drawCell(row, col);

                // Sleeping 1 ms on every tenth cell (idx 0, 10, 20, ...) spreads the painting over
                // time; a 2000-cell picture pauses 200 times.
                if (idx % 10 == 0) {
                    SystemClock.sleep(1);
                }
            }

            // Clearing the flag stops onDraw from requesting more frames; postInvalidate is used
            // because this runs off the UI thread.
            animating = false;
            postInvalidate();
        }
    }
}
