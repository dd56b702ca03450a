/*
 * Robolectric tests of MainActivity: its tab pager, its left drawer menu and coin balance, the
 * receiver it registers below API 33, the first-login dialog, and back handling. Each test first
 * runs TestApp.startToHome, then builds MainActivity with setup() and idles so that its pages and
 * any dialogs it shows by itself are present. The controller field keeps the activity's lifecycle
 * reachable after startup, so a test can pause and resume it. page() moves the pager and reads the
 * list of the selected page. drawFrames advances the looper and draws the window so drawer
 * animations finish, because Robolectric draws no frames unless asked.
 */
package com.ixvetix.colorbyletters;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvetix.colorbyletters.activity.GroupActivity;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.activity.LoginActivity;
import com.ixvetix.colorbyletters.activity.MainActivity;
import com.ixvetix.colorbyletters.activity.TipsActivity;
import com.ixvetix.colorbyletters.fragment.LeftMenuFragment;
import com.ixvetix.colorbyletters.fragment.MainFragment;
import com.ixvetix.colorbyletters.model.Category;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.CategoryService;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by each test that builds the screen, so that firstLoginDialogShowsOnceAndOpensLogin can
     * pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Builds MainActivity after the launcher path has run, and idles one second so its pages load
     * and its daily bonus dialog appears.
     */
    private MainActivity startMain() {
        TestApp.startToHome();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idle(1000);
        return controller.get();
    }

    @Test
    public void tabsListTheirContentAndOpenTheirScreens() {
        TestApp.startToHome();
        // One free picture with a saved fill becomes "my work".
        Group free = new GroupService().getFreeGroup();
        // The free group's first work is marked started with a fill path before the screen is
        // built, so My Works lists exactly this one work.
        Work mine = new WorkService().getWorkListByGid(free.getId()).get(0);
        mine.setEnable(1);
        mine.setFillBitmap(TestApp.app().getFilesDir() + "/fill_bitmap/mine.png");
        new WorkService().update(mine);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idle(1000);
        MainActivity main = controller.get();

        List<Category> categories = new CategoryService().getCategoryList();
        List<String> titles = new ArrayList<>();
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Tab order is three fixed tabs (My Works, Newest, Free) followed by one tab per category,
        // in service order and with localised names.
        List<String> expected = new ArrayList<>();
        expected.add("My Works");
        expected.add("Newest");
        expected.add("Free");
        for (Category category : categories) {
            expected.add(category.getLocalName(main));
        }
        assertEquals(expected, titles);

        RecyclerView myWorks = page(main, 0);
        assertEquals(1, myWorks.getAdapter().getItemCount());
        myWorks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpened(IxveTixActivity.class, mine.getWid());

        List<Group> newest = new GroupService().getNewestGroupList();
        RecyclerView newestList = page(main, 1);
        // Uses names() rather than laid-out cells, so every item in the newest list is read,
        // including any off screen.
        List<String> newestNames = names(newestList);
        assertEquals(newest.size(), newestNames.size());
        // The free group is never listed among the newest groups.
        assertFalse(newestNames.contains(free.getLocalName(main)));
        for (Group group : newest) {
            assertTrue(newestNames.contains(group.getLocalName(main)));
        }
        newestList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mask).performClick();
        assertOpened(GroupActivity.class, newest.get(0).getId());

        RecyclerView freeList = page(main, 2);
        List<Long> freeWorks = new ArrayList<>();
        for (Work work : new WorkService().getWorkListByGid(free.getId())) {
            freeWorks.add(work.getWid());
        }
        // The free page holds as many cells as the free group's stored size.
        assertEquals(free.getSize(), freeList.getAdapter().getItemCount());
        freeList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mask).performClick();
        // The first picture ever opened shows the tips first.
        Intent tips = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertTrue(freeWorks.contains(tips.getLongExtra("id", -1)));

        // Page 3 is the first category, since the three fixed tabs come before it.
        RecyclerView categoryList = page(main, 3);
        List<Long> groups = new ArrayList<>();
        for (Group group : new GroupService().getGroupListByCid(categories.get(0).getId())) {
            groups.add(group.getId());
        }
        assertEquals(groups.size(), categoryList.getAdapter().getItemCount());
        categoryList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mask).performClick();
        Intent started = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(groups.contains(started.getLongExtra("id", -1)));
        assertNotNull(TestApp.open(GroupActivity.class, started));
    }

    @Test
    public void leftMenuFollowsTheCoinsAndShowsTheChosenSection() {
        MainActivity main = startMain();
        LeftMenuFragment menu = (LeftMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer);
        ViewGroup menuView = (ViewGroup) menu.getView();
        // The menu's first child shows the balance with digit grouping, which is 1,000 coins at
        // the start.
        TextView coins = (TextView) menuView.getChildAt(0);
        assertEquals("1,000 coins", coins.getText().toString());

        // The daily bonus dialog of this screen pays out; the menu shows the new balance.
        AlertDialog sign = (AlertDialog) ShadowDialog.getLatestDialog();
        sign.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(500);
        assertTrue(UserDataUtil.getCoins() > 1000);
        // The expected text is formatted the same way, with grouping, so a balance of 1200 would
        // read "1,200 coins".
        assertEquals(String.format(Locale.US, "%,d coins", UserDataUtil.getCoins()), coins.getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        openDrawer(main, drawer);
        // Choosing the menu's second entry closes the drawer, marks that entry selected and shows
        // a visible MainFragment in the content area.
        menuView.getChildAt(1).performClick();
        drawFrames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(menuView.getChildAt(1).isSelected());
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(section instanceof MainFragment);
        assertTrue(section.isVisible());
    }

    /**
     * Below API 33 the screen takes its actions only from senders holding a permission that only
     * apps signed as this one get, and this app's own broadcast still arrives.
     */
    @Test
    public void ownBroadcastsReachTheScreenBelowApi33() throws Exception {
        TestApp.startToHome();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only while setup() runs, so the receiver is registered on the
        // below-33 path; the finally block restores it for everything that follows.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        TestApp.idle(1000);
        MainActivity main = controller.get();
        String permission = null;
        // Looks for the registered receiver whose filter takes the subscribe action and keeps the
        // permission it was registered with; the last match wins.
        for (ShadowApplication.Wrapper wrapper : shadowOf(TestApp.app()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("com.colorfeel.ixvetix.subscribe_action")) {
                permission = wrapper.broadcastPermission;
            }
        }
        assertNotNull("the receiver takes these actions from any app", permission);
        // That permission must have signature protection level, so only apps signed like this one
        // can send to the receiver.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                main.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);

        // A subscription starts: the billing helper sets the flag and tells the screens, whose
        // newest groups then show no price.
        RecyclerView newest = page(main, 1);
        assertEquals(View.VISIBLE, newest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_text).getVisibility());
        // The flag is set before the broadcast because the screens read it when they react; the
        // finally block clears it so later tests see a non-subscriber.
        AppConfig.subscribe_user = true;
        try {
            TestApp.app().sendBroadcast(new Intent("com.colorfeel.ixvetix.subscribe_action"));
            TestApp.idle(500);
            assertEquals(View.INVISIBLE, newest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_text).getVisibility());
        } finally {
            AppConfig.subscribe_user = false;
        }
    }

    @Test
    public void firstLoginDialogShowsOnceAndOpensLogin() {
        MainActivity main = startMain();
        // Pausing and resuming runs the resume path a second time, so a dialog shown on every
        // resume would be counted twice.
        controller.pause().resume();
        TestApp.idle(1000);
        // The expected message is formatted from the same string resource, with 1800 as its
        // argument.
        String message = String.format(main.getString(R.string.fir_login_msg), 1800);
        AlertDialog login = null;
        int shown = 0;
        // Counts every dialog shown so far whose msg view carries that message; exactly one must
        // match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = dialog.findViewById(R.id.msg);
            if (msg != null && message.equals(msg.getText().toString())) {
                login = (AlertDialog) dialog;
                shown++;
            }
        }
        assertEquals(1, shown);

        login.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertFalse(login.isShowing());
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen opened from the dialog is started and left with back, which finishes
        // it.
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, next).setup();
        loginScreen.get().onBackPressed();
        assertTrue(loginScreen.get().isFinishing());
        loginScreen.pause().stop().destroy();
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        openDrawer(main, drawer);
        pressBack(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // A second press within 2 s would end the process, so only the first press is made.
        pressBack(main);
        assertEquals(main.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    private static RecyclerView page(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Switches page without smooth scrolling, then idles so the page's fragment has created
        // its view.
        pager.setCurrentItem(index, false);
        TestApp.idle(500);
        // Reads the list from the fragment the adapter gives for that index; its view must already
        // exist, otherwise getView() is null.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView().findViewById(R.id.recycle_view);
    }

    private static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name_text)).getText().toString());
        }
        return names;
    }

    /**
     * Pops the next queued started intent and checks both its target class and its "id" extra.
     */
    private static void assertOpened(Class<?> type, long id) {
        Intent started = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra("id", -1));
    }

    /** Taps the toolbar's menu button, as a player opens the drawer. */
    private static void openDrawer(MainActivity main, DrawerLayout drawer) {
        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        // Taps every ImageButton directly under the toolbar; the navigation button that opens the
        // drawer is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        drawFrames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Robolectric draws no frames by itself; the drawer slides as frames are drawn. */
    private static void drawFrames(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Advances the looper in 16 ms steps up to 1000 ms, drawing each time, which gives 63
        // frames (time 0, 16, and so on up to 992).
        for (int time = 0; time < 1000; time += 16) {
            TestApp.idle(16);
            decor.draw(canvas);
        }
    }

    private static void pressBack(MainActivity main) {
        // Sends both key down and key up, as a real back press does, then draws frames so any
        // drawer animation it starts can finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        drawFrames(main);
    }
}
