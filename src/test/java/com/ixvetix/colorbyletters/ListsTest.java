/*
 * Robolectric tests that walk a new user's path from Home through the free list, a category's
 * group list, a group screen and My Works. Each test taps cells, then reads what the tap caused:
 * the next queued started intent, the latest dialog or the latest popup. Shared helpers carry the
 * flow. home() gives a Home with the daily bonus turned down, and openCard and startedController
 * turn the next queued intent into a running ContainActivity. colourAndSave sends the list to the
 * back, opens the colouring screen from the pending intent, saves, and brings the list back.
 * Because getNextStartedActivity pops one intent from a queue, each tap that starts a screen must
 * have its intent taken before the next helper reads one. Works, groups and coins persist through
 * the services during a test, so later steps see what earlier ones saved.
 */
package com.ixvetix.colorbyletters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.GroupActivity;
import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.activity.TipsActivity;
import com.ixvetix.colorbyletters.fragment.FreeFragment;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture lists run as a new user meets them, from Home. Pictures are started by opening them
 * in the colouring screen and saving there.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Runs before every test in this class, clearing GroupActivity's static "entered" through
     * reflection so no test inherits it from an earlier one.
     */
    @Before
    public void newProcess() {
        // Statics outlive a test in this JVM; a new process has entered no group screen yet.
        ReflectionHelpers.setStaticField(GroupActivity.class, "entered", null);
    }

    /**
     * Covers the free list from an unstarted cell to a started one with its "more" menu, and
     * checks that the list's receivers are gone once the screen is destroyed.
     */
    @Test
    public void freePicturesOpenTipsFirstThenThePictureAndOfferTheMoreMenu() {
        HomeActivity home = home();
        ActivityController<ContainActivity> free = openCard(home, 0);
        RecyclerView grid = free.get().findViewById(R.id.recycle_view);
        // The free group holds 15 pictures, and an unstarted cell shows its size label instead of
        // the "more" button.
        assertEquals(15, grid.getAdapter().getItemCount());
        assertEquals("16*19", ((TextView) cell(grid, 0).findViewById(R.id.size_text)).getText().toString());
        assertEquals(View.INVISIBLE, cell(grid, 0).findViewById(R.id.more).getVisibility());

        // The first picture a new user opens goes to the tips screen, flagged "first", carrying
        // the work id used for the rest of the test.
        cell(grid, 0).findViewById(R.id.mask).performClick();
        Intent tips = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertTrue(tips.getBooleanExtra("first", false));
        long wid = tips.getLongExtra("id", -1);
        // The second tap on the same cell starts the colouring screen; colourAndSave takes that
        // queued intent and checks its id against wid.
        cell(grid, 0).findViewById(R.id.mask).performClick();
        colourAndSave(free, wid);

        // Started now: the size label gives way to the "more" button.
        assertNotNull(new WorkService().getWorkById(wid).getFillBitmap());
        assertEquals(View.INVISIBLE, cell(grid, 0).findViewById(R.id.size_text).getVisibility());
        assertThumbnailShowsPicture(cell(grid, 0));
        View more = more(cell(grid, 0));
        // In the free list the menu hides Delete; only the My Works test below uses Delete.
        assertEquals(View.GONE, more.findViewById(R.id.more_delete).getVisibility());
        // "New" restarts the colouring screen on the same work with "new" set and the free group's
        // id as "g_id".
        more.findViewById(R.id.more_new).performClick();
        Intent restart = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(IxveTixActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(wid, restart.getLongExtra("id", -1));
        assertTrue(restart.getBooleanExtra("new", false));
        assertEquals((long) new GroupService().getFreeGroup().getId(), restart.getLongExtra("g_id", -1));
        more(cell(grid, 0)).findViewById(R.id.more_share).performClick();
        assertSharePrompt(wid);
        saveToAlbum(free.get(), more(cell(grid, 0)));
        // After destroy, no receiver whose class is nested in FreeFragment may still be
        // registered; receivers() returns them sorted, so an empty list means none.
        free.pause().stop().destroy();
        assertEquals(Collections.emptyList(), receivers(FreeFragment.class));
    }

    /**
     * Covers the category list (first category card), the group screen it opens, a group screen
     * started without a group, and the "new" tag that a tap clears.
     */
    @Test
    public void categoryShowsGroupsAndTappingOneClearsItsNewTagForGood() {
        HomeActivity home = home();
        ActivityController<ContainActivity> category = openCard(home, 1);
        assertEquals("Animals", category.get().getSupportActionBar().getTitle().toString());
        RecyclerView list = category.get().findViewById(R.id.recycle_view);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, row(list, "Beasts").findViewById(R.id.new_group).getVisibility());
        View row = row(list, "Deer");
        // The count and the localised "pictures" word are joined with no space, so 8 pictures
        // reads "8" followed directly by the string.
        assertEquals("8" + home.getString(R.string.pictures), text(row, R.id.info_text));
        // The list shows the price with digit grouping, 2000 as "2,000"; the group screen footer
        // in the next test shows it without grouping.
        assertEquals("2,000", text(row, R.id.price_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.price_text).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_group).getVisibility());

        row.findViewById(R.id.mask).performClick();
        GroupActivity group = TestApp.openStarted(GroupActivity.class);
        // Idling lets the enter transition run before the collapsing toolbar's title is read.
        TestApp.idle(1000);
        assertEquals("Deer", ((CollapsingToolbarLayout) group.findViewById(R.id.toolbar_layout)).getTitle().toString());
        // Leaving (back ends in finish()) plays the reverse transition first, then closes the screen.
        group.finish();
        // finish() first starts the reverse transition, so the screen is not yet finishing; it
        // only finishes after the idle lets the transition end.
        assertFalse("closed before its transition", group.isFinishing());
        TestApp.idle(1000);
        assertTrue(group.isFinishing());
        // A group screen asked for without a group closes at once.
        ActivityController<GroupActivity> none = Robolectric.buildActivity(GroupActivity.class,
                new Intent(TestApp.app(), GroupActivity.class)).create();
        assertTrue(none.get().isFinishing());
        none.destroy();

        // The tag stays away in this list and when the category is opened again.
        assertEquals(View.INVISIBLE, row(list, "Deer").findViewById(R.id.new_group).getVisibility());
        category.pause().stop().destroy();
        // A new ContainActivity reads the stored state, so the tag staying hidden here shows the
        // clear was saved and not only drawn.
        list = openCard(home, 1).get().findViewById(R.id.recycle_view);
        assertEquals(View.INVISIBLE, row(list, "Deer").findViewById(R.id.new_group).getVisibility());

        // New groups come first, then the rest, each in the order of their groups.
        list = openCard(home, 3).get().findViewById(R.id.recycle_view);
        List<String> flowers = Arrays.asList("Lotus", "Carnation", "Flower", "Rose", "Sakura", "Tulip");
        for (int i = 0; i < flowers.size(); i++) {
            // Each position is scrolled to and idled before cell() reads it, since cell() only
            // finds holders that are laid out.
            list.scrollToPosition(i);
            TestApp.idle(100);
            assertEquals(flowers.get(i), text(cell(list, i), R.id.name_text));
        }
    }

    /**
     * Covers unlocking a locked group with coins, from both the cell and the footer, then
     * colouring a work in it and using its "more" menu.
     */
    @Test
    public void groupUnlocksWithCoinsAndItsStartedWorksOfferTheMoreMenu() {
        HomeActivity home = home();
        // home() turned the bonus down, so the balance is the starting 1000 plus 1500, which is
        // 2500 before the 2000-coin price.
        UserDataUtil.addCoins(1500);
        RecyclerView list = openCard(home, 1).get().findViewById(R.id.recycle_view);
        cell(list, 0).findViewById(R.id.mask).performClick();
        // The group screen is built from the queued intent so its controller can be handed to
        // colourAndSave later.
        ActivityController<GroupActivity> controller = Robolectric.buildActivity(GroupActivity.class,
                shadowOf(TestApp.app()).getNextStartedActivity()).setup();
        GroupActivity group = controller.get();
        // Robolectric gives the window no focus by itself, so focus is passed in by hand and the
        // idle lets the screen act on it.
        group.onWindowFocusChanged(true);
        TestApp.idle(1000);
        RecyclerView grid = group.findViewById(R.id.recycle_view);
        assertEquals(8, grid.getAdapter().getItemCount());
        View footer = group.findViewById(R.id.footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("2000", text(footer, R.id.price_text));

        // A locked work asks for the unlock, as the footer's button does.
        cell(grid, 0).findViewById(R.id.mask).performClick();
        // A locked work starts no screen; it shows the unlock dialog instead.
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        unlock.findViewById(R.id.cancel).performClick();
        assertFalse(unlock.isShowing());
        footer.findViewById(R.id.buy).performClick();
        unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.price_button).performClick();
        // Idling lets the purchase complete and the dialog close before the balance and footer are
        // checked.
        TestApp.idle(2000);
        assertFalse(unlock.isShowing());
        // 2500 - 2000 = 500 coins remain after the unlock.
        assertEquals(500, UserDataUtil.getCoins());
        assertEquals(View.GONE, footer.getVisibility());
        Group stored = new GroupService().getGroupById(group.getIntent().getLongExtra("id", -1));
        assertEquals(1, stored.isEnable());
        // The category list behind the group screen also drops the price for the now unlocked
        // group.
        assertEquals(View.INVISIBLE, cell(list, 0).findViewById(R.id.price_text).getVisibility());

        // This test's process has not shown the tips yet, so the first tap after unlocking goes to
        // tips and the second starts colouring.
        cell(grid, 0).findViewById(R.id.mask).performClick();
        assertEquals(TipsActivity.class.getName(),
                shadowOf(TestApp.app()).getNextStartedActivity().getComponent().getClassName());
        cell(grid, 0).findViewById(R.id.mask).performClick();
        // The group's first work in service order is the one shown at grid position 0.
        long wid = new WorkService().getWorkListByGid(stored.getId()).get(0).getWid();
        colourAndSave(controller, wid);
        assertThumbnailShowsPicture(cell(grid, 0));

        View more = more(cell(grid, 0));
        more.findViewById(R.id.more_new).performClick();
        Intent restart = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(wid, restart.getLongExtra("id", -1));
        assertTrue(restart.getBooleanExtra("new", false));
        assertEquals((long) stored.getId(), restart.getLongExtra("g_id", -1));
        more(cell(grid, 0)).findViewById(R.id.more_share).performClick();
        assertSharePrompt(wid);
        saveToAlbum(group, more(cell(grid, 0)));
        // Back plays the reverse transition, and the idle lets it end.
        group.onBackPressed();
        TestApp.idle(1000);
    }

    /**
     * Covers My Works from empty to two started pictures, its newest-first order, restart, share,
     * save, delete, and the deleted picture becoming fresh again in the free list.
     */
    @Test
    public void myWorksListStartedPicturesNewestFirstAndRestartDeleteShareSave() {
        HomeActivity home = home();
        home.findViewById(R.id.myCreationView).performClick();
        ActivityController<ContainActivity> mine = startedController();
        RecyclerView grid = mine.get().findViewById(R.id.recycle_view);
        assertEquals(0, grid.getAdapter().getItemCount());
        // With nothing started, the list is empty and the "no_stitch" empty-state view is shown.
        assertEquals(View.VISIBLE, mine.get().findViewById(R.id.no_stitch).getVisibility());
        mine.pause().stop().destroy();

        ActivityController<ContainActivity> free = openCard(home, 0);
        RecyclerView freeGrid = free.get().findViewById(R.id.recycle_view);
        List<Work> works = new WorkService().getWorkListByGid(new GroupService().getFreeGroup().getId());
        cell(freeGrid, 0).findViewById(R.id.mask).performClick();
        // The first tap only queues the tips intent; that intent is dropped so that the loop's
        // taps go straight to colouring.
        shadowOf(TestApp.app()).getNextStartedActivity();
        // Works i = 0 and then i = 1 are coloured in list order, so works.get(1) is the one saved
        // last.
        for (int i = 0; i < 2; i++) {
            cell(freeGrid, i).findViewById(R.id.mask).performClick();
            colourAndSave(free, works.get(i).getWid());
        }
        free.pause().stop().destroy();

        // Starting the launcher again in this process keeps the started works and their progress.
        home = home();
        home.findViewById(R.id.myCreationView).performClick();
        mine = startedController();
        grid = mine.get().findViewById(R.id.recycle_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertThumbnailShowsPicture(cell(grid, 0));
        assertEquals(View.INVISIBLE, mine.get().findViewById(R.id.no_stitch).getVisibility());
        // The newest saved work is listed first in My Works.
        long newest = works.get(1).getWid();
        // A My Works cell is tapped on its item view, not on a mask, and opens that work directly.
        cell(grid, 0).performClick();
        assertEquals(newest, shadowOf(TestApp.app()).getNextStartedActivity().getLongExtra("id", -1));

        more(cell(grid, 0)).findViewById(R.id.more_new).performClick();
        Intent restart = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(newest, restart.getLongExtra("id", -1));
        assertTrue(restart.getBooleanExtra("new", false));
        more(cell(grid, 0)).findViewById(R.id.more_share).performClick();
        assertSharePrompt(newest);
        saveToAlbum(mine.get(), more(cell(grid, 0)));

        // Delete asks for confirmation with the delete_msg text, and only the positive button
        // removes the work.
        more(cell(grid, 0)).findViewById(R.id.more_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.delete_msg), text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(500);
        // After the delete, one work is left, and it is the earlier one, works.get(0).
        assertEquals(1, grid.getAdapter().getItemCount());
        cell(grid, 0).performClick();
        assertEquals((long) works.get(0).getWid(), shadowOf(TestApp.app()).getNextStartedActivity().getLongExtra("id", -1));

        // The deleted picture is a fresh one again in the free list, and it opens.
        freeGrid = openCard(home, 0).get().findViewById(R.id.recycle_view);
        // Position 1 in the free list is the deleted work; its hidden "more" button shows it is no
        // longer started.
        assertEquals(View.INVISIBLE, cell(freeGrid, 1).findViewById(R.id.more).getVisibility());
        cell(freeGrid, 1).findViewById(R.id.mask).performClick();
        // Tips were already shown in this test, so the tap opens the colouring screen, which must
        // finish loading.
        waitForLoading(TestApp.openStarted(IxveTixActivity.class));
    }

    /** A new user's Home, with the daily bonus it shows by itself put aside. */
    private static HomeActivity home() {
        // The idle gives Home time to show the daily bonus dialog by itself; the negative button
        // closes it without paying, so the balance stays at the starting amount.
        HomeActivity home = TestApp.startToHome();
        TestApp.idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return home;
    }

    /**
     * Scrolls the card into place and idles so a holder exists at that position, then taps it and
     * returns the ContainActivity its tap started.
     */
    private static ActivityController<ContainActivity> openCard(HomeActivity home, int position) {
        RecyclerView cards = home.findViewById(R.id.list);
        cards.scrollToPosition(position);
        TestApp.idle(500);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        return startedController();
    }

    private static ActivityController<ContainActivity> startedController() {
        // Precondition: the last tap queued an intent for ContainActivity; setup() runs it through
        // create, start and resume, and the idle lets its list fill.
        ActivityController<ContainActivity> controller = Robolectric.buildActivity(ContainActivity.class,
                shadowOf(TestApp.app()).getNextStartedActivity()).setup();
        TestApp.idle(500);
        return controller;
    }

    private static View cell(RecyclerView list, int position) {
        // Only positions that are laid out have a holder; any other position gives null here, and
        // reading itemView then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, String name) {
        // Scrolls to each position in turn, idling so the holder is bound, and returns the first
        // cell whose name matches; an AssertionError means no cell matched.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestApp.idle(100);
            if (name.equals(text(cell(list, i), R.id.name_text))) {
                return cell(list, i);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The registered receivers of the fragment's classes, by simple name, in order. */
    private static List<String> receivers(Class<?> fragment) {
        List<String> names = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(TestApp.app()).getRegisteredReceivers()) {
            // Matching on the class name plus "$" picks up both inner and anonymous receiver
            // classes declared in the fragment.
            if (wrapper.broadcastReceiver.getClass().getName().startsWith(fragment.getName() + "$")) {
                names.add(wrapper.broadcastReceiver.getClass().getSimpleName());
            }
        }
        // Sorting makes the result independent of the order in which the receivers were
        // registered.
        Collections.sort(names);
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list screen goes to the back while the picture is coloured and saved, then returns. */
    private static void colourAndSave(ActivityController<? extends Activity> list, long wid) {
        // Takes the intent queued by the caller's last tap and checks that it opens the expected
        // work.
        Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(wid, intent.getLongExtra("id", -1));
        // The list is paused as if the colouring screen had covered it; its lifecycle is resumed
        // after the colouring screen closes.
        list.pause();
        IxveTixActivity colouring = TestApp.open(IxveTixActivity.class, intent);
        waitForLoading(colouring);
        colouring.findViewById(R.id.save).performClick();
        // Saving runs off the main looper, so the loop sleeps and idles in 50 ms steps for at most
        // 30 s, until the latest dialog is a showing AlertDialog.
        long end = System.currentTimeMillis() + 30000;
        Dialog dialog;
        while (!((dialog = ShadowDialog.getLatestDialog()) instanceof AlertDialog && dialog.isShowing())
                && System.currentTimeMillis() < end) {
            TestApp.sleep(50);
            TestApp.idle(50);
        }
        // The dialog that ended the wait must be the save-complete dialog, not some other dialog.
        assertEquals(colouring.getString(R.string.save_complete),
                text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        colouring.onBackPressed();
        assertTrue(colouring.isFinishing());
        // Going through stop, restart, start and resume runs whatever the list does on its return
        // before the caller checks its cells.
        list.stop().restart().start().resume();
        TestApp.idle(500);
    }

    private static void waitForLoading(IxveTixActivity colouring) {
        long end = System.currentTimeMillis() + 30000;
        // The picture counts as loaded when control_view becomes visible; polling stops at 30 s
        // and the assertion below then fails with its message.
        while (colouring.findViewById(R.id.control_view).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            TestApp.sleep(50);
            TestApp.idle(50);
        }
        assertEquals("the picture did not load", View.VISIBLE, colouring.findViewById(R.id.control_view).getVisibility());
        // The extra 1500 ms lets the work left after the controls appear settle before anyone
        // taps.
        TestApp.idle(1500);
    }

    /** Nothing was filled in a started picture, yet its thumbnail shows the picture, faded, in the middle. */
    private static void assertThumbnailShowsPicture(View cell) {
        View thumbnail = cell.findViewById(R.id.img);
        // The thumbnail is drawn into a bitmap of its own size, so its middle pixel can be read.
        Bitmap drawn = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(drawn));
        int middle = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        // An alpha strictly between 0 and 255 means partly transparent, that is, the picture drawn
        // faded; 0 would be empty and 255 fully opaque.
        assertTrue(Color.alpha(middle) > 0 && Color.alpha(middle) < 255);
    }

    /** Taps the cell's "more" button and returns the menu it shows. */
    private static View more(View cell) {
        cell.findViewById(R.id.more).performClick();
        // The popup is not in the activity's view tree, so it is found through Robolectric's
        // latest popup window.
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** An unfinished picture is not shared yet: a prompt offers to go on colouring it. */
    private static void assertSharePrompt(long wid) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The "pos" button goes on colouring: it starts the colouring screen for the same work and
        // closes the prompt.
        prompt.findViewById(R.id.pos).performClick();
        Intent colour = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(IxveTixActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals(wid, colour.getLongExtra("id", -1));
        assertFalse(prompt.isShowing());
    }

    /** Save asks for the storage permission; once it is granted the file is written and told. */
    private static void saveToAlbum(Activity host, View more) {
        // Takes a snapshot of the media scanner's paths, so that only the file added by this save
        // is counted.
        Set<String> before = new HashSet<>(ShadowMediaScannerConnection.getSavedPaths());
        more.findViewById(R.id.more_save).performClick();
        // The screen asks for the storage permission with request code 609; the same code is
        // passed back below.
        assertEquals(609, shadowOf(host).getLastRequestedPermission().requestCode);
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself, so the grant is recorded and
        // the result is passed to the screen by hand.
        host.onRequestPermissionsResult(609, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestApp.idle(100);
        Set<String> saved = new HashSet<>(ShadowMediaScannerConnection.getSavedPaths());
        saved.removeAll(before);
        // Exactly one new path was scanned, and the file it names has content.
        assertEquals(1, saved.size());
        assertTrue(new File(saved.iterator().next()).length() > 0);
        // The save_to_album text must be showing somewhere in the host's window.
        assertTrue(hasText(host.getWindow().getDecorView(), host.getString(R.string.save_to_album)));
    }

    private static boolean hasText(View view, String text) {
        // Walks the view tree depth-first and matches only TextViews that are on screen with
        // exactly this text.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
