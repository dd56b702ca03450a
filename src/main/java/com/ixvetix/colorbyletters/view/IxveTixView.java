/*
 * Shows a grid in which each pixel of a source bitmap becomes a cell labelled with the letter of
 * its palette index, and lets the user fill cells by touch, with undo and redo, pinch and
 * double-tap zoom, and an animated switch between a fitted preview and a zoomed grid. Cell state
 * lives in the parallel arrays pieces, fills, errors and errorPieces, which fill and cut keep in
 * step with remainNum, errorNum and each OnePiece's count. Touch, undo and redo also mirror each
 * change to PreViewListener and to coverBmp. Zoomed states draw the grid into the view-sized
 * editBmp at offsetX, offsetY and charCellSize, while state 0 shows previewBmp, built from the
 * dimmed source with coverBmp on top. Data must be loaded through initFromBmp or initFrom, with
 * both listeners set, before touch or zoom calls; layout then runs in onMeasure or, if the view is
 * already measured, through a queued RefreshHandler message.
 */
package com.ixvetix.colorbyletters.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.bean.IxveTix;
import com.ixvetix.colorbyletters.bean.OnePiece;
import com.ixvetix.colorbyletters.bean.RedoUndoOpt;
import com.ixvetix.colorbyletters.listener.PreViewListener;
import com.ixvetix.colorbyletters.util.Base64DesUtil;
import com.ixvetix.colorbyletters.util.BitmapUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * state is -1 before the first layout with a source, 0 for the fitted preview, 1 for the normal
 * cell size and 2 for the large cell size; touch, zoom and layout code move between these values.
 */
public class IxveTixView extends View {

    /**
     * Label for each palette index: 0 is 'A', 25 is 'Z', and 26 to 31 are the digits 1 to 6. The
     * 32 entries match the 32-colour limit in initFromBmp, and drawChar passes a cell's index
     * straight in as the array offset.
     */
    public static final char[] CHARS = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', '1', '2', '3', '4', '5', '6'};

    private IxveTixListener ixveTixListener;
    private PreViewListener preViewListener;
    private int viewWidth, viewHeight;
    /**
     * cellBlankBmp fixes the source size of every cell image through cellBlankRect. editBmp is the
     * view-sized grid buffer. previewBmp holds either the fitted preview or the second buffer that
     * drawViewport swaps in during pans. coverBmp is the small-scale image of the filled cells.
     */
    private Bitmap cellBlankBmp, editBmp, previewBmp, blankOutlineBmp, pattern, coverBmp, srcBmp,
            warningBmp;
    private Canvas editCanvas, previewCanvas, coverCanvas;
    private Rect bmpSrcRect, cellBlankRect, previewSrcRect, editSrcRect, charDrawRect;
    private RectF bmpDrawRect, editDstRect, previewDstRect;
    private Paint highlightPaint, charPaint, currentCharPaint, clearPaint, dimPaint,
            coverClearPaint, cellBlankPaint, editBmpPaint, previewBmpPaint;
    /**
     * Text anchor inside a cell, recomputed by drawViewport for the current cell size and reused
     * by every drawChar call.
     */
    float charX, charY;

    /**
     * Starts above 31, which the touch handlers treat as erase mode until initFromBmp sets it to 0
     * or onSelect picks a letter.
     */
    private char charPos = (char) 256;
    private boolean noneCharSelected;
    /**
     * When set, a fill is accepted only on a cell whose piece equals the selected index.
     */
    private boolean protectMode;
    /**
     * Indexed [row][column]. A cell is marked filled whether its colour is right or wrong; errors
     * marks the wrong ones, and errorPieces records the index that was used.
     */
    private boolean[][] fills;
    /**
     * Marks cells whose piece equals charPos, kept by onSelect and rebuildAfterLoad so that
     * drawChar can highlight them.
     */
    private boolean[][] isCurrentChars;
    private char[][] pieces;
    /**
     * Maps a palette index to its colour, its pattern bitmap and its count of cells not yet filled
     * correctly.
     */
    private Map<Character, OnePiece> charMapOnePiece;
    /**
     * Operations of the gesture in progress, committed as one undo step on ACTION_UP.
     */
    private Set<RedoUndoOpt> tmpOptSet;
    private boolean isSaved = true;

    private int state = -1;
    /**
     * preX, preY, preRow and preColumn hold the last touch point and cell for move. preCenter and
     * preOffset hold the baseline that a two-finger pan is measured from.
     */
    private float preX, preY, bmpLeftInView, bmpTopInView, preCenterX, preCenterY;
    /**
     * preErrorNum and preRemainNum are the counts at the last autosave in updateChanged.
     */
    private int preRow, preColumn, preCharCellSize, preOffsetX, preOffsetY, preErrorNum,
            preRemainNum;
    /**
     * visible* is the inclusive cell range last drawn into editBmp, and lastOffset* are the
     * offsets it was drawn at; drawViewport uses both to redraw only the newly exposed strips.
     */
    private int largeCharCellSize, normalCharCellSize, charCellSize, offsetX, offsetY,
            visibleLeftCol, visibleRightCol, visibleTopRow, visibleBottomRow, lastOffsetX,
            lastOffsetY, animCellSize;
    /**
     * Finger spread at the pinch baseline; 0 means the next two-finger event records a new
     * baseline.
     */
    private double distance;

    /**
     * Holds at most 10 gestures, the oldest at the head; undo takes from the tail and redo appends
     * to it.
     */
    private ArrayDeque<Set<RedoUndoOpt>> undoList;
    private Stack<Set<RedoUndoOpt>> redoStack;
    /**
     * Cell indices, row * bmpWidth + column, in the order the cells were filled correctly.
     */
    private ArrayList<Integer> orderList;
    private boolean[][] errors;
    private char[][] errorPieces;
    private int errorNum, remainNum;
    /**
     * True from ACTION_DOWN until release, or until a second finger turns the gesture into a
     * pinch.
     */
    private boolean touchHeld;

    private ValueAnimator valueAnimator;
    private boolean isAnim;
    private int bmpHeight, bmpWidth;
    /**
     * Preview pixels per source pixel, so one source pixel, which is one cell, spans scale pixels
     * in the fitted preview.
     */
    private float scale;

    /**
     * Loads the cell images and builds the paints. The pattern resource is decrypted by
     * Base64DesUtil, decoded and scaled to the blank cell's size, so each piece bitmap made from
     * it shares cellBlankRect as its source rectangle.
     */
    private void init() {
        cellBlankBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank);
        blankOutlineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank_outline);
        cellBlankRect = new Rect(0, 0, cellBlankBmp.getWidth(), cellBlankBmp.getHeight());
        byte[] data = Base64DesUtil.decrypt(getResources().openRawResource(R.raw.pattern));
        Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length);
        pattern = Bitmap.createScaledBitmap(temp, cellBlankBmp.getWidth(),
                cellBlankBmp.getHeight(), true);
        warningBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank_warning);

        // The large cell is the blank bitmap's own width and the normal cell three fifths of it,
        // using integer division; a width of 100 gives 60.
        largeCharCellSize = cellBlankBmp.getWidth();
        normalCharCellSize = cellBlankBmp.getWidth() * 3 / 5;
        charCellSize = normalCharCellSize;
        charDrawRect = new Rect();
        highlightPaint = new Paint();
        // An alpha of 35 out of 255 keeps the highlight, and the dimmed source in dimPaint, faint.
        highlightPaint.setAlpha(35);
        charPaint = new Paint();
        currentCharPaint = new Paint();
        clearPaint = new Paint();
        dimPaint = new Paint();
        dimPaint.setAlpha(35);

        charPaint.setTextAlign(Paint.Align.CENTER);
        currentCharPaint.setTextAlign(Paint.Align.CENTER);
        charPaint.setColor(0xFF6C5E33);
        currentCharPaint.setColor(0xFF000000);
        charPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        currentCharPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        charPaint.setAntiAlias(true);
        currentCharPaint.setAntiAlias(true);

        cellBlankPaint = new Paint();
        cellBlankPaint.setStrokeJoin(Paint.Join.ROUND);
        cellBlankPaint.setStrokeCap(Paint.Cap.ROUND);
        cellBlankPaint.setAntiAlias(true);

        // CLEAR mode erases whatever lies under a drawn shape, which is used to blank buffers.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Ten is the step limit that ACTION_UP enforces.
        undoList = new ArrayDeque<>(10);
        redoStack = new Stack<>();
        tmpOptSet = new HashSet<>();
        editSrcRect = new Rect();
        previewSrcRect = new Rect();
        editDstRect = new RectF();
        previewDstRect = new RectF();
        editBmpPaint = new Paint();
        previewBmpPaint = new Paint();
        editBmpPaint.setAntiAlias(true);
        previewBmpPaint.setAntiAlias(true);
    }

    public IxveTixView(Context context) {
        this(context, null);
    }

    public IxveTixView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IxveTixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reallocates editBmp only when the measured size is non-zero and has changed. If a source is
     * already loaded, it also recomputes the fitted preview rectangle and the cover.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (measuredWidth == 0 || measuredHeight == 0) {
            return;
        }
        if (measuredWidth != viewWidth || measuredHeight != viewHeight) {
            viewWidth = measuredWidth;
            viewHeight = measuredHeight;
            editBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            editCanvas = new Canvas(editBmp);
            editCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                    .FILTER_BITMAP_FLAG));
            if (srcBmp != null) {
                // The fit scale is the smaller ratio. A 1080 x 1920 view with a 54 x 80 source
                // gives 20 and 24, so scale 20, a 1080 x 1600 image and bmpTopInView (1920 - 1600)
                // / 2 = 160.
                float scaleX = (float) viewWidth / bmpWidth, scaleY = (float) viewHeight /
                        bmpHeight;
                scale = scaleX < scaleY ? scaleX : scaleY;
                bmpLeftInView = (viewWidth - bmpWidth * scale) / 2f;
                bmpTopInView = (viewHeight - bmpHeight * scale) / 2f;
                bmpDrawRect = new RectF(bmpLeftInView, bmpTopInView, bmpLeftInView + bmpWidth *
                        scale, bmpTopInView + bmpHeight * scale);
                // The first layout with a source leaves state -1 and enters the preview.
                if (state == -1) {
                    state = 0;
                    if (ixveTixListener != null) {
                        ixveTixListener.updateState(state);
                    }
                }
                if (state != 0) {
                    // After a resize, the offset is pushed right or down so the grid edge does not
                    // end inside the view, but never past the view's top left corner, at the cell
                    // size of the state.
                    charCellSize = state == 1 ? normalCharCellSize : largeCharCellSize;
                    offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
                    offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
                }
                // The cover's cell unit depends on the view size, so it is rebuilt before
                // applyState draws the preview from it.
                initCover();
                applyState();
            }
        }
    }

    /**
     * During a zoom animation both buffers are drawn through the rectangles that animZoom updates
     * each frame. Otherwise state 0 shows the preview buffer and the zoomed states show the grid
     * buffer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isAnim) {
            canvas.drawBitmap(previewBmp, previewSrcRect, previewDstRect, previewBmpPaint);
            canvas.drawBitmap(editBmp, editSrcRect, editDstRect, editBmpPaint);
        } else if (editBmp != null) {
            if (state == 0 && previewBmp != null) {
                canvas.drawBitmap(previewBmp, 0, 0, cellBlankPaint);
            } else {
                canvas.drawBitmap(editBmp, 0, 0, null);
            }
        }
    }

    /**
     * Slot 1 holds this tap's time and slot 0 the previous tap's release; ACTION_UP compares them
     * to detect a double tap.
     */
    private long tapTimes[] = new long[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a zoom animation runs, every event is consumed without effect; only the pinch
        // baseline is reset on release.
        if (isAnim) {
            if (event.getAction() == MotionEvent.
                    ACTION_UP) {
                distance = 0;
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cellChangedInTouch = false;
                touchHeld = true;
                if (state != 0) {
                    preX = event.getX();
                    preY = event.getY();
                    // Converts the touch point to a cell by dividing its distance from the grid
                    // origin by the cell size.
                    preRow = (int) (preY - offsetY) / charCellSize;
                    preColumn = (int) (preX - offsetX) / charCellSize;
                    if ((preRow < bmpHeight && preColumn < bmpWidth && preRow >= 0 &&
                            preColumn >= 0)) {
                        // With no letter selected, or in erase mode, a touch on a filled cell
                        // clears it.
                        if (noneCharSelected || charPos > 31) {
                            if (fills[preRow][preColumn]) {
                                boolean isError = errors[preRow][preColumn];
                                // The stored index is the one actually drawn, errorPieces for a
                                // wrong fill and pieces otherwise, so undo can refill the cell and
                                // restore a wrong fill as an error.
                                tmpOptSet.add(new
                                        RedoUndoOpt(preRow, preColumn, true, isError ? errorPieces[preRow][preColumn] : pieces[preRow][preColumn]));
                                cut(preRow, preColumn, true);
                                preViewListener.clear(preRow, preColumn, true);
                                clearCover(preRow, preColumn);
                                // A wrong fill never counted toward any colour, so only clearing a
                                // correct cell reopens its colour.
                                if (!isError) {
                                    unfinish(pieces[preRow][preColumn]);
                                }
                            }
                        } else if (!fills[preRow][preColumn] && (!protectMode || charPos ==
                                pieces[preRow][preColumn])) {
                            tmpOptSet.add(new RedoUndoOpt(preRow, preColumn, false, charPos));
                            fill(preRow, preColumn, true);
                            finish(charPos);
                        }
                        cellChangedInTouch = true;
                        // The break skips the tap timing, so a tap that paints a cell cannot
                        // become half of a double tap.
                        break;
                    }
                }
                // Shifts the previous tap's time into slot 0 before recording this one.
                System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                distance = 0;
                // In preview with touchHeld still true, this block is skipped so the double-tap
                // check below can run. In zoomed states touchHeld is cleared here, so that check
                // never fires.
                if (state != 0 || !touchHeld) {
                    if (touchHeld) {
                        updateChanged();
                    }
                    touchHeld = false;
                    // When the list is full, the oldest set is popped from the head, emptied and
                    // reused as the next tmpOptSet. This keeps at most 10 steps without allocating
                    // a new set.
                    if (tmpOptSet.size() > 0) {
                        Set<RedoUndoOpt> temp;
                        if (undoList.size() >= 10) {
                            temp = undoList.pop();
                            temp.clear();
                        } else {
                            temp = new HashSet<RedoUndoOpt>();
                        }
                        undoList.add(tmpOptSet);
                        tmpOptSet = temp;
                        // A new gesture makes the redo steps stale, so they are dropped.
                        if (!redoStack.isEmpty()) {
                            redoStack.clear();
                            if (ixveTixListener != null) {
                                ixveTixListener.disableRedo();
                            }
                        }
                        if (ixveTixListener != null) {
                            ixveTixListener.enableUndoBtn();
                        }
                    }
                    // The first change after a save enables the cut button and marks the work
                    // unsaved.
                    if (cellChangedInTouch) {
                        if (isSaved) {
                            ixveTixListener.enableCutBtn();
                        }
                        isSaved = false;
                        break;
                    }
                }
                // The release time takes the place of this tap's down time, so slot 0 keeps the
                // previous tap's release.
                tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                // a double tap in preview zooms in around the tapped point
                if (tapTimes[0] >= SystemClock.uptimeMillis() - 200 && touchHeld) {
                    // Puts the tapped preview point at the view centre. With scale 10, cell size
                    // 60 and a tap 100 px right of bmpLeftInView, source column 10 lies 600 px
                    // into the grid, so offsetX is viewWidth / 2 - 600 before clamping.
                    state = 1;
                    charCellSize = normalCharCellSize;
                    offsetX = (int) (editBmp.getWidth() / 2f - charCellSize / scale * (event
                            .getX() - bmpLeftInView));
                    offsetY = (int) (editBmp.getHeight() / 2f - charCellSize / scale * (event
                            .getY() - bmpTopInView));
                    offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize *
                            bmpWidth));
                    offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize *
                            bmpHeight));
                    // preAnim comes before applyState so that drawViewport starts the zoom-in
                    // animation from the normal cell size.
                    preAnim(normalCharCellSize);
                    applyState();
                    if (ixveTixListener != null) {
                        ixveTixListener.updateState(state);
                    }
                }
                touchHeld = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger paints or erases along a drag, and only while the touch is held in a
                // zoomed state.
                if (event.getPointerCount() <= 1) {
                    if (touchHeld && state != 0) {
                        move(event);
                        cellChangedInTouch = true;
                    }
                    break;
                }
                // A second finger turns the gesture into a pinch or pan. Every change this gesture
                // already made is reversed and dropped, so no undo step is recorded for it.
                cellChangedInTouch = false;
                touchHeld = false;
                RedoUndoOpt redoUndoOpt;
                for (Iterator<RedoUndoOpt> iterator = tmpOptSet.iterator(); iterator.hasNext(); ) {
                    redoUndoOpt = iterator.next();
                    if (redoUndoOpt.isCut()) {
                        fill(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false, redoUndoOpt
                                .getCharPos());
                        preViewListener.fill(redoUndoOpt.getRow(), redoUndoOpt.getColumn(),
                                charMapOnePiece.get(redoUndoOpt.getCharPos()).getColor(), false);
                        drawWool(redoUndoOpt.getRow(), redoUndoOpt.getColumn());
                        finish(redoUndoOpt.getCharPos());
                    } else {
                        cut(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false);
                        preViewListener.clear(redoUndoOpt.getRow(), redoUndoOpt.getColumn(),
                                false);
                        clearCover(redoUndoOpt.getRow(), redoUndoOpt.getColumn());
                        unfinish(redoUndoOpt.getCharPos());
                    }
                }
                tmpOptSet.clear();
                final float x = event.getX(0) - event.getX(1);
                final float y = event.getY(0) - event.getY(1);
                double dst = Math.sqrt(x * x + y * y);
                float currentCenterX = (event.getX(0) + event.getX(1)) / 2f;
                float currentCenterY = (event.getY(0) + event.getY(1)) / 2f;
                // A zero distance means there is no baseline yet; the code after this block
                // records one.
                if (distance != 0) {
                    // Zooms in one level when the spread is over a third of the view width and
                    // more than double the baseline. At width 1080 this needs over 360 px as well
                    // as twice the baseline.
                    if ((dst > editBmp.getWidth() / 3 && dst > distance * 2) && state != 2) {
                        preCharCellSize = charCellSize;
                        if (state == 0) {
                            state = 1;
                            charCellSize = normalCharCellSize;
                            preAnim(normalCharCellSize);
                            // Keeps the point under the pinch's starting centre beneath the
                            // current centre. That point lies (preCenterX - bmpLeftInView) / scale
                            // source pixels in, which is that times charCellSize grid pixels, so
                            // this equals currentCenterX minus that distance, rearranged.
                            offsetX = (int) (bmpLeftInView + currentCenterX - preCenterX -
                                    (charCellSize / scale - 1) * (preCenterX - bmpLeftInView));
                            offsetY = (int) (bmpTopInView + currentCenterY - preCenterY -
                                    (charCellSize / scale - 1) * (preCenterY - bmpTopInView));
                        } else {
                            state = 2;
                            charCellSize = largeCharCellSize;
                            // The same anchoring between two cell sizes: offsetX = currentCenterX
                            // - (charCellSize / preCharCellSize) * (preCenterX - preOffsetX).
                            offsetX = (int) (preOffsetX + currentCenterX - preCenterX -
                                    (charCellSize / (float) preCharCellSize - 1) * (preCenterX -
                                            preOffsetX));
                            offsetY = (int) (preOffsetY + currentCenterY - preCenterY -
                                    (charCellSize / (float) preCharCellSize - 1) * (preCenterY -
                                            preOffsetY));
                        }
                        offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize *
                                bmpWidth));
                        offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize *
                                bmpHeight));
                        // Resetting distance makes the next event start a new baseline, so each
                        // threshold crossing changes only one level.
                        distance = 0;
                    } else if ((distance > editBmp.getWidth() / 3 && dst < distance * 0.5) &&
                            state != 0) {
                        // Zooms out when the baseline spread was over a third of the width and has
                        // since fallen below half of it.
                        if (state == 2) {
                            state = 1;
                            charCellSize = normalCharCellSize;
                            offsetX = (int) (preOffsetX + currentCenterX - preCenterX -
                                    (charCellSize / (float) preCharCellSize - 1) * (preCenterX -
                                            preOffsetX));
                            offsetY = (int) (preOffsetY + currentCenterY - preCenterY -
                                    (charCellSize / (float) preCharCellSize - 1) * (preCenterY -
                                            preOffsetY));
                            offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize *
                                    bmpWidth));
                            offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize *
                                    bmpHeight));
                        } else {
                            // From the normal size, the return to preview animates with the cell
                            // size being left.
                            preAnim(normalCharCellSize);
                            state = 0;
                        }
                        distance = 0;
                    } else if (state != 0) {
                        // A two-finger pan: the offset is the baseline offset plus the centre's
                        // travel since the baseline. The break below leaves preOffset and
                        // preCenter unchanged, so every event is measured from the same baseline.
                        final int minOffsetX = viewWidth - bmpWidth * charCellSize;
                        final int minOffsetY = viewHeight - bmpHeight * charCellSize;
                        offsetX = (int) (preOffsetX + currentCenterX - preCenterX);
                        offsetY = (int) (preOffsetY + currentCenterY - preCenterY);
                        // At a grid edge, or when the grid is narrower than the view, the offset
                        // is pinned and the baseline moves to the current centre, so reversing
                        // direction moves the grid at once.
                        if (offsetX > 0 || minOffsetX > 0) {
                            offsetX = 0;
                            preOffsetX = 0;
                            preCenterX = currentCenterX;
                        } else if (offsetX < minOffsetX) {
                            offsetX = minOffsetX;
                            preOffsetX = minOffsetX;
                            preCenterX = currentCenterX;
                        }
                        // Vertically the grid may be dragged down past the top as far as the
                        // bottom of the host's tip view, as reported by getTipViewBottom.
                        if (offsetY > 0 || minOffsetY > 0) {
                            final int tipViewBottom = ixveTixListener.getTipViewBottom();
                            if (offsetY > tipViewBottom || minOffsetY > 0) {
                                offsetY = tipViewBottom;
                                preOffsetY = tipViewBottom;
                                preCenterY = currentCenterY;
                            }
                        } else if (offsetY < minOffsetY) {
                            offsetY = minOffsetY;
                            preOffsetY = minOffsetY;
                            preCenterY = currentCenterY;
                        }
                        onMove();
                        break;
                    }
                    // After a level change, the break skips the baseline update and leaves
                    // distance 0 for the next event; with no listener, execution falls through and
                    // records the baseline now.
                    applyState();
                    if (ixveTixListener != null) {
                        ixveTixListener.updateState(state);
                        break;
                    }
                }
                // Records the baseline that later events measure spread, centre travel and offset
                // from.
                distance = dst;
                preCenterX = currentCenterX;
                preCenterY = currentCenterY;
                preCharCellSize = charCellSize;
                preOffsetX = offsetX;
                preOffsetY = offsetY;
                break;
        }
        return true;
    }

    /**
     * Set when a single-finger touch lands on a grid cell or drags; ACTION_UP then marks the work
     * unsaved.
     */
    private boolean cellChangedInTouch = false;

    /**
     * Paints or erases along a single-finger drag, from the previous cell to the cell under the
     * finger, clamped into the grid.
     */
    private void move(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        int offsetRow = (int) (currentY - offsetY) / charCellSize;
        int currentRow = offsetRow < 0 ? 0 : (offsetRow >= bmpHeight ? bmpHeight - 1 :
                offsetRow);
        int offsetCol = (int) (currentX - offsetX) / charCellSize;
        int currentColumn = offsetCol < 0 ? 0 : (offsetCol >= bmpWidth ? bmpWidth - 1 :
                offsetCol);
        int dRow = Math.abs(currentRow - preRow), dCol = Math.abs(currentColumn - preColumn);
        int rowArr[], colArr[];
        // A move to a neighbouring cell, diagonals included, touches only the new cell; staying in
        // the same cell only updates the last point.
        if (dRow <= 1 && dCol <= 1) {
            if ((dRow + dCol) == 0) {
                preX = currentX;
                preY = currentY;
                preRow = currentRow;
                preColumn = currentColumn;
                return;
            }
            rowArr = new int[1];
            rowArr[0] = currentRow;
            colArr = new int[]{currentColumn};
            colArr[0] = currentColumn;
        } else {
            // The angle is converted to 0 to 360 degrees and mirrored, because screen y grows
            // downward, so 90 means up. Within 22.5 degrees of an axis, the skipped cells are
            // filled as a straight run: a drag from column 4 to column 8 fills columns 5 to 8 on
            // the previous row.
            double angle = Math.atan2(currentY - preY, currentX - preX) * 180.0 / Math.PI;
            angle = angle < 0 ? 360 + angle : angle;
            angle = 360 - angle;
            if (angle < 22.5 || angle > 337.5) {
                //向右
                rowArr = new int[dCol];
                colArr = new int[dCol];
                for (int i = 0; i < dCol; i++) {
                    rowArr[i] = preRow;
                    colArr[i] = preColumn + i + 1;
                }
            } else if (angle > 67.5 && angle < 112.5) {
                //向上
                rowArr = new int[dRow];
                colArr = new int[dRow];
                for (int i = 0; i < dRow; i++) {
                    rowArr[i] = preRow - i - 1;
                    colArr[i] = preColumn;
                }
            } else if (angle > 157.5 && angle < 202.5) {
                //向左
                rowArr = new int[dCol];
                colArr = new int[dCol];
                for (int i = 0; i < dCol; i++) {
                    rowArr[i] = preRow;
                    colArr[i] = preColumn - 1 - i;
                }
            } else if (angle > 247.5 && angle < 292.5) {
                //向下
                rowArr = new int[dRow];
                colArr = new int[dRow];
                for (int i = 0; i < dRow; i++) {
                    rowArr[i] = preRow + i + 1;
                    colArr[i] = preColumn;
                }
            } else {
                rowArr = new int[1];
                rowArr[0] = currentRow;
                colArr = new int[]{currentColumn};
            }
        }
        // Run cells outside the grid are skipped.
        for (int i = 0; i < rowArr.length; i++) {
            if (rowArr[i] < 0 || rowArr[i] >= bmpHeight || colArr[i] < 0 || colArr[i] >= bmpWidth) {
                continue;
            }
            if (noneCharSelected || charPos > 31) {
                if (fills[rowArr[i]][colArr[i]]) {
                    // Only a cell that was correct reopens its colour after the cut.
                    Integer needChange = errors[rowArr[i]][colArr[i]] ? null : 1;
                    tmpOptSet.add(new RedoUndoOpt(rowArr[i], colArr[i], true, errors[rowArr
                            [i]][colArr[i]] ? errorPieces[rowArr[i]][colArr[i]] : pieces[rowArr[i]][colArr[i]]));
                    cut(rowArr[i], colArr[i], false);
                    preViewListener.clear(rowArr[i], colArr[i], false);
                    clearCover(rowArr[i], colArr[i]);
                    if (needChange != null) {
                        unfinish(pieces[rowArr[i]][colArr[i]]);
                    }
                }
                continue;
            }
            if (fills[rowArr[i]][colArr[i]]) {
                continue;
            }
            // A filled cell is left as is; otherwise protect mode limits fills to cells of the
            // selected index.
            if (!protectMode || charPos == pieces[rowArr[i]][colArr[i]]) {
                tmpOptSet.add(new RedoUndoOpt(rowArr[i], colArr[i], false, charPos));
                fill(rowArr[i], colArr[i], false);
            }
        }
        // A single completion check after the batch covers every cell filled in this move.
        if (!noneCharSelected) {
            finish(charPos);
        }
        preX = currentX;
        preY = currentY;
        preRow = currentRow;
        preColumn = currentColumn;
        invalidate();
        // fill and cut only draw into the buffers, so the view and preview are refreshed once
        // here.
        preViewListener.refresh();
    }

    /**
     * Builds a new puzzle from the bitmap's pixels. Each distinct colour gets the next palette
     * index in row-major scan order, so red, blue, red gives indices 0, 1, 0 and red a count of 2.
     * Returns the colours in index order, or null when more than 32 are found, in which case the
     * layout step is skipped.
     */
    public List<Integer> initFromBmp(Bitmap bmp) {
        bmpSrcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        bmpHeight = bmp.getHeight();
        bmpWidth = bmp.getWidth();
        Map<Integer, Character> colorMapPos = new HashMap<>(32);
        List<Integer> colors = new ArrayList<>(32);
        char pos = 0;
        charPos = 0;
        pieces = new char[bmpHeight][bmpWidth];
        fills = new boolean[bmpHeight][bmpWidth];
        isCurrentChars = new boolean[bmpHeight][bmpWidth];
        errors = new boolean[bmpHeight][bmpWidth];
        errorPieces = new char[bmpHeight][bmpWidth];
        if (charMapOnePiece == null) {
            charMapOnePiece = new HashMap<>();
        } else {
            charMapOnePiece.clear();
        }
        OnePiece onePiece;
        int color;
        // Every cell starts unfilled, so all of them count as remaining.
        remainNum = bmpHeight * bmpWidth;
        preRemainNum = remainNum;

        errorNum = 0;
        preErrorNum = 0;
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                color = bmp.getPixel(j, i);
                Character thisPos = colorMapPos.get(color);
                if (thisPos == null) {
                    thisPos = pos;
                    colors.add(color);
                    colorMapPos.put(color, pos);
                    onePiece = new OnePiece(pos, color, BitmapUtil.tintColor(pattern, color), 1);
                    charMapOnePiece.put(pos, onePiece);
                    pos++;
                } else {
                    onePiece = charMapOnePiece.get(thisPos);
                    onePiece.addRemainNum();
                }
                pieces[i][j] = thisPos;
            }
        }

        preViewListener.init(bmpHeight, bmpWidth, bmp);

        srcBmp = bmp;
        orderList = new ArrayList<>(4096);
        if (charMapOnePiece.size() > 32) {
            //颜色数量过多
            colors = null;
        } else {
            // Only a measured view is laid out here; otherwise onMeasure does it once the view has
            // a size, since srcBmp is already set.
            if (editBmp != null) {
                float scaleX = (float) viewWidth / bmpWidth, scaleY = (float) viewHeight /
                        bmpHeight;
                scale = scaleX < scaleY ? scaleX : scaleY;
                bmpLeftInView = (viewWidth - bmpWidth * scale) / 2f;
                bmpTopInView = (viewHeight - bmpHeight * scale) / 2f;
                bmpDrawRect = new RectF(bmpLeftInView, bmpTopInView, bmpLeftInView + bmpWidth *
                        scale, bmpTopInView + bmpHeight * scale);
                state = 0;
                initCover();
                // Applies the layout through a queued message rather than directly.
                handler.sendEmptyMessage(1);
            }
        }
        return colors;
    }

    /**
     * Restores a saved puzzle and its view state. Unlike the model overload, it keeps the current
     * orderList, which fill appends to only when it is not null.
     */
    public List<Integer> initFrom(IxveTix ixveTix) {
        this.pieces = ixveTix.getPieces();
        this.fills = ixveTix.getFills();
        this.errors = ixveTix.getErrors();
        this.errorPieces = ixveTix.getErrorPieces();
        this.bmpHeight = pieces.length;
        this.bmpWidth = pieces[0].length;
        this.charMapOnePiece = ixveTix.getMap(pattern);
        remainNum = ixveTix.getRemainNum();
        preRemainNum = remainNum;
        errorNum = ixveTix.getErrorNum();
        preErrorNum = errorNum;
        this.state = ixveTix.getState();
        this.offsetX = ixveTix.getOffsetX();
        this.offsetY = ixveTix.getOffsetY();
        this.charPos = ixveTix.getCharPos();
        return rebuildAfterLoad();
    }

    /**
     * Restores a saved puzzle from the model type, including the fill order.
     */
    public List<Integer> initFrom(com.ixvetix.colorbyletters.model.IxveTix ixveTix) {
        this.pieces = ixveTix.getPieceArr();
        this.fills = ixveTix.getFillArr();
        this.errors = ixveTix.getErrorArr();
        this.errorPieces = ixveTix.getErrorPieceArr();
        this.bmpHeight = pieces.length;
        this.bmpWidth = pieces[0].length;
        this.charMapOnePiece = ixveTix.getCharMapOnePiece(pattern);
        remainNum = ixveTix.getRemainNum();
        preRemainNum = remainNum;
        errorNum = ixveTix.getErrorNum();
        preErrorNum = errorNum;
        this.state = ixveTix.getState();
        this.offsetX = ixveTix.getOffsetX();
        this.offsetY = ixveTix.getOffsetY();
        this.charPos = ixveTix.getCharIdx();
        this.orderList = ixveTix.getOrderList();
        return rebuildAfterLoad();
    }

    /**
     * Rebuilds the derived state from the restored grids: a source bitmap with one pixel per cell
     * in its piece's colour, the palette list and the highlight flags. The palette keys must run
     * from 0 to size - 1, because colours are read by index.
     */
    private List<Integer> rebuildAfterLoad() {
        int pixels[] = new int[bmpHeight * bmpWidth];
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                pixels[i * bmpWidth + j] = charMapOnePiece.get(pieces[i][j]).getColor();
            }
        }

        srcBmp = Bitmap.createBitmap(pixels, bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        bmpSrcRect = new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight());
        List<Integer> colors = new ArrayList<>(32);
        for (char i = 0; i < charMapOnePiece.size(); i++) {
            colors.add(i, charMapOnePiece.get(i).getColor());
        }

        isCurrentChars = new boolean[bmpHeight][bmpWidth];
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if (pieces[i][j] == charPos) {
                    isCurrentChars[i][j] = true;
                }
            }
        }

        if (editBmp != null) {
            float scaleX = (float) viewWidth / bmpWidth, scaleY = (float) viewHeight / bmpHeight;
            scale = scaleX < scaleY ? scaleX : scaleY;
            bmpLeftInView = (viewWidth - bmpWidth * scale) / 2f;
            bmpTopInView = (viewHeight - bmpHeight * scale) / 2f;
            bmpDrawRect = new RectF(bmpLeftInView, bmpTopInView, bmpLeftInView + bmpWidth *
                    scale, bmpTopInView + bmpHeight * scale);
            initCover();
            // The saved offset may come from a different view size, so it is kept from exposing
            // space past the grid's end, and a grid smaller than the view stays at its corner; the
            // cell size is the restored state's.
            if (state != 0) {
                charCellSize = state == 1 ? normalCharCellSize : largeCharCellSize;
                offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
                offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
            }
            // The layout is applied through the handler, as in initFromBmp.
            handler.sendEmptyMessage(1);
        }
        // The preview is initialised after srcBmp is rebuilt, because it receives that bitmap.
        preViewListener.init(pieces, fills, errors, errorPieces, charMapOnePiece, srcBmp);
        return colors;
    }

    /**
     * Entry i is true when colour i has no cells left to fill correctly.
     */
    public boolean[] getFinishedColors() {
        boolean[] finished = new boolean[charMapOnePiece.size()];
        for (char i = 0; i < finished.length; i++) {
            finished[i] = charMapOnePiece.get(i).getRemainNum() <= 0;
        }
        return finished;
    }

    /**
     * Reverses the newest gesture, taken from the tail of undoList, and pushes it for redo. A
     * clear is undone by refilling with the stored index and a fill by clearing. Returns whether
     * more undo steps remain.
     */
    public boolean undo() {
        if (!undoList.isEmpty()) {
            isSaved = false;
            Set<RedoUndoOpt> optSet = undoList.removeLast();
            // The redo button is enabled only when the redo stack goes from empty to non-empty.
            if (redoStack.isEmpty() && ixveTixListener != null) {
                ixveTixListener.enableRedo();
            }
            redoStack.push(optSet);
            RedoUndoOpt redoUndoOpt;
            for (Iterator<RedoUndoOpt> iterator = optSet.iterator(); iterator.hasNext(); ) {
                redoUndoOpt = iterator.next();
                if (redoUndoOpt.isCut()) {
                    fill(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false, redoUndoOpt
                            .getCharPos());
                    preViewListener.fill(redoUndoOpt.getRow(), redoUndoOpt.getColumn(),
                            charMapOnePiece.get(redoUndoOpt.getCharPos()).getColor(), false);
                    drawWool(redoUndoOpt.getRow(), redoUndoOpt.getColumn());
                    finish(redoUndoOpt.getCharPos());
                } else {
                    cut(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false);
                    preViewListener.clear(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false);
                    clearCover(redoUndoOpt.getRow(), redoUndoOpt.getColumn());
                    unfinish(redoUndoOpt.getCharPos());
                }
            }
            // Counts and the remaining and mistake views are refreshed once, after the whole set.
            updateChanged();
            invalidate();
            preViewListener.refresh();
        }
        return !undoList.isEmpty();
    }

    /**
     * Reapplies the newest undone gesture in its original direction and returns it to the tail of
     * undoList. Returns whether more redo steps remain.
     */
    public boolean redo() {
        if (!redoStack.isEmpty()) {
            isSaved = false;
            Set<RedoUndoOpt> optSet = redoStack.pop();
            undoList.add(optSet);
            RedoUndoOpt redoUndoOpt;
            for (Iterator<RedoUndoOpt> iterator = optSet.iterator(); iterator.hasNext(); ) {
                redoUndoOpt = iterator.next();
                if (redoUndoOpt.isCut()) {
                    cut(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false);
                    preViewListener.clear(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false);
                    clearCover(redoUndoOpt.getRow(), redoUndoOpt.getColumn());
                    unfinish(redoUndoOpt.getCharPos());
                } else {
                    fill(redoUndoOpt.getRow(), redoUndoOpt.getColumn(), false, redoUndoOpt
                            .getCharPos());
                    preViewListener.fill(redoUndoOpt.getRow(), redoUndoOpt.getColumn(),
                            charMapOnePiece.get(redoUndoOpt.getCharPos()).getColor(), false);
                    drawWool(redoUndoOpt.getRow(), redoUndoOpt.getColumn());
                    finish(redoUndoOpt.getCharPos());
                }
            }
            updateChanged();
            invalidate();
            preViewListener.refresh();
        }
        return !redoStack.isEmpty();
    }

    /**
     * Selects palette index c and updates the highlight flags over the whole grid. A space puts
     * charPos above 31, which the touch code treats as erase. In zoomed states, visible unfilled
     * cells are redrawn as their highlight changes; in preview only the flags change.
     */
    public void onSelect(char c) {
        if (c != ' ') {
            noneCharSelected = false;
        }
        charPos = c;
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                // A previously highlighted cell is first redrawn plain; if it also matches c, it
                // is redrawn highlighted just after.
                if (state != 0 && isCurrentChars[i][j] && !fills[i][j]) {
                    isCurrentChars[i][j] = false;
                    if (i >= visibleTopRow && i <= visibleBottomRow && j >= visibleLeftCol &&
                            j <= visibleRightCol) {
                        drawChar(i, j, offsetX + charCellSize * j, offsetY + charCellSize * i,
                                charCellSize, charX, charY);
                    }
                }
                if (pieces[i][j] == c) {
                    isCurrentChars[i][j] = true;
                    if (!fills[i][j] && i >= visibleTopRow && i <= visibleBottomRow && j >=
                            visibleLeftCol && j <= visibleRightCol && state != 0) {
                        drawChar(i, j, offsetX + charCellSize * j, offsetY + charCellSize * i,
                                charCellSize, charX, charY);
                    }
                } else {
                    isCurrentChars[i][j] = false;
                }
            }
        }
        invalidate();
    }

    public char getSelectedCharPos() {
        return charPos;
    }

    /**
     * Sets erase mode, and a space matches no cell's piece, so every highlight is cleared.
     */
    public void selectNoneChar() {
        noneCharSelected = true;
        onSelect(' ');
    }

    public void setProtectMode(boolean protectMode) {
        this.protectMode = protectMode;
    }

    /**
     * Brings the display in line with state. Preview rebuilds previewBmp from the source and
     * cover, then animates out of the grid or just redraws. Zoomed states pick the cell size and
     * redraw the whole visible grid, and drawViewport starts the zoom-in animation when preAnim
     * has set isAnim.
     */
    private void applyState() {
        if (state == 0) {
            initPreviewBmp();
            preViewListener.hide();
            ixveTixListener.setPreviewMode(true);
            if (isAnim) {
                animZoom(false);
            } else {
                invalidate();
            }
        } else {
            if (state == 1) {
                charCellSize = normalCharCellSize;
            } else {
                charCellSize = largeCharCellSize;
            }
            drawViewport(false, offsetX, offsetY, charCellSize);
            ixveTixListener.setPreviewMode(false);
        }
    }

    /**
     * Redraws after a pan, reusing the previous frame so that only newly exposed cells are drawn.
     */
    private void onMove() {
        if (state == 1) {
            charCellSize = normalCharCellSize;
        } else {
            charCellSize = largeCharCellSize;
        }
        drawViewport(true, offsetX, offsetY, charCellSize);
    }

    /**
     * Builds coverBmp with a whole-pixel square per cell, one pixel larger than the fitted preview
     * cell, so it is scaled down slightly into bmpDrawRect. A 1080 x 1920 view and a 54 x 80
     * source give units 20 and 24, so a unit of 21 and a 1134 x 1680 cover. Filled cells get their
     * piece bitmap, wrong ones the used index's bitmap; empty cells stay transparent.
     */
    private void initCover() {
        int widthUnit = (int) (viewWidth / (float) bmpWidth);
        int heightUnit = (int) (viewHeight / (float) bmpHeight);
        int unit = widthUnit < heightUnit ? widthUnit : heightUnit;
        unit = unit + 1;
        coverBmp = Bitmap.createBitmap(bmpWidth * unit, bmpHeight * unit, Bitmap.Config
                .ARGB_8888);
        coverCanvas = new Canvas(coverBmp);
        coverClearPaint = new Paint();
        coverClearPaint.setStyle(Paint.Style.FILL);
        coverClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        coverClearPaint.setColor(0xFF000000);
        int left, top = 0;
        RectF rectF = new RectF();
        for (int i = 0; i < bmpHeight; i++) {
            left = 0;
            for (int j = 0; j < bmpWidth; j++) {
                if (fills[i][j]) {
                    rectF.set(left, top, left + unit, top + unit);
                    if (errors[i][j]) {
                        coverCanvas.drawBitmap(charMapOnePiece.get(errorPieces[i][j]).getBitmap
                                (), cellBlankRect, rectF, cellBlankPaint);
                    } else {
                        coverCanvas.drawBitmap(charMapOnePiece.get(pieces[i][j]).getBitmap(),
                                cellBlankRect, rectF, cellBlankPaint);
                    }
                }
                left += unit;
            }
            top += unit;
        }
    }

    /**
     * The unit is recovered from the cover width, which matches initCover. CLEAR makes the square
     * transparent, so the dimmed source shows through in preview.
     */
    private void clearCover(int row, int column) {
        int unit = coverBmp.getWidth() / bmpWidth;
        coverCanvas.drawRect(column * unit, row * unit, column * unit + unit, row * unit + unit,
                coverClearPaint);
    }

    /**
     * Redraws one cover cell from its current state, using the wrong index's bitmap for an error.
     */
    private void drawWool(int row, int column) {
        int unit = coverBmp.getWidth() / bmpWidth;
        charDrawRect.set(column * unit, row * unit, column * unit + unit, row * unit + unit);
        if (errors[row][column]) {
            coverCanvas.drawBitmap(charMapOnePiece.get(errorPieces[row][column]).getBitmap()
                    , cellBlankRect, charDrawRect, cellBlankPaint);
        } else {
            coverCanvas.drawBitmap(charMapOnePiece.get(pieces[row][column]).getBitmap(),
                    cellBlankRect, charDrawRect, cellBlankPaint);
        }
    }

    /**
     * Draws the grid into editBmp at the given offset and cell size, and records the visible
     * range. The range covers the cells overlapping the view: offsetX -250, cell 60 and width 1080
     * give columns 4 to 22, clamped into the grid.
     */
    private void drawViewport(boolean move, final int offsetX, final int offsetY, final int
            cellCharSize) {
        if (editBmp == null) {
            return;
        }
        int startColumn = -offsetX / cellCharSize;
        int startRow = -offsetY / cellCharSize;
        int endColumn = (viewWidth - offsetX - 1) / cellCharSize;
        int endRow = (viewHeight - offsetY - 1) / cellCharSize;
        startRow = startRow < 0 ? 0 : bmpHeight <= startRow ? bmpHeight - 1 : startRow;
        endRow = endRow < 0 ? 0 : bmpHeight <= endRow ? bmpHeight - 1 : endRow;
        startColumn = startColumn < 0 ? 0 : bmpWidth <= startColumn ? bmpWidth - 1 : startColumn;
        endColumn = endColumn < 0 ? 0 : bmpWidth <= endColumn ? bmpWidth - 1 : endColumn;

        charPaint.setTextSize(cellCharSize * 0.6f);
        currentCharPaint.setTextSize(cellCharSize * 0.6f);
        Paint.FontMetrics fontMetrics = charPaint.getFontMetrics();
        charX = cellCharSize / 2.0f;
        // ascent is negative, so the baseline sits below the cell centre by about half the ascent,
        // which centres the letter vertically.
        charY = cellCharSize / 2.0f - (fontMetrics.leading + fontMetrics.ascent) / 2.0f;
        Bitmap temp;
        Canvas tempCanvas;
        // A pan swaps the two buffers, copies the previous frame shifted by the offset change, and
        // redraws only the strips outside the old visible range: rows above, columns to the left,
        // rows below and columns to the right. This relies on the cell size being the same as in
        // the previous frame.
        if (move) {
            // The second buffer is created on the first pan if preview has not already created it.
            if (previewBmp == null) {
                previewBmp = Bitmap.createBitmap(editBmp.getWidth(), editBmp.getHeight(),
                        Bitmap.Config.ARGB_8888);
                previewCanvas = new Canvas(previewBmp);
                previewCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                        .FILTER_BITMAP_FLAG));
            }
            temp = editBmp;
            tempCanvas = editCanvas;
            editCanvas = previewCanvas;
            editBmp = previewBmp;
            previewBmp = temp;
            previewCanvas = tempCanvas;
            editCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            editCanvas.drawBitmap(previewBmp, offsetX - lastOffsetX, offsetY - lastOffsetY, null);
            drawChars(startRow, startColumn, visibleTopRow, endColumn, offsetX, offsetY,
                    cellCharSize, charX, charY);
            drawChars(startRow, startColumn, endRow, visibleLeftCol, offsetX, offsetY,
                    cellCharSize, charX, charY);
            drawChars(visibleBottomRow, startColumn, endRow, endColumn, offsetX, offsetY,
                    cellCharSize, charX, charY);
            drawChars(startRow, visibleRightCol, endRow, endColumn, offsetX, offsetY,
                    cellCharSize, charX, charY);
        } else {
            editCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawChars(startRow, startColumn, endRow, endColumn, offsetX, offsetY, cellCharSize,
                    charX, charY);
        }
        // The preview listener gets the same visible range, so it can mark the viewport.
        preViewListener.onMove(startRow, startColumn, endRow, endColumn);
        visibleTopRow = startRow;
        visibleLeftCol = startColumn;
        visibleBottomRow = endRow;
        visibleRightCol = endColumn;
        lastOffsetX = offsetX;
        lastOffsetY = offsetY;
        // A pending zoom-in starts only after the target frame has been drawn.
        if (isAnim) {
            animZoom(true);
        }
        invalidate();
    }

    /**
     * Draws the inclusive cell range, stepping the cell's pixel position alongside the indices.
     */
    private void drawChars(int startRow, int startColumn, int endRow, int endColumn, int
            offsetX, int offsetY, int cellCharSize, float charX, float charY) {
        int left, top = offsetY + startRow * cellCharSize;
        for (int i = startRow; i <= endRow; i++) {
            left = offsetX + startColumn * cellCharSize;
            for (int j = startColumn; j <= endColumn; j++) {
                drawChar(i, j, left, top, cellCharSize, charX, charY);
                left += cellCharSize;
            }
            top += cellCharSize;
        }
    }

    /**
     * Draws one cell into editCanvas at left and top. A filled cell shows the outline and its
     * piece bitmap, or the used index's bitmap plus the warning image for an error. An empty cell
     * shows the blank image and its letter, with a highlight and black text when it belongs to the
     * selected index.
     */
    private void drawChar(int i, int j, int left, int top, int cellCharSize, float charX, float
            charY) {
        charDrawRect.set(left, top, left + cellCharSize, top + cellCharSize);
        if (fills[i][j]) {
            editCanvas.drawBitmap(blankOutlineBmp, cellBlankRect, charDrawRect, cellBlankPaint);
            if (errors[i][j]) {
                editCanvas.drawBitmap(charMapOnePiece.get(errorPieces[i][j]).getBitmap(),
                        cellBlankRect, charDrawRect, cellBlankPaint);
                editCanvas.drawBitmap(warningBmp, cellBlankRect, charDrawRect, cellBlankPaint);
            } else {
                editCanvas.drawBitmap(charMapOnePiece.get(pieces[i][j]).getBitmap(),
                        cellBlankRect, charDrawRect, cellBlankPaint);
            }
        } else {
            editCanvas.drawBitmap(cellBlankBmp, cellBlankRect, charDrawRect, cellBlankPaint);
            if (isCurrentChars[i][j]) {
                editCanvas.drawRect(charDrawRect, highlightPaint);
                editCanvas.drawText(CHARS, pieces[i][j], 1, (left + charX), (top + charY),
                        currentCharPaint);
            } else {
                editCanvas.drawText(CHARS, pieces[i][j], 1, (left + charX), (top + charY),
                        charPaint);
            }
        }
    }

    /**
     * Fills with the selected index and mirrors the change to the preview listener and to
     * coverBmp.
     */
    private boolean fill(int row, int column, boolean isStart) {
        preViewListener.fill(row, column, charMapOnePiece.get(charPos).getColor(), isStart);
        boolean fill = fill(row, column, isStart, charPos);
        drawWool(row, column);
        return fill;
    }

    /**
     * Marks the cell filled with index charPos unless it is already filled. A correct fill lowers
     * remainNum and the piece's count, and appends row * bmpWidth + column to orderList (row 2,
     * column 5 of a 40-wide grid gives 85). A wrong fill raises errorNum and records the index
     * used. Only isStart invalidates, so batch callers invalidate once.
     */
    private boolean fill(int row, int column, boolean isStart, char charPos) {
        if (fills[row][column]) {
            return false;
        }
        fills[row][column] = true;
        if (pieces[row][column] == charPos) {
            remainNum--;
            charMapOnePiece.get(charPos).reduceRemainNum();
            if (orderList != null) {
                orderList.add(row * bmpWidth + column);
            }
        } else {
            errorNum++;
            errors[row][column] = true;
            errorPieces[row][column] = charPos;
        }
        drawChar(row, column, offsetX + charCellSize * column, offsetY + charCellSize * row,
                charCellSize, charX, charY);
        if (isStart) {
            invalidate();
        }
        return true;
    }

    /**
     * Clears a filled cell and reverses its counts: an error lowers errorNum, while a correct cell
     * adds one back to remainNum and to its piece. errorPieces is left as is, since errors decides
     * whether it is read. The cell is redrawn only when it lies in the visible range.
     */
    private boolean cut(int row, int column, boolean isStart) {
        if (!fills[row][column]) {
            return false;
        }

        if (errors[row][column]) {
            errors[row][column] = false;
            errorNum--;
        } else {
            remainNum++;
            charMapOnePiece.get(pieces[row][column]).addRemainNum();
        }
        fills[row][column] = false;
        int left = offsetX + charCellSize * column, top = offsetY + charCellSize * row;
        if (row >= visibleTopRow && row <= visibleBottomRow && column >= visibleLeftCol && column
                <= visibleRightCol) {
            drawChar(row, column, left, top, charCellSize, charX, charY);
        }
        if (isStart) {
            invalidate();
        }
        return true;
    }

    /**
     * Clears every wrong cell from the grid, the preview and the cover, resets errorNum and drops
     * the undo history; the redo stack is left untouched.
     */
    public void cutErrors() {
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if (errors[i][j]) {
                    cut(i, j, false);
                    preViewListener.clear(i, j, false);
                    clearCover(i, j);
                }
            }
        }
        errorNum = 0;
        if (ixveTixListener != null) {
            ixveTixListener.hideMistakeView();
        }
        undoList.clear();
        invalidate();
        preViewListener.refresh();
    }

    /**
     * Reports a colour as complete when its count is exactly zero.
     */
    private void finish(char pos) {
        OnePiece onePiece = charMapOnePiece.get(pos);
        if (onePiece.getRemainNum() == 0) {
            if (ixveTixListener != null) {
                ixveTixListener.finish(pos);
            }
        }
    }

    /**
     * Reports a colour as reopened while it still has cells left.
     */
    private void unfinish(char pos) {
        OnePiece onePiece = charMapOnePiece.get(pos);
        if (onePiece.getRemainNum() > 0) {
            if (ixveTixListener != null) {
                ixveTixListener.unfinish(pos);
            }
        }
    }

    /**
     * Compares remainNum with the sum of the per-colour counts and, on a mismatch, recounts both
     * from the grid, counting a cell as remaining when it is empty or wrong. It then shows the
     * mistake count, or the remaining count when 100 or fewer, or hides them. Finally it autosaves
     * once the remaining and error counts together have moved more than 100 since the last save.
     */
    private void updateChanged() {
        int total = 0;
        for (Iterator<Character> iterator = charMapOnePiece.keySet().iterator(); iterator
                .hasNext(); ) {
            total += charMapOnePiece.get(iterator.next()).getRemainNum();
        }
        if (remainNum != total) {
            for (Iterator<Character> iterator = charMapOnePiece.keySet().iterator(); iterator
                    .hasNext(); ) {
                charMapOnePiece.get(iterator.next()).clearRemainNum();
            }
            remainNum = 0;
            for (int i = 0; i < bmpHeight; i++) {
                for (int j = 0; j < bmpWidth; j++) {
                    if (!fills[i][j] || errors[i][j]) {
                        remainNum++;
                        charMapOnePiece.get(pieces[i][j]).addRemainNum();
                    }
                }
            }
        }
        if (ixveTixListener != null) {
            if (errorNum > 0) {
                ixveTixListener.showMistakeView(errorNum);
            } else {
                if (remainNum <= 100) {
                    //显示剩余
                    ixveTixListener.showRemainView(remainNum);
                } else {
                    //取消剩余
                    ixveTixListener.hideRemainView();
                }
                //取消错误
                ixveTixListener.hideMistakeView();
            }
        }
        // Example: preRemainNum 500 against remainNum 420, and preErrorNum 0 against errorNum 25,
        // give 80 + 25 = 105, so the host saves and the preview cover is updated from the grids.
        if (Math.abs(preRemainNum - remainNum) + Math.abs(preErrorNum - errorNum) > 100) {
            ixveTixListener.save();
            preViewListener.updateCover(pieces, fills, errors, errorPieces, charMapOnePiece);
            preRemainNum = remainNum;
            preErrorNum = errorNum;
        }
    }

    /**
     * Scrolls to the first wrong cell in row-major order. If none is found, the error counters are
     * reset and the mistake view is hidden.
     */
    public void moveToMistake() {
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if (errors[i][j]) {
                    moveTo(i, j);
                    return;
                }
            }
        }
        errorNum = 0;
        preErrorNum = 0;
        ixveTixListener.hideMistakeView();
    }

    /**
     * Scrolls to the first cell that is empty or wrong. If none is found, the remaining counters
     * are reset and the remaining view is hidden.
     */
    public void moveToRemain() {
        for (int i = 0; i < bmpHeight; i++) {
            for (int j = 0; j < bmpWidth; j++) {
                if (!fills[i][j] || errors[i][j]) {
                    moveTo(i, j);
                    return;
                }
            }
        }
        remainNum = 0;
        preRemainNum = 0;
        ixveTixListener.hideRemainView();
    }

    /**
     * Animates the offset so that cell (i, j) is centred, or pinned to a grid edge when centring
     * would show space past it. With cell 60, width 1080, 54 columns and j = 30, the centre is
     * 1830 px in, past half the view, and 1410 px remain to the right, so moveX = 540 - 1830 =
     * -1290.
     */
    private void moveTo(int i, int j) {
        int halfCell = charCellSize / 2, moveX, moveY, dx, dy, centerOffsetX = charCellSize
                * j + halfCell, centerOffsetY = charCellSize / 2 + charCellSize * i;
        if (centerOffsetX < viewWidth / 2) {
            moveX = 0;
        } else if ((bmpWidth - j) * charCellSize - halfCell <= viewWidth / 2) {
            moveX = viewWidth - bmpWidth * charCellSize;
        } else {
            moveX = viewWidth / 2 - centerOffsetX;
        }
        if (centerOffsetY < viewHeight / 2) {
            moveY = 0;
        } else if ((bmpHeight - i) * charCellSize - halfCell <= viewHeight / 2) {
            moveY = viewHeight - bmpHeight * charCellSize;
        } else {
            moveY = viewHeight / 2 - centerOffsetY;
        }
        dy = moveY - offsetY;
        dx = moveX - offsetX;
        final int finalMoveX = moveX, finalMoveY = moveY;
        // The value runs from 1 to 0, so offset = target - delta * value moves from the current
        // offset to the target, and each frame redraws the full viewport through applyState.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                offsetX = finalMoveX - (int) (dx * fraction);
                offsetY = finalMoveY - (int) (dy * fraction);
                applyState();
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Switches to preview with the zoom-out animation, passing the cell size being left so that
     * animZoom can map the grid back onto the preview.
     */
    public void zoom() {
        int cellSize = state == 1 ? normalCharCellSize : largeCharCellSize;
        // Zeroing both rows marks the remembered viewport as unusable, so the next zoomin
        // recentres at the normal size instead of reusing a frame drawn at the large size.
        if (state == 2) {
            visibleTopRow = visibleBottomRow = 0;
        }
        state = 0;
        preAnim(cellSize);
        applyState();
        invalidate();
        if (ixveTixListener != null) {
            ixveTixListener.updateState(state);
        }
    }

    /**
     * Steps one zoom level in, cancelling any running zoom animation first, and reports the new
     * state.
     */
    public void zoomin() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        if (state == 0) {
            state = 1;
            charCellSize = normalCharCellSize;
            preAnim(normalCharCellSize);
            // With a remembered viewport, the grid frame left in editBmp is animated back in
            // without a redraw.
            if (visibleTopRow != 0 || visibleBottomRow != 0) {
                ixveTixListener.setPreviewMode(false);
                animZoom(true);
                preViewListener.onMove(visibleTopRow, visibleLeftCol, visibleBottomRow,
                        visibleRightCol);
            } else {
                // Maps the view centre's preview point to grid pixels and keeps it at the view
                // centre, then clamps the result into the grid.
                offsetX = (int) (editBmp.getWidth() / 2 - charCellSize / scale * (editBmp
                        .getWidth() / 2 - bmpLeftInView));
                offsetY = (int) (editBmp.getHeight() / 2 - charCellSize / scale * (editBmp
                        .getHeight() / 2 - bmpTopInView));
                offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
                offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
                applyState();
            }
        } else if (state == 1) {
            state = 2;
            charCellSize = largeCharCellSize;
            // Scales around the view centre: offset' = W/2 - r * (W/2 - offset). With r = 100 /
            // 60, W/2 = 540 and offset -300, this gives about -860.
            offsetX = (int) (offsetX - (charCellSize / (float) normalCharCellSize - 1) * (getWidth() /
                    2 - offsetX));
            offsetY = (int) (offsetY - (charCellSize / (float) normalCharCellSize - 1) * (getHeight() /
                    2 - offsetY));
            // Clamped as in zoomout, so a grid smaller than the view is not pushed past its end.
            offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
            offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
            applyState();
        }
        if (ixveTixListener != null) {
            ixveTixListener.updateState(state);
        }
    }

    public void zoomout() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        if (state == 2) {
            state = 1;
            charCellSize = normalCharCellSize;
            // The same centre-anchored scaling with a ratio of 0.6 for the normal-to-large cell
            // sizes.
            offsetX = (int) (offsetX - (charCellSize / (float) largeCharCellSize -
                    1) * (getWidth() / 2 - offsetX));
            offsetY = (int) (offsetY - (charCellSize / (float) largeCharCellSize -
                    1) * (getHeight() / 2 - offsetY));
            offsetX = Math.min(0, Math.max(offsetX, viewWidth - charCellSize * bmpWidth));
            offsetY = Math.min(0, Math.max(offsetY, viewHeight - charCellSize * bmpHeight));
            applyState();
            if (ixveTixListener != null) {
                ixveTixListener.updateState(state);
            }
        } else if (state == 1) {
            zoom();
        }
    }

    /**
     * Snapshot of the grids, counts, view state, protect colours and fill order in the model type.
     */
    public com.ixvetix.colorbyletters.model.IxveTix getData() {
        return new com.ixvetix.colorbyletters.model.IxveTix(pieces, fills, errors,
                errorPieces, state, offsetX, offsetY, remainNum, errorNum, charPos,
                ixveTixListener.getProtectColors(), orderList, charMapOnePiece);
    }

    /**
     * Writes the current progress into an existing model object instead of creating a new one.
     */
    public void update(com.ixvetix.colorbyletters.model.IxveTix ixveTix) {
        ixveTix.updateProgress(fills, errors, errorPieces, state, offsetX, offsetY, remainNum,
                errorNum, charPos, ixveTixListener.getProtectColors(), orderList,
                charMapOnePiece);
    }

    /**
     * Renders only the filled cells at a unit of viewWidth / bmpWidth + 1, so 1080 / 54 + 1 = 21
     * px per cell; empty cells stay transparent.
     */
    public Bitmap getFillBitmap() {
        int widthUnit = viewWidth / bmpWidth + 1;
        Bitmap fillBmp;
        Canvas fillCanvas;
        Rect rect;
        int top, left;
        if (remainNum <= 0) {
            //完成绣图
            fillBmp = Bitmap.createBitmap(bmpWidth * widthUnit, bmpHeight * widthUnit, Bitmap
                    .Config.ARGB_8888);
            fillCanvas = new Canvas(fillBmp);
            fillCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                    .FILTER_BITMAP_FLAG));
            rect = new Rect();
            top = 0;
        } else {
            fillBmp = Bitmap.createBitmap(bmpWidth * widthUnit, bmpHeight * widthUnit, Bitmap
                    .Config.ARGB_8888);
            fillCanvas = new Canvas(fillBmp);
            fillCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                    .FILTER_BITMAP_FLAG));
            rect = new Rect();
            top = 0;
            //部分完成
        }
        for (int i = 0; i < bmpHeight; i++) {
            left = 0;
            for (int j = 0; j < bmpWidth; j++) {
                if (fills[i][j]) {
                    rect.set(left, top, left + widthUnit, top + widthUnit);
                    //绣图
                    fillCanvas.drawBitmap(blankOutlineBmp, cellBlankRect, rect, cellBlankPaint);
                    if (errors[i][j]) {
                        fillCanvas.drawBitmap(charMapOnePiece.get(errorPieces[i][j]).getBitmap(),
                                cellBlankRect, rect, cellBlankPaint);
                    } else {
                        fillCanvas.drawBitmap(charMapOnePiece.get(pieces[i][j]).getBitmap(),
                                cellBlankRect, rect, cellBlankPaint);
                    }
                }
                left += widthUnit;
            }
            top += widthUnit;
        }
        return fillBmp;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public boolean isPreviewMode() {
        return state == 0;
    }

    public void setSaved(boolean saved) {
        this.isSaved = saved;
    }

    public void setIxveTixListener(IxveTixListener ixveTixListener) {
        this.ixveTixListener = ixveTixListener;
    }

    public void setPreViewListener(PreViewListener preViewListener) {
        this.preViewListener = preViewListener;
    }

    /**
     * Marks the next applyState to animate and records the grid cell size that animZoom maps
     * offsets with.
     */
    private void preAnim(int cellSize) {
        isAnim = true;
        animCellSize = cellSize;
    }

    /**
     * Reuses the preview buffer when its height still matches; otherwise it is reallocated at the
     * view size.
     */
    private void initPreviewBmp() {
        if (previewBmp == null || previewBmp.getHeight() != editBmp.getHeight()) {
            previewBmp = Bitmap.createBitmap(editBmp.getWidth(), editBmp.getHeight(),
                    Bitmap.Config.ARGB_8888);
            previewCanvas = new Canvas(previewBmp);
        } else {
            previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // The source drawn at alpha 35 shows empty cells faintly, and the cover on top shows
        // filled cells with their pattern.
        previewCanvas.drawBitmap(srcBmp, bmpSrcRect, bmpDrawRect, dimPaint);
        previewCanvas.drawBitmap(coverBmp, new Rect(0, 0, coverBmp.getWidth(), coverBmp.getHeight
                ()), bmpDrawRect, cellBlankPaint);
    }

    /**
     * Clears isAnim when a zoom animation stops. Android calls onAnimationEnd after a cancel as
     * well, so the cancels in zoomin and zoomout also clear it.
     */
    class ZoomAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isAnim = false;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

    }

    /**
     * Animates between preview and grid by drawing previewBmp and editBmp scaled toward each
     * other. baseLeft and baseTop give where the view's top-left grid point sits in the preview:
     * with bmpLeftInView 0, offsetX -600, scale 20 and cell size 60, baseLeft is 600 * 20 / 60 =
     * 200.
     */
    public void animZoom(boolean zoomIn) {
        editSrcRect.set(0, 0, editBmp.getWidth(), editBmp.getHeight());
        previewDstRect.set(0, 0, editBmp.getWidth(), editBmp.getHeight());
        final float baseLeft = bmpLeftInView - offsetX * scale / animCellSize, baseTop =
                bmpTopInView - offsetY * scale / animCellSize;
        valueAnimator = ValueAnimator.ofFloat(zoomIn ? 1 : 0, zoomIn ? 0 : 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // A ratio of 1 is the preview end and 0 the grid end, and the working scale moves
                // linearly from scale to animCellSize. editBmp grows from its box in the preview
                // (360 px wide in the example) to the full view, previewBmp's source narrows from
                // the whole view to that box, and editBmp fades in as the ratio falls.
                float ratio = (float) valueAnimator.getAnimatedValue();
                float antiRatio = 1 - ratio;
                float scale = IxveTixView.this.scale * ratio + antiRatio * animCellSize;
                float baseX = baseLeft * ratio, baseY = baseTop * ratio;
                editDstRect.set(baseX, baseY, baseX + editBmp.getWidth() * scale / animCellSize,
                        baseY + editBmp.getHeight() * scale / animCellSize);
                baseX = baseLeft * (antiRatio * animCellSize / scale);
                baseY = baseTop * (antiRatio * animCellSize / scale);
                previewSrcRect.set((int) baseX, (int) baseY, (int) (baseX + editBmp.getWidth() *
                                IxveTixView.this.scale / scale),
                        (int) (baseY + editBmp.getHeight() * IxveTixView.this.scale / scale));
                editBmpPaint.setAlpha((int) (255 * antiRatio));
                invalidate();
            }
        });
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addListener(new ZoomAnimationListener());
        valueAnimator.start();
    }

    /**
     * Callbacks to the host screen for buttons, counters, saving and state; getTipViewBottom
     * limits the downward pan, and getProtectColors is stored with the saved data.
     */
    public interface IxveTixListener {

        int getTipViewBottom();

        void finish(char pos);

        void unfinish(char pos);

        void showMistakeView(int errorNum);

        void showRemainView(int remainNum);

        void hideMistakeView();

        void hideRemainView();

        void updateState(int state);

        void enableUndoBtn();

        void disableRedo();

        void enableRedo();

        void save();

        void enableCutBtn();

        void setPreviewMode(boolean previewMode);

        boolean[] getProtectColors();
    }

    /**
     * Created during construction, so its messages run on the looper of the thread that built the
     * view.
     */
    private Handler handler = new RefreshHandler();

    /**
     * Message 1 reports the state to the host and then applies it, after the current call has
     * returned.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (ixveTixListener != null) {
                        ixveTixListener.updateState(state);
                    }
                    applyState();
                    break;
            }
        }
    }

}
