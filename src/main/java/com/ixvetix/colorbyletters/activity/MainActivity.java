/*
 * Runs the app's main screen: a left drawer menu plus one content section at a time, switched by
 * type through tagged fragments. Ad and Firebase helpers live in a retained fragment so they
 * outlive activity recreation, and each new instance rebinds its own Handler to the Firebase
 * helper. MainHandler routes the helper's numbered messages to coin, group, category and free-work
 * updates in the main section. A broadcast receiver starts downloads or refreshes the main
 * section. Static flags record which dialogs were open, so onResume can show them again after the
 * previous instance was destroyed.
 */
package com.ixvetix.colorbyletters.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.dialog.FirstLoginDialog;
import com.ixvetix.colorbyletters.dialog.InviteeDialog;
import com.ixvetix.colorbyletters.dialog.SignDialog;
import com.ixvetix.colorbyletters.fragment.BaseFragment;
import com.ixvetix.colorbyletters.fragment.CategoryFragment;
import com.ixvetix.colorbyletters.fragment.FragmentHelper;
import com.ixvetix.colorbyletters.fragment.LeftMenuFragment;
import com.ixvetix.colorbyletters.fragment.MainFragment;
import com.ixvetix.colorbyletters.fragment.NewestFragment;
import com.ixvetix.colorbyletters.fragment.retained.TaskFragment;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.helper.FirebaseHelper;
import com.ixvetix.colorbyletters.helper.IconAdHelper;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class MainActivity extends BaseActivity implements BaseFragment.ToolbarSetupListener, LeftMenuFragment.LeftMenuListener {
    protected DrawerLayout drawerLayout;

    /**
     * -1 means no earlier back press; otherwise the time of the last press that showed the exit
     * toast.
     */
    private long pressBackTime = -1;
    private LeftMenuFragment leftMenu;
    /**
     * Static so it outlives recreation; initView reopens this section, and 0 is the main section.
     */
    private static int currentFragmentType = 0;

    /**
     * Registered in setupView and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    private FirebaseHelper firebaseHelper;
    /**
     * Created with the activity on the main thread, so handleMessage runs on the main thread.
     */
    private Handler handler = new MainHandler();

    private IconAdHelper iconAdHelper;

    /**
     * Each flag is set when its dialog is shown and cleared by its dismiss listener. If one is
     * still true when a new instance resumes after isDestroy was set, onResume shows that dialog
     * again.
     */
    public static boolean inviteeDialogShown, firstLoginShown, signDialogShowing;
    /**
     * Set in onDestroy and cleared at the end of onResume. It is static, so the next instance can
     * see that the previous one was destroyed.
     */
    public static boolean isDestroy;
    /**
     * workPath and workBmp hold the work waiting for storage permission request 609. The path wins
     * if both are set, and both are cleared once the result arrives.
     */
    public String workPath;
    public Bitmap workBmp;

    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only cases 1, 3, 4, 5 and 6 read the bundle.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                //update coins
                case 0:
                    leftMenu.updateCoinsView();
                    break;

                //change group status
                case 1:
                    // The sender must put a HashSet under "set", or the cast fails.
                    Set<Integer> set = (HashSet<Integer>) bundle.getSerializable("set");
                    updateGroupEnable(set);
                    break;

                //popup buy coins dialog
                case 2:
                    new BuyCoinsAnimatorDialog.Builder(MainActivity.this).setCoins(1800).show();
                    break;

                //add new cate fragment
                case 3:
                    // Skipped quietly when the main section has not been added yet.
                    MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);
                    if (fragment != null) {
                        // getLong yields 0 when "id" is absent.
                        Long cid = bundle.getLong("id");
                        if (cid != null) {
                            fragment.addCateFragment(cid);
                        }
                    }
                    break;

                case 4:
                    // addCateFragment does its own check for a missing main section.
                    addCateFragment(bundle.getLong("id"));
                    break;

                // load pictures
                case 5:
                    loadFreeWorkList(bundle.getInt("size"));
                    break;

                // reload particular group
                case 6:
                    reloadGroup(bundle.getLong("id"));
                    break;

                // invitation failed dialog
                case 7:
                    // The button can only be recoloured after show(), because getButton returns it
                    // only once the dialog exists.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.invite_failed_title);
                    builder.setMessage(R.string.invite_failed_msg);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show().getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
                    break;

                //show sign dialog
                case 985:
                    // Sent 500 ms after startup on a new day. The flag lets a recreated activity
                    // re-show the dialog, and the dismiss listener clears it.
                    new SignDialog(MainActivity.this).show().setOnDismissListener(new MessageSignDismissListener());
                    signDialogShowing = true;
                    break;
            }
        }

        class MessageSignDismissListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                signDialogShowing = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the slide animation applies to this activity's entry.
        MainActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean needToolBar() {
        return false;
    }

    @Override
    public int getContentViewRes() {
        return R.layout.activity_main;
    }

    @Override
    public void setupTitle() {
        toolbar.setTitle(R.string.app_name);
    }

    @Override
    public void initView() {
        // The listener points back here, so drawer clicks reach onMenuClick.
        leftMenu = new LeftMenuFragment();
        leftMenu.setLeftMenuListener(MainActivity.this);

        // In landscape the drawer width comes from a dimension resource instead of the layout.
        if (!isPortrait) {
            FrameLayout drawer = findViewById(R.id.drawer);
            Resources res = getResources();
            drawer.getLayoutParams().width = res.getDimensionPixelSize(R.dimen.left_menu_width);
        }

        // replace rather than add, so a recreated activity does not stack a second menu in the
        // drawer.
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer, leftMenu).commit();

        drawerLayout = findViewById(R.id.drawer_layout);
        // drawerLayout must already be assigned, because onMenuClick ends in closeLeftMenu.
        onMenuClick(currentFragmentType);
    }

    @Override
    public void setupView() {
        //get firebase helper, icon helper from fragment
        FragmentManager fm = getSupportFragmentManager();
        boolean retained = true;
        // A fragment found under this tag holds the helpers an earlier instance stored. If none is
        // found, a new one is added and everything is built from scratch.
        TaskFragment retainedFragment = (TaskFragment) fm.findFragmentByTag("task_fragment");
        if (retainedFragment == null) {
            retainedFragment = new TaskFragment();
            fm.beginTransaction().add(retainedFragment, "task_fragment").commit();
            retained = false;
        }
        // This branch builds fresh helpers and runs one-time startup: config, the daily sign check
        // and pending coins. The else branch only reuses the helpers and binds them to this
        // instance's handler.
        if (!retained || retainedFragment.getIconAdHelper() == null) {
            iconAdHelper = new IconAdHelper();
            iconAdHelper.setup();
            iconAdHelper.fetchAds();
            retainedFragment.setIconAdHelper(iconAdHelper);

            firebaseHelper = new FirebaseHelper();
            firebaseHelper.setHandler(handler);
            retainedFragment.setFirebaseHelper(firebaseHelper);

            Init.initConfig(this);
            // Day number in local standard time: milliseconds since the epoch plus the raw zone
            // offset (no daylight saving), divided by 86,400,000. Example: 1,000,000,000,000 ms
            // with a +8 h offset of 28,800,000 gives 1,000,028,800,000 / 86,400,000 = day 11574.
            int todayDateInCalendar = (int) ((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / (60 * 60 * 24 * 1000));
            // The sign dialog goes out only when today is after the stored sign_date. onDestroy
            // drops the queued message if the activity dies within the 500 ms.
            if (todayDateInCalendar > AppStaticField.sign_date) {
                handler.sendEmptyMessageDelayed(985, 500);
            }

            //coin > 0, award pending extra coins
            int coin = SharedPreferencesUtil.getInt(this, "extra_coins", 0);
            if (coin > 0) {
                new BuyCoinsAnimatorDialog.Builder(this).setCoins(coin).show();

                // Reset to 0 before the coins are added, so one stored amount is awarded only
                // once.
                SharedPreferencesUtil.putInt(this, "extra_coins", 0);
                UserDataUtil.addCoins(coin);
            }
        } else {
            iconAdHelper = retainedFragment.getIconAdHelper();
            iconAdHelper.setup();

            firebaseHelper = retainedFragment.getFirebaseHelper();
            firebaseHelper.setHandler(handler);
        }

        //billing
        BillingClientHelper.init();

        receiver = new MainBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.colorfeel.ixvetix.download_task_action");
        filter.addAction("com.colorfeel.ixvetix.subscribe_action");
        // On API 33 and up a receiver flag is required.
        if (Build.VERSION.SDK_INT >= 33) {
            // Context.RECEIVER_NOT_EXPORTED: only broadcasts from this app are delivered
            MainActivity.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only broadcasts from holders of this app's signature-level permission are delivered.
            MainActivity.this.registerReceiver(receiver, filter, "com.ixvetix.colorbyletters.permission.INTERNAL_BROADCAST", null);
        }
    }

    /**
     * Null-guarded, unlike updateCoinsView, so it is usable before initView.
     */
    public void updateLeftMenuCoins() {
        if (leftMenu != null)
            leftMenu.updateCoinsView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the latest one.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a restart, getIntent returns null until a new intent arrives.
        if (getIntent() != null) {
            setIntent(null);
        }
    }

    /**
     * Expects the main section to exist. Only category fragments currently added get the new set,
     * and the newest list is updated the same way.
     */
    private void updateGroupEnable(Set<Integer> groupLink) {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);
        Set<Long> category = mainFragment.getCateFragmentIdSet();
        for (Long id : category) {
            CategoryFragment cFragment = mainFragment.getCateFragmentById(id);
            if (cFragment.isAdded()) {
                cFragment.setGroupEnable(groupLink);
            }
        }
        NewestFragment newestFragment = mainFragment.getNewestFragment();
        if (newestFragment != null && newestFragment.isAdded()) {
            newestFragment.setGroupEnable(groupLink);
        }
    }

    public void logout() {
        firebaseHelper.logout(MainActivity.this);
    }

    /**
     * A category with no fragment is added to the main section. An existing, attached one rebuilds
     * its group list, and the newest list is refreshed in both cases.
     */
    private void addCateFragment(long cid) {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);
        // The main section is added only once it has been shown; until then there is nothing to
        // update.
        if (mainFragment == null) {
            return;
        }
        CategoryFragment fragment = mainFragment.getCateFragmentById(cid);
        if (fragment == null) {
            // Always true here, after the return above.
            if (mainFragment != null) {
                mainFragment.addCateFragment(cid);
            }
        } else {
            if (fragment.isAdded())
                fragment.initGroupList();
        }

        NewestFragment newestFragment = mainFragment.getNewestFragment();
        if (newestFragment != null && newestFragment.isAdded()) {
            newestFragment.refreshGroupList();
        }
    }

    /**
     * Update whole groups for particular id
     *
     * @param gid
     */
    private void reloadGroup(long gid) {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);

        Set<Long> ids = mainFragment.getCateFragmentIdSet();
        for (Long cid : ids) {
            CategoryFragment categoryFragment = mainFragment.getCateFragmentById(cid);
            if (categoryFragment.isAdded())
                categoryFragment.loadGroup(gid);
        }

        //update particular group in newest
        if (mainFragment.getNewestFragment() != null && mainFragment.getNewestFragment().isAdded()) {
            mainFragment.getNewestFragment().reloadGroup(gid);
        }
    }

    /**
     * Expects the main section to exist. Only an attached free-work fragment loads, with the size
     * given in the message.
     */
    private void loadFreeWorkList(int size) {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);
        if (mainFragment.getFreeFragment() != null &&
                mainFragment.getFreeFragment().isAdded()) {
            mainFragment.getFreeFragment().load(size);
        }
    }

    /**
     * Requires initView to have run, as leftMenu is not null-checked.
     */
    public void updateCoinsView() {
        leftMenu.updateCoinsView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are ignored, and the field is then nulled.
        if (receiver != null) {
            try {
                MainActivity.this.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            receiver = null;
        }
        // Queued messages, such as the delayed sign dialog, would otherwise reach this dead window.
        handler.removeCallbacksAndMessages(null);
        // Read by the next instance's onResume to decide whether to restore dialogs.
        isDestroy = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The invitee dialog takes priority. It clears show_login_tip, so the first-login dialog
        // does not also appear from the tip flag.
        if (AppConfig.sharedFlag || (inviteeDialogShown && isDestroy)) {
            String inviterName = SharedPreferencesUtil.getString(this, "invitedName", getString(R.string.inviter_friend));
            InviteeDialog invite = new InviteeDialog(MainActivity.this);
            invite.setPositiveClickListener(new InviteeClickListener());
            invite.setOnDismissListener(new InviteeDismissListener());
            invite.setInviterName(inviterName);
            invite.show();
            inviteeDialogShown = true;
            AppConfig.sharedFlag = false;
            AppStaticField.show_login_tip = false;
        } else {
            if (AppStaticField.show_login_tip || (firstLoginShown && isDestroy)) {
                new FirstLoginDialog(this).show().setOnDismissListener(new FirstLoginDismissListener());
                firstLoginShown = true;
                AppStaticField.show_login_tip = false;
            }
        }
        // Restores the sign dialog that was open when the previous instance was destroyed.
        if (signDialogShowing && isDestroy) {
            new SignDialog(MainActivity.this).show().setOnDismissListener(new SignDismissListener());
            signDialogShowing = true;
        }
        // Cleared so later resumes of this instance do not show restored dialogs again.
        isDestroy = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onToolbarSetup(Toolbar toolbar) {
        // Each call adds another drawer listener, built for the toolbar the shown fragment
        // supplies. syncState sets the icon to match the drawer's state.
        ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        mToggle.syncState();
        drawerLayout.addDrawerListener(mToggle);
    }

    @Override
    public void onMenuClick(int type) {
        // type indexes FRAGMENT_NAMES. Every other existing section is hidden, and the chosen one
        // is shown, or created and added under its name tag. A single commit applies all of it.
        currentFragmentType = type;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        BaseFragment fragment;
        for (int i = 0; i < FragmentHelper.FRAGMENT_TYPES.length; i++) {
            fragment = (BaseFragment) fm.findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[FragmentHelper.FRAGMENT_TYPES[i]]);
            if (fragment != null && type != FragmentHelper.FRAGMENT_TYPES[i]) {
                ft.hide(fragment);
            }
        }
        fragment = (BaseFragment) fm.findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[type]);
        if (fragment == null) {
            fragment = FragmentHelper.getFragmentByType(type);
            fragment.setToolbarSetupListener(MainActivity.this);
            ft.add(R.id.content, fragment, FragmentHelper.FRAGMENT_NAMES[type]);
        } else {
            fragment.setToolbarSetupListener(MainActivity.this);
            ft.show(fragment);
        }

        ft.commit();
        if (leftMenu != null)
            leftMenu.selectMenu(type);
        closeLeftMenu();
    }

    public void closeLeftMenu() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it. Otherwise any visible section may consume the
        // press through shouldInterceptBack before the exit logic runs.
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            BaseFragment bFragment;
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < FragmentHelper.FRAGMENT_TYPES.length; i++) {
                bFragment = (BaseFragment) fm.findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[FragmentHelper.FRAGMENT_TYPES[i]]);
                if (bFragment != null && !bFragment.isHidden()) {
                    boolean canInterceptBack = false;
                    if (bFragment instanceof BaseFragment) {
                        canInterceptBack = bFragment.shouldInterceptBack();
                    }
                    if (canInterceptBack) {
                        return;
                    }
                }
            }

            long currentTime = System.currentTimeMillis();
            // Two presses within 2000 ms exit. Example: a press at 10,000 ms shows the toast, and
            // one at 11,500 (1,500 later) finishes and ends the process. A press at 12,500 (2,500
            // later) instead shows the toast again and becomes the new reference time.
            if (currentTime - pressBackTime > 2000 || pressBackTime == -1) {
                Toast.makeText(MainActivity.this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
                pressBackTime = currentTime;
            } else {
                finish();
                // finish() is followed by System.exit, ending the whole process rather than just
                // this screen.
                System.exit(0);
            }
        } else {
            closeLeftMenu();
        }
    }

    public IconAdHelper getIconAdHelper() {
        return iconAdHelper;
    }

    /**
     * A download action carries either a list "ids" of [tid, gid] pairs, each held as Long, or
     * single "tid" and "gid" extras. In the single form -1 means absent, and both are needed. A
     * subscribe action refreshes the main section if it exists.
     */
    private class MainBroadcastReceiver extends BroadcastReceiver {
        private final MainActivity activity;

        private MainBroadcastReceiver(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.colorfeel.ixvetix.download_task_action".equals(intent.getAction())) {
                ArrayList<Object[]> idPairs = (ArrayList<Object[]>) intent.getSerializableExtra("ids");
                if (idPairs != null) {
                    for (Object[] ids : idPairs)
                        activity.firebaseHelper.download((Long) ids[0], (Long) ids[1]);
                } else {
                    long tid = intent.getLongExtra("tid", -1);
                    long gid = intent.getLongExtra("gid", -1);
                    if (tid != -1 && gid != -1)
                        activity.firebaseHelper.download(tid, gid);
                }
            } else if ("com.colorfeel.ixvetix.subscribe_action".equals(intent.getAction())) {
                MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);
                if (fragment != null)
                    fragment.refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Empty or denied results show a toast. A grant saves the pending work and confirms with a
        // snackbar. Either way the pending work is cleared afterwards.
        if (requestCode == 609) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, R.string.permission_storage, Toast.LENGTH_SHORT).show();
            } else if (workPath != null || workBmp != null) {
                if (workPath != null) {
                    FileUtil.save(this, workPath, true);
                } else if (workBmp != null) {
                    FileUtil.save(this, workBmp, true);
                }
                Snackbar snackbar = Snackbar.make(findViewById(R.id.content), R.string.save_to_album, Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(0xff2b262d);
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(0xffffffff);
                snackbar.show();
            }
            workPath = null;
            workBmp = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    class InviteeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the login screen with a slide from the bottom.
            MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
            MainActivity.this.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
        }
    }

    class SignDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Clears the flag, so a later recreation does not restore the sign dialog.
            signDialogShowing = false;
        }
    }

    class FirstLoginDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Clears the flag, so a later recreation does not restore the first-login dialog.
            firstLoginShown = false;
        }
    }

    class InviteeDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears the flag, so a later recreation does not restore the invitee dialog.
            inviteeDialogShown = false;
        }
    }
}
