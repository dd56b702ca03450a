/*
 * Drives the colouring screen through Robolectric. Each test opens the Free list's first picture
 * with openFreePicture, which also records the Free list activity and the cell size. The tests
 * then tap and drag on the grid view at cell centres and read counters, buttons and rendered
 * pixels. The tap, drag, cellShot, edge and centre helpers all turn a row and column into pixels
 * through the cell field. They only line up with the screen after one zoomout, when cells are
 * drawn at the normal size from the view's corner. Progress is expected to survive a back press
 * and a reopen from the same list.
 */
package com.ixvetix.colorbyletters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.activity.TipsActivity;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.model.Gallery;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.GalleryService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.view.IxveTixView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The colouring screen as a new user reaches it: Home's Free card, the first picture of the Free list (a 16x19
 * placeholder: a cream ground, letter A, round a dark ring, B, round a red disc, C), the tips on the first tap.
 * A phone screen (640x1280 px) where the whole grid fits at the normal cell size, so it starts at the view's corner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp-xhdpi")
public class ColouringTest {

    /**
     * Palette positions of the three letters: the first test shows that ball 0 carries the pixel
     * at (0,0), ball 1 the pixel at column 5 row 3, and ball 2 the pixel at column 6 row 4.
     */
    private static final int A = 0, B = 1, C = 2;
    private static final int WARNING = 0xFFE53935, OUTLINE = 0xFF1E88E5; // the edges of ic_blank_warning, ic_blank_outline

    /**
     * Set by openFreePicture and read by firstWork, so reopen works only after openFreePicture has
     * run in the same test.
     */
    private ContainActivity freeList;
    /**
     * Pixel side of a grid cell at the normal zoom. It stays 0 until openFreePicture sets it, and
     * every row and column helper multiplies by it.
     */
    private int cell;

    @Test
    public void openingAPictureShowsTheLetterGridAndThePalette() {
        IxveTixActivity a = openFreePicture();
        // The loading dialog is the latest one shown; by the time loaded() returns it has been
        // dismissed.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.loading), shadowOf(loading).getMessage());
        assertFalse(loading.isShowing());
        IxveTixView grid = grid(a);
        Bitmap png = picture(a);
        assertTrue(grid.isPreviewMode());
        // The grid has one cell per pixel of the work's picture: 16 x 19 = 304 cells, none filled
        // yet.
        assertEquals(png.getWidth() * png.getHeight(), grid.getRemainNum());
        assertEquals(3, palette(a).getAdapter().getItemCount());
        // Pixels are read as (x = column, y = row): the ground, a B cell and a C cell, matching
        // balls 0, 1 and 2 in that order.
        int[] colours = {png.getPixel(0, 0), png.getPixel(5, 3), png.getPixel(6, 4)};
        for (int i = 0; i < 3; i++) {
            Bitmap ball = shot(ball(a, i));
            assertEquals(colours[i], ball.getPixel(ball.getWidth() / 2, ball.getHeight() / 2));
        }
        View panel = a.findViewById(R.id.control_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0f);
        assertFalse(a.findViewById(R.id.cut).isEnabled()); // a new picture: nothing to cut yet
        assertFalse(a.findViewById(R.id.zoom).isEnabled());

        // The first zoomout leaves preview mode and draws cells at the normal size, so cellShot
        // crops line up with the grid.
        click(a, R.id.zoomout);
        Bitmap screen = shot(grid);
        // Cells with the same letter render identically; cells with different letters do not.
        assertTrue(cellShot(screen, 0, 0).sameAs(cellShot(screen, 0, 1)));
        assertTrue(cellShot(screen, 3, 5).sameAs(cellShot(screen, 3, 6)));
        assertTrue(cellShot(screen, 4, 6).sameAs(cellShot(screen, 4, 7)));
        assertFalse(cellShot(screen, 0, 0).sameAs(cellShot(screen, 3, 5)));
        assertFalse(cellShot(screen, 3, 5).sameAs(cellShot(screen, 4, 6)));
    }

    @Test
    public void theRightColourFillsByTapAndDragAndAWrongOneIsAMistake() {
        IxveTixActivity a = openFreePicture();
        IxveTixView grid = grid(a);
        Bitmap png = picture(a);
        click(a, R.id.zoomout);
        ball(a, B).performClick();
        // B at row 3, column 5 is one correct tap. The C drag then covers columns 6 to 9 of row 4,
        // four more cells, so 304 - 5 remain.
        tap(grid, 3, 5);
        ball(a, C).performClick();
        drag(grid, 4, 6, 9);
        assertEquals(304 - 5, grid.getRemainNum());
        assertEquals(0, grid.getErrorNum());
        // C is still picked, so tapping the ground cell at (0,0) is a mistake: it counts an error
        // but fills nothing.
        tap(grid, 0, 0);
        TestApp.idle(600);
        assertEquals(304 - 5, grid.getRemainNum());
        assertEquals(1, grid.getErrorNum());
        TextView mistakes = (TextView) a.findViewById(R.id.mistake);
        assertEquals(View.VISIBLE, mistakes.getVisibility());
        // The label is the mistake string followed by the count, here 1.
        assertEquals(a.getString(R.string.mistake) + 1, mistakes.getText().toString());
        Bitmap screen = shot(grid);
        // Filled cells show the picture's colour at their centre, checked through assertShade, and
        // the outline edge at their top-left pixel. The mistaken cell shows the warning edge
        // instead.
        assertShade(png.getPixel(5, 3), centre(screen, 3, 5));
        for (int column = 6; column <= 9; column++) {
            assertShade(png.getPixel(column, 4), centre(screen, 4, column));
            assertEquals(OUTLINE, edge(screen, 4, column));
        }
        assertEquals(WARNING, edge(screen, 0, 0));

        click(a, R.id.zoomout); // large cells: the mistake's cell leaves the screen
        assertNotEquals(WARNING, shot(grid).getPixel(1, 1));
        // After clicking the counter, pixel (1,1) is again on a warning edge, so the view has
        // brought the mistaken cell back on screen.
        click(a, R.id.mistake);
        assertEquals(WARNING, shot(grid).getPixel(1, 1));
    }

    @Test
    public void cutModeAndCutAllClearCells() {
        IxveTixActivity a = openFreePicture();
        IxveTixView grid = grid(a);
        click(a, R.id.zoomout);
        ball(a, C).performClick();
        tap(grid, 4, 6);
        assertEquals(303, grid.getRemainNum());
        // In cut mode a tap clears instead of filling: the same cell empties again and loses its
        // outline edge.
        click(a, R.id.cut);
        tap(grid, 4, 6);
        assertEquals(304, grid.getRemainNum());
        assertNotEquals(OUTLINE, edge(shot(grid), 4, 6));

        // Picking a ball again is expected to leave cut mode, since the next two taps on ground
        // cells count as mistakes.
        ball(a, C).performClick();
        tap(grid, 0, 0);
        tap(grid, 0, 1);
        TestApp.idle(600);
        int coins = UserDataUtil.getCoins();
        click(a, R.id.cutall);
        // With two mistakes, the cut-all dialog shows a price of 2. Paying takes exactly that many
        // coins and clears every mistake along with its warning edge.
        assertEquals("2", ((TextView) dialogView(R.id.price)).getText().toString());
        dialogView(R.id.price).performClick();
        TestApp.idle(600);
        assertEquals(coins - 2, UserDataUtil.getCoins());
        assertEquals(0, grid.getErrorNum());
        assertNotEquals(WARNING, edge(shot(grid), 0, 0));

        UserDataUtil.addClearNum(1); // a free clear, as the gift pack gives
        tap(grid, 0, 2);
        TestApp.idle(600);
        click(a, R.id.cutall);
        // With a free clear in stock, the dialog shows the free button. Using it spends the clear
        // rather than coins and leaves the grid fully empty again at 304.
        View free = dialogView(R.id.free_unpick);
        assertEquals(View.VISIBLE, free.getVisibility());
        free.performClick();
        TestApp.idle(600);
        assertEquals(0, UserDataUtil.getClearNum());
        assertEquals(coins - 2, UserDataUtil.getCoins());
        assertEquals(0, grid.getErrorNum());
        assertEquals(304, grid.getRemainNum());
    }

    @Test
    public void aProtectedColourOnlyFillsCellsOfItsLetter() {
        IxveTixActivity a = openFreePicture();
        IxveTixView grid = grid(a);
        click(a, R.id.zoomout);
        ball(a, B).performClick();
        int coins = UserDataUtil.getCoins();
        click(a, R.id.protect);
        // The dialog title is the protect string formatted with the picked letter.
        assertEquals(String.format(a.getString(R.string.protect_thread), 'B'),
                ((TextView) dialogView(R.id.tip_title)).getText().toString());
        dialogView(R.id.price).performClick();
        TestApp.idle(600);
        // Buying protection costs AppStaticField.protect_coins, after which the protect button is
        // disabled.
        assertEquals(coins - AppStaticField.protect_coins, UserDataUtil.getCoins());
        assertFalse(a.findViewById(R.id.protect).isEnabled());

        drag(grid, 3, 0, 15); // AAAAABBBBBBAAAAA
        tap(grid, 0, 0);
        // Only the six B cells of the row fill. The A cells under the drag and the tap on (0,0)
        // are skipped without counting a mistake.
        assertEquals(304 - 6, grid.getRemainNum());
        assertEquals(0, grid.getErrorNum());
    }

    @Test
    public void undoAndRedoWholeGestures() {
        IxveTixActivity a = openFreePicture();
        IxveTixView grid = grid(a);
        click(a, R.id.zoomout);
        ball(a, C).performClick();
        drag(grid, 4, 6, 9);
        tap(grid, 5, 4);
        // One four-cell drag plus one tap: 304 - 5 = 299.
        assertEquals(299, grid.getRemainNum());
        click(a, R.id.undo);
        // Undo works per gesture: the first undo removes the single tap (299 to 300), the second
        // removes the whole drag (300 to 304), after which undo is disabled.
        assertEquals(300, grid.getRemainNum());
        assertNotEquals(OUTLINE, edge(shot(grid), 5, 4));
        click(a, R.id.undo);
        assertEquals(304, grid.getRemainNum());
        assertFalse(a.findViewById(R.id.undo).isEnabled());
        // Redo replays the gestures in order, the drag first, and disables itself once both are
        // back.
        click(a, R.id.redo);
        assertEquals(300, grid.getRemainNum());
        assertEquals(OUTLINE, edge(shot(grid), 4, 9));
        click(a, R.id.redo);
        assertEquals(299, grid.getRemainNum());
        assertFalse(a.findViewById(R.id.redo).isEnabled());
        assertTrue(a.findViewById(R.id.undo).isEnabled());
    }

    @Test
    public void zoomByButtonsAndDoubleTapWithThePictureInPicture() {
        IxveTixActivity a = openFreePicture();
        IxveTixView grid = grid(a);
        View pip = a.findViewById(R.id.preview);
        View pipBox = (View) pip.getParent();
        // Preview mode starts fully zoomed out, so zoomin is disabled and the picture-in-picture
        // box is hidden.
        assertFalse(a.findViewById(R.id.zoomin).isEnabled());
        assertEquals(View.INVISIBLE, pipBox.getVisibility());
        click(a, R.id.zoomout);
        assertFalse(grid.isPreviewMode());
        assertTrue(a.findViewById(R.id.zoom).isEnabled());
        assertEquals(View.VISIBLE, pipBox.getVisibility());
        // redFrame finds the red rectangle marking the on-screen part in the picture-in-picture.
        // At the normal size it spans the whole grid.
        Rect whole = redFrame(shot(pip));
        click(a, R.id.zoomout);
        // The second zoomout reaches the largest size and disables the button. The frame shrinks
        // from the left while its top and right edges stay within a pixel.
        assertFalse(a.findViewById(R.id.zoomout).isEnabled());
        Rect part = redFrame(shot(pip));
        assertTrue(part.left > whole.left + 2);
        assertEquals(whole.right, part.right, 1);
        assertEquals(whole.top, part.top, 1);
        click(a, R.id.picinpic);
        assertEquals(View.INVISIBLE, pipBox.getVisibility());
        click(a, R.id.picinpic);
        assertEquals(View.VISIBLE, pipBox.getVisibility());
        // Zooming in one step restores exactly the first frame.
        click(a, R.id.zoomin);
        assertTrue(a.findViewById(R.id.zoomout).isEnabled());
        assertEquals(whole, redFrame(shot(pip)));
        // The zoom button returns to preview mode, disabling itself and hiding the box again.
        click(a, R.id.zoom);
        assertTrue(grid.isPreviewMode());
        assertFalse(a.findViewById(R.id.zoom).isEnabled());
        assertEquals(View.INVISIBLE, pipBox.getVisibility());

        // Taps land at the view's centre. One tap followed by 600 ms of idling stays a single tap.
        // Two quick taps leave preview mode without filling any cell.
        float x = grid.getWidth() / 2f, y = grid.getHeight() / 2f;
        tap(grid, x, y); // a single tap is no double tap
        TestApp.idle(600);
        assertTrue(grid.isPreviewMode());
        tap(grid, x, y);
        tap(grid, x, y);
        TestApp.idle(600);
        assertFalse(grid.isPreviewMode());
        assertEquals(304, grid.getRemainNum());
    }

    @Test
    public void savingByTheButtonAndOnBackThenReopeningResumes() {
        IxveTixActivity a = openFreePicture();
        IxveTixView grid = grid(a);
        click(a, R.id.zoomout);
        ball(a, C).performClick();
        drag(grid, 4, 6, 9);
        ball(a, B).performClick();
        // The drag fills four C cells, and B on the ground at (0,0) makes one mistake before
        // saving.
        tap(grid, 0, 0);
        a.findViewById(R.id.save).performClick();
        // Save shows a saving progress dialog. The test waits until a non-progress dialog replaces
        // it, then accepts the "Save complete" alert with its positive button.
        ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.saving), shadowOf(saving).getMessage());
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals("Save complete", ((TextView) saved.findViewById(R.id.alertTitle)).getText().toString());
        saved.findViewById(android.R.id.button1).performClick();
        Work work = work(a);
        // The work now links to a stored progress record and a fill picture file.
        assertNotNull(work.getIxveTixId());
        assertTrue(new File(work.getFillBitmap()).isFile());

        // A correct tap made after saving. Reopening expects it to be kept, so going back stores
        // progress too.
        tap(grid, 3, 5);
        click(a, R.id.back);
        // Back finishes the colouring screen; the idle gives the Free list time to show the work's
        // "more" view.
        waitUntil(a::isFinishing);
        TestApp.idle(500);
        assertEquals(View.VISIBLE, ((View) firstWork().getParent()).findViewById(R.id.more).getVisibility()); // the list refreshed

        IxveTixActivity again = reopen();
        IxveTixView grid2 = grid(again);
        // The four drag cells, the post-save tap and the mistake all come back: 299 remaining, 1
        // error, and the matching edges.
        assertEquals(304 - 5, grid2.getRemainNum());
        assertEquals(1, grid2.getErrorNum());
        assertEquals(View.VISIBLE, again.findViewById(R.id.mistake).getVisibility());
        Bitmap screen = shot(grid2);
        assertEquals(WARNING, edge(screen, 0, 0));
        assertEquals(OUTLINE, edge(screen, 3, 5));
        assertEquals(OUTLINE, edge(screen, 4, 9));
    }

    @Test
    public void finishingThePicturePaysOnceAndStaysFinished() {
        IxveTixActivity a = openFreePicture();
        IxveTixView grid = grid(a);
        Bitmap png = picture(a);
        click(a, R.id.zoomout);
        int coins = UserDataUtil.getCoins();
        List<Integer> colours = new ArrayList<>();
        // Collects the distinct colours in row-major order of first appearance, which the test
        // takes to be the palette's order: ground, B, C.
        for (int row = 0; row < png.getHeight(); row++) {
            for (int column = 0; column < png.getWidth(); column++) {
                if (!colours.contains(png.getPixel(column, row))) {
                    colours.add(png.getPixel(column, row));
                }
            }
        }
        // For each colour, picks its ball and taps every cell of that colour, so the final tap
        // completes the picture.
        for (int k = 0; k < colours.size(); k++) {
            ball(a, k).performClick();
            for (int row = 0; row < png.getHeight(); row++) {
                for (int column = 0; column < png.getWidth(); column++) {
                    if (png.getPixel(column, row) == colours.get(k)) {
                        tap(grid, row, column);
                    }
                }
            }
        }
        TestApp.idle(600);
        assertEquals(0, grid.getRemainNum());
        // Completion pays 100 coins and shows a dialog with that amount.
        assertEquals(coins + 100, UserDataUtil.getCoins());
        Dialog finished = ShadowDialog.getLatestDialog();
        assertEquals("100" + a.getString(R.string.beans),
                ((TextView) finished.findViewById(R.id.add_coins)).getText().toString());
        assertEquals(1, work(a).isFinished());
        // The gallery record appears only after a delay, so the test polls for it before checking
        // its file.
        waitUntil(() -> new GalleryService().getByUuid(work(a).getUniqueid()) != null);
        Gallery gallery = new GalleryService().getByUuid(work(a).getUniqueid());
        assertTrue(new File(gallery.getPath()).isFile());
        // Cancelling the finish dialog leads on to the coin animation dialog.
        finished.findViewById(R.id.cancel).performClick();
        TestApp.idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyCoinsAnimatorDialog);

        click(a, R.id.back);
        waitUntil(a::isFinishing);
        IxveTixActivity again = reopen();
        // A reopened finished work stays complete and pays nothing more. The latest dialog is
        // still the loading one, so no new reward dialog opened, and the gallery record keeps its
        // path.
        assertEquals(0, grid(again).getRemainNum());
        assertEquals(1, work(again).isFinished());
        assertEquals(coins + 100, UserDataUtil.getCoins());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(gallery.getPath(), new GalleryService().getByUuid(work(a).getUniqueid()).getPath());
    }

    /** A new user's path: Home's Free card, the first work of the Free list, the tips on a first tap. */
    private IxveTixActivity openFreePicture() {
        HomeActivity home = TestApp.startToHome();
        ((RecyclerView) home.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Keeps the Free list so that firstWork and reopen can click its first work again later.
        freeList = TestApp.openStarted(ContainActivity.class);
        firstWork().performClick();
        TestApp.openStarted(TipsActivity.class).findViewById(R.id.skip).performClick();
        // The normal cell is three fifths of the blank tile.
        cell = BitmapFactory.decodeResource(home.getResources(), R.drawable.ic_blank).getWidth() * 3 / 5;
        // loaded waits for the picture before any test touches the grid.
        return loaded(TestApp.openStarted(IxveTixActivity.class));
    }

    private IxveTixActivity reopen() {
        // Idles 500 ms, then opens the same first work again and waits for it to load, just as
        // openFreePicture does.
        TestApp.idle(500);
        firstWork().performClick();
        return loaded(TestApp.openStarted(IxveTixActivity.class));
    }

    private View firstWork() {
        // The clickable mask over the Free list's first item; its parent holds that item's "more"
        // view.
        return ((RecyclerView) freeList.findViewById(R.id.recycle_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.mask);
    }

    /** The picture loads on a thread behind the loading dialog; then the control panel slides in. */
    private static IxveTixActivity loaded(IxveTixActivity activity) {
        // A null latest dialog would throw inside the condition, and waitUntil reports that as an
        // AssertionError.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestApp.idle(1500);
        return activity;
    }

    private static void waitUntil(Callable<Boolean> condition) {
        try {
            // Polls up to 400 rounds, each sleeping 25 ms and then idling 25 ms, about ten seconds
            // of wall time. A condition still false fails the final assert, and any exception it
            // throws is rethrown as an AssertionError.
            for (int i = 0; i < 400 && !condition.call(); i++) {
                TestApp.sleep(25);
                TestApp.idle(25);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static IxveTixView grid(IxveTixActivity a) {
        return (IxveTixView) a.findViewById(R.id.cross_stitch);
    }

    private static Work work(IxveTixActivity a) {
        // Looks the work up by the activity intent's "id" long extra, which reads -1 when it is
        // absent.
        return new WorkService().getWorkById(a.getIntent().getLongExtra("id", -1));
    }

    private static Bitmap picture(IxveTixActivity a) {
        // The picture has one pixel per cell, so its width is the column count and its height the
        // row count.
        return BitmapFactory.decodeFile(work(a).getPixelsBitmap());
    }

    private static RecyclerView palette(IxveTixActivity a) {
        return (RecyclerView) a.findViewById(R.id.recycle_view);
    }

    private static View ball(IxveTixActivity a, int index) {
        // The palette item at an index; a holder exists only for positions that have been laid
        // out.
        return palette(a).findViewHolderForAdapterPosition(index).itemView;
    }

    private static void click(IxveTixActivity a, int id) {
        a.findViewById(id).performClick();
        // Idles 600 ms after the click so animations and posted work settle before the test reads
        // state.
        TestApp.idle(600);
    }

    private static View dialogView(int id) {
        // Views of whichever dialog was shown last.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void tap(View grid, int row, int column) {
        // Row and column become the cell's centre pixel. For example, with cell = 30, row 3,
        // column 5 becomes (165, 105).
        tap(grid, column * cell + cell / 2f, row * cell + cell / 2f);
    }

    private static void tap(View grid, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 10 ms apart at one point, sharing a down time, with no move in between.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One finger down on a cell, along the row, and up. */
    private void drag(View grid, int row, int fromColumn, int toColumn) {
        long t = SystemClock.uptimeMillis();
        float y = row * cell + cell / 2f, x0 = fromColumn * cell + cell / 2f, x1 = toColumn * cell + cell / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // A single MOVE jumps from the first cell centre to the last. The tests still expect every
        // cell in between to fill, e.g. columns 6 to 9 fill four cells.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static Bitmap shot(View v) {
        // The view must already have a size. The bitmap matches its width and height, and draw
        // renders the current state into it.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private Bitmap cellShot(Bitmap screen, int row, int column) {
        // A cell-sized crop starting at the cell's top-left pixel.
        return Bitmap.createBitmap(screen, column * cell, row * cell, cell, cell);
    }

    private int edge(Bitmap screen, int row, int column) {
        // The cell's top-left pixel, where its tile's outline or warning edge is drawn.
        return screen.getPixel(column * cell, row * cell);
    }

    private int centre(Bitmap screen, int row, int column) {
        return screen.getPixel(column * cell + cell / 2, row * cell + cell / 2);
    }

    /** A filled tile is the stitch texture tinted by the colour: each channel a little darker than the colour's. */
    private static void assertShade(int colour, int pixel) {
        // Checks blue, green and red (shifts 0, 8, 16) and skips alpha. Each pixel channel must
        // lie between 70% of the colour's channel minus 2 and the channel itself; for example, c =
        // 200 allows 138 to 200.
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = colour >> shift & 0xFF, p = pixel >> shift & 0xFF;
            assertTrue(String.format("%08x is no shade of %08x", pixel, colour), p <= c && p >= c * 7 / 10 - 2);
        }
    }

    /** The bounds of the picture-in-picture's red frame. */
    private static Rect redFrame(Bitmap pip) {
        // Grows a rectangle over every opaque pure red pixel. Rect.union(x, y) takes in the
        // pixel's own coordinates, so right and bottom are the last red pixel, not one past it.
        Rect r = null;
        for (int y = 0; y < pip.getHeight(); y++) {
            for (int x = 0; x < pip.getWidth(); x++) {
                if (pip.getPixel(x, y) == 0xFFFF0000) {
                    if (r == null) {
                        r = new Rect(x, y, x, y);
                    }
                    r.union(x, y);
                }
            }
        }
        // fail throws, so a picture-in-picture with no red never returns null.
        if (r == null) {
            fail("no frame");
        }
        return r;
    }
}
