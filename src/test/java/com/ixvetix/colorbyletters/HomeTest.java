/*
 * Robolectric tests that drive the home screen as a user would: the category carousel, the side
 * drawer and its entries, the daily bonus dialog, the rate prompt, the first-time tips and the
 * back key. Most tests start from home(), which launches a new user to Home and cancels the bonus
 * dialog Home opens by itself. They then act through clicks, synthetic touches and key events, and
 * read the outcome from views, recorded started intents, shown dialogs and toasts, stored
 * preferences and the coin balance. Asynchronous work is awaited by loops that sleep and call
 * TestApp.idle until a view changes or a deadline passes. AppStaticField statics carry state
 * between tests, so the rate flag is reset before each one.
 */
package com.ixvetix.colorbyletters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixvetix.colorbyletters.activity.CoinsStoreActivity;
import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.activity.ImportActivity2;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.activity.TipsActivity;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.view.SignCardItemView;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coin assertions take a new user's balance as 1,000: the drawer shows "1,000", a first bonus
 * of 80 gives 1,080, and a reward of 200 gives 1,200.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Milliseconds in a day; integer division of a millisecond time by it gives a day number, e.g.
     * 129600000 (a day and a half) gives day 1.
     */
    private static final long DAY = 86400000L;

    @Before
    public void newProcess() {
        // Statics outlive a test in this JVM; a new process starts with no rate prompt pending.
        AppStaticField.rate = false;
    }

    /**
     * Seven pages: index 0 is Free and 1 to 6 are the categories in the order of names. Page i is
     * reached after i swipes, and its card must sit at adapter position i.
     */
    @Test
    public void carouselShowsFreeAndSixCategoriesPagesOneCardAtATimeAndOpensTheList() {
        HomeActivity home = home();
        RecyclerViewPager list = home.findViewById(R.id.list);
        // One card per entry in names below; if a category is added or removed, this count and the
        // array change together.
        assertEquals(7, list.getAdapter().getItemCount());
        String[] names = {"Free", "Animals", "Ocean", "Flowers", "Insects", "Arts", "Landscape"};
        for (int page = 0; page < names.length; page++) {
            // Page 0 is where the pager starts, so it is checked before any swipe; swiping first
            // would skip the Free card.
            if (page > 0) {
                swipeLeft(list);
            }
            assertEquals(page, list.getCurrentPosition());
            // findViewHolderForAdapterPosition gives null for a card that is not laid out, so this
            // relies on the swipe having settled on this page.
            View card = list.findViewHolderForAdapterPosition(page).itemView;
            assertEquals(names[page], ((TextView) card.findViewById(R.id.textView)).getText().toString());
            ImageView cover = card.findViewById(R.id.imageView);
            // Covers arrive asynchronously: poll for up to 10 seconds of wall time, alternating a
            // real 50 ms sleep with TestApp.idle(50), and stop as soon as a drawable is set.
            long end = System.currentTimeMillis() + 10000;
            while (cover.getDrawable() == null && System.currentTimeMillis() < end) {
                TestApp.sleep(50);
                TestApp.idle(50);
            }
            assertNotNull("no cover on " + names[page], cover.getDrawable());
        }
        // Position 6 is Landscape, the last page and the one on screen after the final swipe; its
        // click starts the list screen titled with that category.
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        ContainActivity landscape = TestApp.openStarted(ContainActivity.class);
        assertEquals("Landscape", landscape.getToolbar().getTitle().toString());
        RecyclerView groups = landscape.findViewById(R.id.recycle_view);
        // Only non-emptiness is checked, so the test does not depend on how many groups the
        // category holds.
        assertTrue(groups.getAdapter().getItemCount() > 0);
    }

    /**
     * Every entry is clicked from a freshly opened drawer. Entries that start app screens are
     * checked through the activity they start, and rate and share through the contents of their
     * recorded intents.
     */
    @Test
    public void drawerShowsCoinsAndEachItemOpensItsScreen() {
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        openDrawer(home);
        // The balance is shown with a grouping separator, so 1000 coins read "1,000" in the test's
        // default locale.
        assertEquals("1,000", ((TextView) home.findViewById(R.id.coins)).getText().toString());
        home.findViewById(R.id.menu_home).performClick();
        // The home entry only closes the drawer; a second of frames lets the closing slide finish
        // before the check.
        drawFrames(home, 1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        openDrawer(home);
        home.findViewById(R.id.menu_import).performClick();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        TestApp.openStarted(ImportActivity2.class);
        openDrawer(home);
        home.findViewById(R.id.menu_gallery).performClick();
        // Gallery opens the same list screen as the categories; here it is told apart only by its
        // "type" extra.
        assertEquals("finishedPics", TestApp.openStarted(ContainActivity.class).getIntent().getStringExtra("type"));
        openDrawer(home);
        home.findViewById(R.id.menu_tips).performClick();
        TestApp.openStarted(TipsActivity.class);
        openDrawer(home);
        home.findViewById(R.id.buy_coins).performClick();
        TestApp.openStarted(CoinsStoreActivity.class);

        openDrawer(home);
        home.findViewById(R.id.menu_daily_bonus).performClick();
        TestApp.idle(100);
        // The latest dialog Robolectric recorded is taken, so no other dialog may be shown between
        // this click and the lookup.
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign.isShowing());
        assertEquals(5, signCards(sign).size());
        sign.dismiss();

        openDrawer(home);
        home.findViewById(R.id.menu_rate).performClick();
        Intent market = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Rate opens the app's store page through a market: URI with ACTION_VIEW.
        assertEquals("market://details?id=com.ixvetix.colorbyletters", market.getDataString());

        openDrawer(home);
        home.findViewById(R.id.menu_share).performClick();
        // Share goes through a chooser; the ACTION_SEND intent is the chooser's EXTRA_INTENT, and
        // its text only has to contain the store link.
        Intent chooser = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.ixvetix.colorbyletters"));
    }

    /**
     * Walks two days of claims: day one pays 80 and day two pays 120, each claim adds to the
     * balance and increments sign_times, and a second opening on the same day offers only cancel.
     * The next day is simulated by moving the stored day back one, not the clock forward.
     */
    @Test
    public void dailyBonusShowsOnTheFirstLaunchOfADayAndPaysOncePerDay() {
        // The app numbers local days from its clock and keeps the day of the last claim.
        int today = (int) ((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / DAY);
        // startToHome is used instead of home() because this test needs the dialog Home opens by
        // itself.
        HomeActivity home = TestApp.startToHome();
        TestApp.idle(1000);
        AlertDialog sign = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sign.isShowing());
        List<SignCardItemView> cards = signCards(sign);
        assertEquals("Today", text(cards.get(0), R.id.date));
        // A first claim worth 80 takes the balance from 1,000 to 1,080 below.
        assertEquals("80", text(cards.get(0), R.id.coins));
        assertEquals("Tomorrow", text(cards.get(1), R.id.date));
        // Claim, then idle 2000 ms before reading the balance and the stored day and count.
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(2000);
        assertEquals(1080, UserDataUtil.getCoins());
        // The stored day must equal today as computed above: at UTC+8 (raw offset 28,800,000 ms),
        // an instant 20 hours into a UTC day is 28 hours past that day's start, so today is the
        // following day number.
        assertEquals(today, SharedPreferencesUtil.getInt(home, "sign_date", 0));
        assertEquals(1, SharedPreferencesUtil.getInt(home, "sign_times", 0));
        assertEquals(View.VISIBLE, cards.get(0).findViewById(R.id.clear).getVisibility());
        sign.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(sign.isShowing());

        // Opened again the same day, it only offers cancel.
        openDrawer(home);
        home.findViewById(R.id.menu_daily_bonus).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != sign && again.isShowing());
        // The positive button may be absent or hidden; either counts as no claim being offered.
        assertTrue(again.getButton(DialogInterface.BUTTON_POSITIVE) == null
                || again.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, again.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A day later (the stored day moves one back), Home offers the second day's card by itself.
        AppStaticField.sign_date = today - 1;
        // Both the static field and the preference hold the last claim day; both are set to
        // yesterday before Home is relaunched.
        SharedPreferencesUtil.putInt(home, "sign_date", today - 1);
        // A new Home instance runs its launch again and, with yesterday as the last claim, shows
        // the dialog on its own.
        TestApp.open(HomeActivity.class, new Intent(TestApp.app(), HomeActivity.class));
        TestApp.idle(1000);
        AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(next != again && next.isShowing());
        cards = signCards(next);
        // The first day's card stays marked as claimed, and the second card becomes "Today".
        assertEquals(View.VISIBLE, cards.get(0).findViewById(R.id.clear).getVisibility());
        assertEquals("Today", text(cards.get(1), R.id.date));
        assertEquals("120", text(cards.get(1), R.id.coins));
        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(2000);
        // 1,080 + 120 = 1,200 after the second claim.
        assertEquals(1200, UserDataUtil.getCoins());
        assertEquals(2, SharedPreferencesUtil.getInt(home, "sign_times", 0));
    }

    /**
     * Covers both places the prompt appears: on Home's back when the rate flag is set, and in the
     * list after the third colouring session. Declining stops only the Home prompt, while choosing
     * to rate stops both.
     */
    @Test
    public void ratePromptAfterColouringGoesToTheMarketOnceAndNeverAgain() {
        HomeActivity home = home();
        // Leaving the colouring screen sets the flag; Home's back then asks instead of exiting.
        AppStaticField.rate = true;
        pressBack(home);
        Dialog onHome = ratePrompt();
        // Declining closes the prompt and starts nothing; it does not stop the list's prompt
        // further down.
        onHome.findViewById(R.id.neg).performClick();
        assertNull(ratePrompt());
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());

        // Two pictures were coloured before (tips seen); leaving the third colouring session asks in the list.
        SharedPreferencesUtil.putInt(home, "rate_counter", 2);
        // Cleared so the picture tap starts colouring directly instead of the tips screen.
        AppStaticField.first_tip = false;
        ((RecyclerView) home.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Built with a controller instead of openStarted so that colourAndLeave can pause and
        // resume the list around the colouring screen.
        ActivityController<ContainActivity> free = Robolectric.buildActivity(ContainActivity.class,
                shadowOf(TestApp.app()).getNextStartedActivity()).setup();
        colourAndLeave(free);
        // Accepting opens the store page and closes the prompt.
        ratePrompt().findViewById(R.id.pos).performClick();
        Intent market = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixvetix.colorbyletters", market.getDataString());
        assertNull(ratePrompt());

        // Rated: the next session does not ask, in the list or on Home's back.
        colourAndLeave(free);
        // The same list is reused for a fourth session, and after rating it stays silent.
        assertNull(ratePrompt());
        pressBack(home);
        // With no prompt, back falls through to the exit toast.
        assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first tap on a picture's mask starts the tips screen with "first" set and the picture's
     * id. The four tips are paged with next, and both finishing them and skipping them start
     * colouring with that id.
     */
    @Test
    public void firstPictureTapShowsFourTipsAndNextOrSkipLeadToColouring() {
        HomeActivity home = home();
        RecyclerViewPager list = home.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ContainActivity free = TestApp.openStarted(ContainActivity.class);
        TestApp.idle(500);
        RecyclerView pictures = free.findViewById(R.id.recycle_view);
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mask).performClick();
        Intent tipsIntent = shadowOf(TestApp.app()).getNextStartedActivity();
        assertTrue(tipsIntent.getBooleanExtra("first", false));
        long id = tipsIntent.getLongExtra("id", -1);

        // Opened from the recorded intent so the tips screen receives the same extras the list
        // sent.
        TipsActivity tips = TestApp.open(TipsActivity.class, tipsIntent);
        ViewPager pager = tips.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int other = 0; other < 4; other++) { // only the page shown plays its video
                assertEquals(other == page, ((VideoView) pager.getChildAt(other).findViewById(R.id.video_view)).isPlaying());
            }
            // Reading getChildAt by page number assumes the pager keeps all four pages as children
            // in page order.
            View item = pager.getChildAt(page);
            assertEquals(tips.getString(new int[]{R.string.tip_title_1, R.string.tip_title_2,
                    R.string.tip_title_3, R.string.tip_title_4}[page]), text(item, R.id.title));
            assertFalse(text(item, R.id.message).isEmpty());
            assertNotNull(shadowOf((VideoView) item.findViewById(R.id.video_view)).getVideoURIString());
            // On the last page next leaves the tips, so the fourth click both ends the paging and
            // starts colouring.
            tips.findViewById(R.id.next).performClick();
            TestApp.idle(1000);
        }
        Intent colouring = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(IxveTixActivity.class.getName(), colouring.getComponent().getClassName());
        assertEquals(id, colouring.getLongExtra("id", -1));
        assertTrue(tips.isFinishing());

        // Opened again with the same intent: skip must reach colouring for the same picture
        // without paging.
        TipsActivity again = TestApp.open(TipsActivity.class, tipsIntent);
        again.findViewById(R.id.skip).performClick();
        assertEquals(id, TestApp.openStarted(IxveTixActivity.class).getIntent().getLongExtra("id", -1));
    }

    @Test
    public void backOnHomeFirstShowsTheExitToast() {
        HomeActivity home = home();
        pressBack(home);
        assertEquals(home.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        // Not finishing shows that the first press only warns.
        assertFalse(home.isFinishing());
    }

    /**
     * Idling 31 seconds lets the scheduled reward fire; it shows the coin animation dialog with
     * "+200", and the balance reads 1,000 + 200 = 1,200.
     */
    @Test
    public void getCoinsBroadcastShowsTheCoinsAnimationOnTheScreenInFront() {
        HomeActivity home = home();
        SharedPreferencesUtil.putInt(home, "extra_coins", 200);
        IxveTixApplication.getInstance().scheduleCoinReward();
        TestApp.idle(31000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BuyCoinsAnimatorDialog);
        assertTrue(dialog.isShowing());
        assertEquals("+200", text(dialog.getWindow().getDecorView(), R.id.coins_text));
        assertEquals(1200, UserDataUtil.getCoins());
    }

    /** A new user's first launch: Home, with the daily bonus it shows by itself put aside. */
    private static HomeActivity home() {
        HomeActivity home = TestApp.startToHome();
        TestApp.idle(1000);
        // The latest dialog is taken to be the daily bonus that a new user's first launch shows;
        // cancel closes it without claiming, so the balance stays at 1,000 for the tests that read
        // it.
        AlertDialog bonus = (AlertDialog) ShadowDialog.getLatestDialog();
        bonus.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return home;
    }

    /**
     * Clicks each ImageButton child of the toolbar, the navigation icon among them, then draws a
     * second of frames so the drawer finishes sliding open before the check.
     */
    private static void openDrawer(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        drawFrames(home, 1000);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    /** Robolectric lays out but draws no frames; a sliding drawer moves as frames are drawn. */
    private static void drawFrames(Activity activity, int millis) {
        View decor = activity.getWindow().getDecorView();
        // The canvas is a bitmap the size of the decor view; what is drawn into it is discarded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame per 16 ms step, about 60 per second: 1000 ms gives 63 frames (t = 0, 16, …,
        // 992).
        for (int t = 0; t < millis; t += 16) {
            TestApp.idle(16);
            decor.draw(canvas);
        }
    }

    /**
     * Down then up, as in a real press; Android's default Activity handling calls onBackPressed on
     * the up of a tracked down, so the down alone would do nothing.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the first free picture, waits for the colouring screen to be ready and leaves it. */
    private static void colourAndLeave(ActivityController<ContainActivity> list) {
        ((RecyclerView) list.get().findViewById(R.id.recycle_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.mask).performClick();
        // The list is paused here and resumed below to mimic it going behind the colouring screen
        // and coming back, so its return handling runs.
        list.pause();
        IxveTixActivity colouring = TestApp.openStarted(IxveTixActivity.class);
        // Waits up to 60 seconds for the control view to show as the sign of readiness, then idles
        // another 1.5 seconds before leaving.
        long end = System.currentTimeMillis() + 60000;
        while (colouring.findViewById(R.id.control_view).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            TestApp.sleep(50);
            TestApp.idle(50);
        }
        TestApp.idle(1500);
        colouring.onBackPressed();
        assertTrue(colouring.isFinishing());
        list.resume();
        TestApp.idle(100);
    }

    /** Drags the pager by two thirds of a card to the left, as a finger would, and lets it settle. */
    private static void swipeLeft(View list) {
        // Every event shares this down time so that together they form one gesture.
        long down = SystemClock.uptimeMillis();
        float y = list.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Seven 10% steps from 80% of the width end at 10%, a drag of 70% of the width.
        for (int i = 1; i <= 7; i++) {
            TestApp.idle(10);
            x -= list.getWidth() * 0.1f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle(1000);
    }

    /** The rate prompt on screen, or null. */
    private static Dialog ratePrompt() {
        // A shown dialog with a pos view counts as the prompt; if its message is not
        // like_it_msg_1, the test fails instead of skipping it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.pos) != null) {
                assertEquals(TestApp.app().getString(R.string.like_it_msg_1),
                        ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
                return dialog;
            }
        }
        return null;
    }

    /**
     * The tests take the cards in layout order as day order, so index 0 is the first day.
     */
    private static List<SignCardItemView> signCards(Dialog dialog) {
        List<SignCardItemView> cards = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), cards);
        return cards;
    }

    /**
     * A depth-first walk of the view tree; a card's own children are not searched, so a card
     * nested in a card is never collected.
     */
    private static void collect(View view, List<SignCardItemView> cards) {
        if (view instanceof SignCardItemView) {
            cards.add((SignCardItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cards);
            }
        }
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when no
     * view has the id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
