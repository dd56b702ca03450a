/*
 * Robolectric tests of the photo import editor, each reaching it from Home's drawer and most
 * giving it a generated 320 x 240 photo as the picker's answer. They check the preview grid's size
 * and colour count against the two bars and rotate, saving paid by a free import or by coins, the
 * purchase path when coins are short, a denied storage permission, and recreation. The editor
 * works on threads, so the helpers poll with real sleeps and TestApp.idle until a new preview
 * bitmap or a started intent appears, and fail after 20 seconds. openEditor sets the fields home
 * and controller for later steps to use.
 */
package com.ixvetix.colorbyletters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.activity.ImportActivity2;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A photo becomes a new colouring picture: Home's drawer item "import", the picker, the bars, rotate and save. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * Set by openEditor: the save test goes back to home, and the recreation test recreates the
     * editor through controller.
     */
    private HomeActivity home;
    private ActivityController<ImportActivity2> controller;

    @Test
    public void pickedPhotoShowsAPixelGridOfTheChosenSize() {
        ImportActivity2 editor = pickPhoto();

        // 320 x 240 px: long side / 160 = 2 and / 60 = 5.33 px per stitch; progress 4 gives 4 px, so 80 x 60.
        assertEquals("80 x 60", text(editor, R.id.text_stitches));
        // The default colour count is 8, and the preview must use exactly that many distinct pixel
        // values.
        assertEquals("8", text(editor, R.id.text_colors));
        Bitmap preview = preview(editor);
        assertEquals(80, preview.getWidth());
        assertEquals(60, preview.getHeight());
        // The generated photo has far more than 8 colours, so this shows the reduction ran.
        assertEquals(8, colours(preview).size());
    }

    @Test
    public void barsAndRotateChangeThePreview() {
        ImportActivity2 editor = pickPhoto();

        // Progress 10 gives 160 x 120, which is 2 px per stitch on the 320 x 240 photo, the
        // 160-stitch bound named in the first test's note.
        drag(editor, R.id.seek_bar_stitches, 10);
        // Each wait returns only once the editor has set a different Bitmap object, since
        // waitForNewPreview compares by identity.
        Bitmap preview = waitForNewPreview(editor, preview(editor));
        assertEquals("160 x 120", text(editor, R.id.text_stitches));
        assertEquals(160, preview.getWidth());
        assertEquals(120, preview.getHeight());

        drag(editor, R.id.seek_bar_colors, 12);
        preview = waitForNewPreview(editor, preview);
        assertEquals("20", text(editor, R.id.text_colors));
        // A range rather than an exact count: more than the previous 8 shows the bar took effect,
        // and at most 20 shows the limit holds.
        assertTrue(colours(preview).size() > 8 && colours(preview).size() <= 20);

        editor.findViewById(R.id.rotate).performClick();
        preview = waitForNewPreview(editor, preview);
        assertEquals("60 x 80", text(editor, R.id.text_stitches));
        assertEquals(60, preview.getWidth());
        assertEquals(80, preview.getHeight());
        assertTrue(colours(preview).size() <= 20);
    }

    /**
     * The first save spends the one free import and no coins; the second, with no free import
     * left, costs 500 (1,000 to 500). Each save makes its own work, and both are listed.
     */
    @Test
    public void saveWithAFreeImportThenWithCoinsOpensTheNewPicture() throws Exception {
        ImportActivity2 editor = pickPhoto();
        // A new user starts with one free import.
        assertEquals(1, UserDataUtil.getImportNum());
        assertEquals(1000, UserDataUtil.getCoins());

        long free = saveAndColour(editor, R.id.free_import);
        assertEquals(0, UserDataUtil.getImportNum());
        assertEquals(1000, UserDataUtil.getCoins());

        long paid = saveAndColour(editor, R.id.price);
        assertEquals(0, UserDataUtil.getImportNum());
        assertEquals(500, UserDataUtil.getCoins());

        // The list that myCreationView opens holds two items, one for each save.
        home.findViewById(R.id.myCreationView).performClick();
        ContainActivity myWorks = TestApp.openStarted(ContainActivity.class);
        RecyclerView list = myWorks.findViewById(R.id.recycle_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(free != paid);
    }

    /**
     * With no free import and 100 coins, price opens the purchase dialog, and choosing a pack
     * shows the billing_unavailable message. After both are closed, nothing is paid, no work is
     * added and nothing is started.
     */
    @Test
    public void saveWithTooFewCoinsOpensThePurchaseDialogAndSpendsNothing() {
        ImportActivity2 editor = pickPhoto();
        UserDataUtil.setImportNum(0);
        UserDataUtil.saveCoins(100);
        // The work count is taken before saving so the end can show that no row was added.
        long works = IxveTixApplication.getInstance().getDaoSession().getWorkDao().count();

        editor.findViewById(R.id.save).performClick();
        clickInDialog(R.id.price);
        Dialog purchase = clickInDialog(R.id.beans_store_1);

        Dialog error = dialogWith(android.R.id.message);
        assertEquals(editor.getString(R.string.billing_unavailable), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();
        purchase.dismiss();
        // Idle 2 seconds after closing so that any delayed save would have run before the checks.
        TestApp.idle(2000);
        assertEquals(100, UserDataUtil.getCoins());
        assertEquals(0, UserDataUtil.getImportNum());
        assertEquals(works, IxveTixApplication.getInstance().getDaoSession().getWorkDao().count());
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
    }

    /**
     * Without the permission the editor asks for READ_EXTERNAL_STORAGE alone and does not open the
     * picker; a denial shows the permission toast and finishes the editor.
     */
    @Test
    public void deniedStoragePermissionIsToldAndThePickerStaysClosed() {
        ImportActivity2 editor = openEditor();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // pickerOpened drains the recorded starts, so later calls see only what was started after
        // this point.
        assertFalse(pickerOpened(editor));
        // No image is decoded yet: rotate and the bars change nothing.
        editor.findViewById(R.id.rotate).performClick();
        drag(editor, R.id.seek_bar_stitches, 10);
        drag(editor, R.id.seek_bar_colors, 12);
        assertNull(preview(editor));

        // The result is delivered by calling the callback directly with the code and permissions
        // of the recorded request.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(editor.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertFalse(pickerOpened(editor));
    }

    /**
     * After recreation the bar values and the preview pixels must match the edited state, and the
     * picker must not open again.
     */
    @Test
    public void editSurvivesRecreation() {
        ImportActivity2 editor = pickPhoto();
        drag(editor, R.id.seek_bar_stitches, 10);
        Bitmap preview = waitForNewPreview(editor, preview(editor));
        drag(editor, R.id.seek_bar_colors, 12);
        preview = waitForNewPreview(editor, preview);

        // Robolectric's recreate destroys this activity and builds a new one through the
        // saved-instance-state path.
        ImportActivity2 recreated = controller.recreate().get();
        TestApp.idle(100);

        assertTrue(recreated != editor);
        assertEquals("160 x 120", text(recreated, R.id.text_stitches));
        assertEquals("20", text(recreated, R.id.text_colors));
        // sameAs compares pixels, so the restored preview may be a different Bitmap with the same
        // content.
        assertTrue(preview(recreated).sameAs(preview));
        assertFalse(pickerOpened(recreated));

        recreated.findViewById(R.id.rotate).performClick();
        assertEquals(80, waitForNewPreview(recreated, preview).getHeight());
    }

    /** Home's drawer item "import" opens the editor, which asks for the storage permission or opens the picker. */
    private ImportActivity2 openEditor() {
        home = TestApp.startToHome();
        home.findViewById(R.id.menu_import).performClick();
        Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(ImportActivity2.class.getName(), intent.getComponent().getClassName());
        // Built through a controller instead of opened, so tests can recreate it and read its
        // permission requests and results.
        controller = Robolectric.buildActivity(ImportActivity2.class, intent).setup();
        TestApp.idle(100);
        return controller.get();
    }

    /** With the permission held, the picker opens; it answers with a 320 x 240 photo saved in the cache. */
    private ImportActivity2 pickPhoto() {
        // Granted before the editor is created, so its startup finds the permission and opens the
        // picker.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImportActivity2 editor = openEditor();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the picker did not open", picker);
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Cleared so that later checks of started activities see only what follows the pick.
        shadowOf(TestApp.app()).clearNextStartedActivities();

        // Hue runs across x (0 to 360 over 320 columns) and saturation down y (0.3 to 1.0 over 240
        // rows) at value 0.9; e.g. pixel (160, 120) has hue 180 and saturation 0.65. The photo
        // holds far more than 20 colours.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                photo.setPixel(x, y, Color.HSVToColor(new float[]{x * 360f / 320, 0.3f + y * 0.7f / 240, 0.9f}));
            }
        }
        // Written as a PNG in the cache directory because the picker answers with file paths.
        File file = new File(editor.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(file.getAbsolutePath())));
        // Delivered as the answer to the picker's own intent so it matches the editor's request.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // Passing null as old means any preview counts.
        waitForNewPreview(editor, null);
        return editor;
    }

    /** Saves through the import dialog's button, opens the colouring screen it starts and checks its grid. */
    private long saveAndColour(ImportActivity2 editor, int button) throws Exception {
        Bitmap preview = preview(editor);
        editor.findViewById(R.id.save).performClick();
        clickInDialog(button);
        // The start can come after the dialog click returns, so it is polled for.
        Intent started = waitForStart();
        long id = started.getLongExtra("id", -1);
        Work work = new WorkService().getWorkById(id);
        // The stored work must have its pixel bitmap file on disk and the preview's width as its
        // width.
        assertTrue(new File(work.getPixelsBitmap()).isFile());
        assertEquals(preview.getWidth(), (int) work.getWidth());

        IxveTixActivity colouring = TestApp.open(IxveTixActivity.class, started);
        long end = System.currentTimeMillis() + 20000;
        // getIxveTixId stays null until the colouring screen has stored the work; poll for up to
        // 20 seconds.
        while (new WorkService().getWorkById(id).getIxveTixId() == null) {
            if (System.currentTimeMillis() > end) {
                fail("the colouring screen did not store the new work");
            }
            TestApp.sleep(50);
            TestApp.idle(100);
        }
        // The grid palette is read from the private int[] field colors by reflection; renaming or
        // retyping that field breaks this step.
        Field field = IxveTixActivity.class.getDeclaredField("colors");
        field.setAccessible(true);
        Set<Integer> gridColours = new HashSet<>();
        for (int colour : (int[]) field.get(colouring)) {
            gridColours.add(colour);
        }
        // The colouring palette must be exactly the preview's distinct colours, so the saved
        // picture matches what the editor showed.
        assertEquals(colours(preview), gridColours);
        assertFalse(colouring.isFinishing());
        return id;
    }

    /** The open dialog that holds the view; Home's daily bonus dialog may be open too. */
    private static Dialog dialogWith(int id) {
        TestApp.idle(100);
        // Searched from newest to oldest, so the most recently shown dialog that holds the id is
        // returned.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        // The failure names the id by its resource entry name.
        throw new AssertionError("no open dialog shows " + TestApp.app().getResources().getResourceEntryName(id));
    }

    /**
     * Returns the dialog so the caller can dismiss it later, as the purchase test does.
     */
    private static Dialog clickInDialog(int id) {
        Dialog dialog = dialogWith(id);
        dialog.findViewById(id).performClick();
        TestApp.idle(100);
        return dialog;
    }

    /** Drains what the activity started for a result and tells whether the picker was among it. */
    private static boolean pickerOpened(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Starts without a component, such as implicit intents, are skipped.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && MultiImageSelectorActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call consumes one recorded start; it fails after 20 seconds with none.
     */
    private static Intent waitForStart() {
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(TestApp.app()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("nothing was started");
            }
            TestApp.sleep(20);
            TestApp.idle(10);
        }
        return next;
    }

    /** The editor's decode, scale and colour count run on threads; waits until another preview is shown. */
    private static Bitmap waitForNewPreview(ImportActivity2 editor, Bitmap old) {
        long end = System.currentTimeMillis() + 20000;
        Bitmap now;
        while ((now = preview(editor)) == null || now == old) {
            if (System.currentTimeMillis() > end) {
                fail("the preview did not change");
            }
            TestApp.sleep(20);
            TestApp.idle(10);
        }
        return now;
    }

    /** A finger taps the bar where the wanted progress lies. */
    private static void drag(ImportActivity2 editor, int bar, int progress) {
        SeekBar seekBar = editor.findViewById(bar);
        // A width of 0 would mean the bar is not laid out, and every tap would land on the left
        // padding.
        int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        assertTrue(width > 0);
        // Maps progress onto the track between the paddings: on a 500 px track with max 20,
        // progress 10 lands 250 px past the left padding.
        float x = seekBar.getPaddingLeft() + width * progress / (float) seekBar.getMax();
        float y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap must land on the exact progress; at some widths rounding can come out one off
        // and fail here.
        assertEquals(progress, seekBar.getProgress());
    }

    private static Bitmap preview(ImportActivity2 editor) {
        // The cast assumes the editor sets a BitmapDrawable; the result is null before any photo
        // is decoded.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.img)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static String text(ImportActivity2 editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Distinct ARGB ints, so colours that differ only in alpha count separately.
     */
    private static Set<Integer> colours(Bitmap bitmap) {
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }
}
