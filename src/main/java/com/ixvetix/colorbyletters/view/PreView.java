/*
 * Shows a small thumbnail of the picture being coloured. The full pixel picture is drawn faintly
 * underneath, a cover bitmap with one pixel per grid cell holds the coloured cells on top, and a
 * red frame marks the range passed to onMove. Callers set it up with one of the two init methods,
 * then change single cells with fill or clear or the whole cover with updateCover. Every change
 * redraws through a Handler message. The view also shows, hides and fades its parent, so it must
 * sit inside a parent View.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.bean.OnePiece;
import com.ixvetix.colorbyletters.listener.PreViewListener;

import java.util.Map;

// 图纸预览
public class PreView extends View implements PreViewListener{

    private static String TAG = "PreView";

    /**
     * True until the first onMove, and again after hide; it records whether the parent should be
     * hidden.
     */
    private boolean hide = true;

    /**
     * Last alpha given to the parent, kept so setAlpha runs only when the value changes.
     */
    private float alpha;

    /**
     * One pixel per cell, col wide and row tall; while it is null, onDraw and onMove do nothing.
     */
    private Bitmap coverBmp;
    private Bitmap srcBmp;
    private Canvas coverCanvas;

    private int previewSize;
    /**
     * Preview pixels per grid cell; left and top centre the grid inside the square preview.
     */
    private float scale;
    private float left;
    private float top;

    private Paint coverPaint;
    private Paint srcPaint;
    private Paint framePaint;

    private Rect srcRect;
    private RectF dstRect;
    private RectF frameRect;

    private boolean portrait;

    public PreView(Context context) {
        this(context, null);
    }

    public PreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        previewSize = getResources().getDimensionPixelSize(R.dimen.preview_size);

        coverPaint = new Paint();
        coverPaint.setStyle(Paint.Style.FILL);// 实心
        coverPaint.setStrokeJoin(Paint.Join.ROUND);// 线段衔接处理
        coverPaint.setStrokeCap(Paint.Cap.ROUND);// 线段末端处理
        // Without filtering, each cell scales up as a sharp square instead of blurring into its
        // neighbours.
        coverPaint.setFilterBitmap(false);        // 禁止位图过滤

        srcPaint = new Paint();
        srcPaint.setStyle(Paint.Style.FILL);// 实心
        srcPaint.setStrokeJoin(Paint.Join.ROUND);// 线段衔接处理
        srcPaint.setStrokeCap(Paint.Cap.ROUND);// 线段末端处理
        srcPaint.setFilterBitmap(false);        // 禁止位图过滤
        // An alpha of 35 out of 255 keeps the underlying picture faint beneath the cover.
        srcPaint.setAlpha(35);

        srcRect = new Rect();
        dstRect = new RectF();

        framePaint = new Paint();
        framePaint.setColor(Color.RED);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_2dp));
        framePaint.setStrokeCap(Paint.Cap.ROUND);
        framePaint.setStrokeJoin(Paint.Join.ROUND);

        frameRect = new RectF();
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (coverBmp != null) {
            // Both bitmaps use the same source rectangle, so only the top-left col by row pixels
            // of srcBmp are used, stretched to the cover's destination.
            canvas.drawBitmap(srcBmp, srcRect, dstRect, srcPaint);

            canvas.drawBitmap(coverBmp, srcRect, dstRect, coverPaint);
            // 绘制标记方框
            canvas.drawRect(frameRect, framePaint);
        }
    }

    // 初始化图案
    @Override
    public void init(char[][] originChars, boolean[][] originSelects,
                     boolean[][] coverSelects, char[][] coverChars,
                     Map<Character, OnePiece> onePieceMap, Bitmap pixelBmp) {
        srcBmp = pixelBmp;
        int row = originChars.length;
        int col = originChars[0].length;

        // The longer grid side fills the preview. Example: 40 rows, 60 cols and a size of 300 give
        // a scale of 5, left 0 and top 50, so the destination runs from (0,50) to (300,250).
        scale = (float) previewSize / Math.max(row, col);

        left = (previewSize - col * scale) / 2.0F;
        top = (previewSize - row * scale) / 2.0F;

        // Cells not in originSelects stay 0, which is transparent in ARGB_8888. Where coverSelects
        // is set, the cover letter's colour replaces the original letter's colour.
        int[] pixels = new int[col * row];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                if (originSelects[i][j]) {
                    if (coverSelects[i][j]) {
                        pixels[i * col + j] = onePieceMap.get(coverChars[i][j]).getColor();
                    } else {
                        pixels[i * col + j] = onePieceMap.get(originChars[i][j]).getColor();
                    }
                }
            }
        }

        coverBmp = Bitmap.createBitmap(col, row, Bitmap.Config.ARGB_8888);

        // A stride of col matches the row-major index i * col + j used above.
        coverBmp.setPixels(pixels, 0, col, 0, 0, col, row);
        // Only fill and clear draw through this canvas, and only when setPixel throws.
        coverCanvas = new Canvas(coverBmp);

        srcRect.set(0, 0, col, row);
        dstRect.set(left, top, previewSize - left, previewSize - top);

        // Posting to the handler, which is bound to the looper of the thread that built the view,
        // makes invalidate run on that thread whoever calls init.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void updateCover(char[][] originChars, boolean[][] originSelects, boolean[][] coverSelects,
                         char[][] coverChars, Map<Character, OnePiece> onePieceMap) {
        int row = originChars.length;
        int col = originChars[0].length;
        int[] pixels = new int[col * row];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                if (originSelects[i][j]) {
                    if (coverSelects[i][j]) {
                        pixels[i * col + j] = onePieceMap.get(coverChars[i][j]).getColor();
                    } else {
                        pixels[i * col + j] = onePieceMap.get(originChars[i][j]).getColor();
                    }
                }
            }
        }

        // Rewrites every cell, so cells that are no longer selected become transparent again.
        coverBmp.setPixels(pixels, 0, col, 0, 0, col, row);

        handler.sendEmptyMessage(0);
    }

    /**
     * Starts with a fully transparent cover that fill and clear then build up cell by cell.
     */
    @Override
    public void init(int row, int col, Bitmap pixelBmp) {
        srcBmp = pixelBmp;
        scale = (float) previewSize / Math.max(row, col);

        left = (previewSize - col * scale) / 2.0F;
        top = (previewSize - row * scale) / 2.0F;


        coverBmp = Bitmap.createBitmap(col, row, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(coverBmp);

        srcRect.set(0, 0, col, row);
        dstRect.set(left, top, previewSize - left, previewSize - top);

        handler.sendEmptyMessage(0);
    }

    /**
     * 填充一个像素
     *
     * @param row
     * @param col
     * @param color
     * @param invalidate 是否需要刷新View，false不需要刷新，true刷新
     */
    @Override
    public void fill(int row, int col,  int color, boolean invalidate){
        try {
            // setPixel takes x then y, so col comes first; if it throws, the cell is drawn as a
            // point instead.
            coverBmp.setPixel(col, row, color);
        } catch (Exception e) {
            coverPaint.setColor(color);
            coverCanvas.drawPoint(col, row, coverPaint);
        }

        // Passing false lets a caller change many cells and redraw once with refresh.
        if (invalidate) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void clear(int row, int col, boolean invalidate){
        try {
            coverBmp.setPixel(col, row, Color.TRANSPARENT);
        } catch (Exception e) {

            // CLEAR erases the point to transparent; the mode is reset right after so later
            // fallback fills draw normally.
            coverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            coverCanvas.drawPoint(col, row, coverPaint);

            coverPaint.setXfermode(null);
        }
        if (invalidate) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void refresh(){
        handler.sendEmptyMessage(0);

    }

    @Override
    public void onMove(int startRow, int startCol, int endRow, int endCol) {
        if (coverBmp != null) {
            View parent = (View) getParent();
            if (hide) {
                hide = false;
                // The hide flag clears even when the view is disabled, so a later setEnabled(true)
                // shows the parent.
                if (isEnabled()) {
                    parent.setVisibility(VISIBLE);
                }
            }

            // 边框渐变
            int remainRow = coverBmp.getWidth() + coverBmp.getHeight() - endRow - endCol - 2;
            float alpha = 1.0f;
            if (remainRow <= 10) {
                alpha = remainRow * 0.07f + 0.3f;
            }
            // The alpha field starts at 0, so the first onMove in portrait always sets the
            // parent's alpha.
            if (alpha != this.alpha && portrait) {
                parent.setAlpha(alpha);
                this.alpha = alpha;
            }

            // Adding 1 to the end cells covers the last cell completely. Example: scale 5, left 0,
            // top 50, cells (0,0) to (9,19) give (0,50) to (100,100).
            frameRect.set(left + startCol * scale, top + startRow * scale
                    , left + (endCol + 1) * scale, top + (endRow + 1) * scale);

            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void hide() {
        // The flag is set even when the parent stays visible, so the next onMove goes through the
        // show path again.
        hide = true;
        if (isEnabled() && portrait) {
            View parent = (View) getParent();
            parent.setVisibility(INVISIBLE);
        }
    }

    private Handler handler = new RedrawHandler();

    class RedrawHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            PreView.this.invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        View parent = (View) getParent();
        // The parent is visible only while the view is enabled and not hidden by hide.
        parent.setVisibility(enabled && !hide ? VISIBLE : INVISIBLE);
    }

}
