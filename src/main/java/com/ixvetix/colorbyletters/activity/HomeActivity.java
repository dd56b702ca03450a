/*
 * Drives the home screen: a horizontal pager of category cards, a navigation drawer with menu
 * items, and back-key exit handling. initView wires the views and click listeners and fills the
 * pager from CategoryService, with a "Free" card placed first. While paging, the scroll listener
 * scales and dims each card by its distance from the centred slot, and the layout listener gives
 * side cards the same resting look after each layout. Start-up may queue the daily sign-in dialog
 * through DelayedDialogHandler and grants any pending extra coins from shared preferences.
 * drawerLayout is assigned in setupActionBar and used by the menu listeners to close the drawer;
 * the coin label refreshes as the drawer slides or opens.
 */
package com.ixvetix.colorbyletters.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.dialog.RateShareDialog;
import com.ixvetix.colorbyletters.dialog.SignDialog;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.model.Category;
import com.ixvetix.colorbyletters.service.CategoryService;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.IntentUtil;
import com.ixvetix.colorbyletters.util.ShareUtil;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.List;
import java.util.TimeZone;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Home scene
 */
public class HomeActivity extends BaseActivity {

    /**
     * Pager with one category card per page; set in initView and read by both card-scaling
     * listeners.
     */
    private RecyclerViewPager mRecyclerView;
    private TextView remainCoinsView;
    private View myCreationView;
    private View galleryView;

    private int curBg = 0;
    /**
     * Created with the no-argument constructor, so it posts to the thread that builds the
     * activity; onDestroy clears its queue.
     */
    private Handler handler = new DelayedDialogHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the fade pair for entering this screen; finish sets the same pair on leaving.
        overridePendingTransition(R.anim.activity_fade_enter, R.anim.activity_fade_exit);
        super.onCreate(savedInstanceState);
        BillingClientHelper.init();
    }


    @Override
    public int getContentViewRes() {
        return R.layout.activity_home;
    }

    @Override
    public void initView() {

        mRecyclerView = findViewById(R.id.list);
        myCreationView = findViewById(R.id.myCreationView);
        galleryView = findViewById(R.id.galleryView);

        // Side padding on the pager leaves room for neighbouring cards at the edges; the scroll
        // listener derives its centre slot from child and pager widths, not from this value.
        int padding = (int) getResources().getDimension(R.dimen.gallery_recycler_padding);
        mRecyclerView.setPadding(padding, 0, padding, 0);
        mRecyclerView.addOnScrollListener(scrollListener);

        // Horizontal and not reversed, so child index order matches left-to-right screen order,
        // which both card-scaling listeners rely on.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new GardenAdapter();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        }

        // addOnLayoutChangeListener exists only from API 11; below that, side cards get no resting
        // scale until the first scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mRecyclerView.addOnLayoutChangeListener(new CarouselLayoutListener());
        }

        remainCoinsView = findViewById(R.id.coins);
        myCreationView.setOnClickListener(new MyCreationClickListener());
        galleryView.setOnClickListener(new GalleryClickListener());

        findViewById(R.id.menu_import).setOnClickListener(new ImportMenuClickListener());
        findViewById(R.id.menu_home).setOnClickListener(new HomeMenuClickListener());
        findViewById(R.id.menu_gallery).setOnClickListener(new FinishedPicsMenuClickListener());
        findViewById(R.id.menu_daily_bonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This sign dialog's dismiss listener does nothing, unlike the start-up one in
                // DelayedDialogHandler, which clears MainActivity.signDialogShowing.
                new SignDialog(HomeActivity.this).show().setOnDismissListener(new DailyBonusDismissListener());
                drawerLayout.closeDrawer(Gravity.START, false);
            }

            class DailyBonusDismissListener implements DialogInterface.OnDismissListener {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            }
        });
        findViewById(R.id.menu_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, TipsActivity.class));
                drawerLayout.closeDrawer(Gravity.START, false);
            }
        });
        findViewById(R.id.menu_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.goMarket(HomeActivity.this, getPackageName());
                drawerLayout.closeDrawer(Gravity.START, false);
            }
        });
        findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.shareApp(HomeActivity.this);
                drawerLayout.closeDrawer(Gravity.START, false);
            }
        });

        findViewById(R.id.buy_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CoinsStoreActivity.class);
                intent.putExtra("slider", true);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.START, false);
            }
        });
        // Runs before the sign-date check below, which reads AppStaticField.sign_date.
        Init.initConfig(this);

        // Turns now into a whole local day count: milliseconds plus the zone's raw offset
        // (daylight saving not included), divided by 86,400,000. If that index is past sign_date,
        // e.g. day 100 against a stored 99, message 985 queues the sign-in dialog for 500 ms
        // later; on the same day (100 vs 100) nothing is queued.
        if (
                (int) ((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / (24 * 3600 * 1000))
            >
                AppStaticField.sign_date
        ) {
            handler.sendEmptyMessageDelayed(985, 500);
        }

        // Coins stored under "extra_coins" are shown in an animation, the stored value is zeroed,
        // then the coins are added to the balance; a value of 0 or less skips the block, so the
        // same coins are not granted again on a later initView.
        int extraCoins = SharedPreferencesUtil.getInt(this, "extra_coins", 0);
        if (extraCoins > 0) {
            new BuyCoinsAnimatorDialog.Builder(this).setCoins(extraCoins).show();

            SharedPreferencesUtil.putInt(this, "extra_coins", 0);
            UserDataUtil.addCoins(extraCoins);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void recordScreenView() {
    }

    ;

    public void onResume() {
        super.onResume();
        recordScreenView();
    }

    protected void onPause() {
        super.onPause();
    }

    ;

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_enter, R.anim.activity_fade_exit);
    }

    ;

    public void onDestroy() {
        super.onDestroy();
        // The delayed sign dialog would otherwise open on this dead window.
        handler.removeCallbacksAndMessages(null);
    }

    ;

    //监听退出接钮
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to exit() and returns false without calling super.onKeyDown; every other key
        // takes the default path.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    //记录上一次按返回接钮的时间
    long pressBackTime = -1;

    /**
     * Chooses between the rate prompt, the exit toast and actually quitting, in that order of
     * priority.
     */
    private void exit() {
        // showCommentDialog clears this flag, so the next back press falls through to the
        // two-press rule.
        if (AppStaticField.rate) {
            showCommentDialog();
        } else if (System.currentTimeMillis() - pressBackTime > 2000 || pressBackTime == -1) {
            // Example: a press at 10,000 ms shows the toast and stores 10,000; a press at 11,500
            // ms differs by 1,500, which is not over 2,000, so it quits; a press at 12,500 ms
            // would instead show the toast again and restart the window.
            Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
            pressBackTime = System.currentTimeMillis();
        } else {
            finish();
            // Ends the whole process after finish(), not only this activity.
            System.exit(0);
        }
    }

    private void showCommentDialog() {
        // Cleared before the dialog shows, so the prompt appears once until AppStaticField.rate is
        // set true again.
        AppStaticField.rate = false;

        RateShareDialog rateShareDialog = new RateShareDialog(this, true);
        final AlertDialog commentDialog = rateShareDialog.show();
        rateShareDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.pos) {
                    // The positive button stores -10000 under "rate_counter" before opening the
                    // store page for AppConfig.packageName; any button then dismisses the dialog.
                    SharedPreferencesUtil.putInt(HomeActivity.this, "rate_counter", -10000);
                    IntentUtil.goMarket(HomeActivity.this, AppConfig.packageName);
                }
                commentDialog.dismiss();
            }
        });
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Built in initView; supplies the category cards to the pager.
     */
    GardenAdapter adapter;

    class GardenAdapter extends RecyclerView.Adapter {

        public static final int VIEW_TYPE_DEFAULT_ITEM = 1002;

        /**
         * Fetched once, when the adapter is constructed; nothing in this class reloads it.
         */
        List<Category> categoryList = new CategoryService().getCategoryList();

        private int imageWidth;
        private int imageHeight;

        public GardenAdapter() {
            this.imageHeight = imageWidth * 1150/946;
            // Card width is 90% of the screen width, e.g. 972 px on a 1080 px screen.
            this.imageWidth = (int) (ViewUtil.getScreenWidth(HomeActivity.this) * 0.9);
            // A "Free" entry with id 0 is put at index 0, so it is the first page;
            // onBindViewHolder routes id 0 to the free pictures screen instead of a category
            // screen.
            categoryList.add(0, new Category(0L, "Free", -1));
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {

            return new GardenViewHolder(View.inflate(HomeActivity.this, R.layout.item_home, null));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     final int position) {
            GardenViewHolder vh = (GardenViewHolder) holder;

            final Category category = categoryList.get(position);
            // Stores the adapter position as the card's tag.
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Id 0 marks the prepended Free card; real categories open their own screen
                    // with their id and localised name.
                    if (category.getId() == 0) {
                        ContainActivity.startFreeActivity(HomeActivity.this);
                    } else{
                        ContainActivity.startCategoryActivity(HomeActivity.this, category.getId(), category.getLocalName(HomeActivity.this));
                    }
                }
            });

            // The cover path is parsed as a Uri and loaded by Glide into the card image; the label
            // uses the same localised name passed to startCategoryActivity.
            Glide.with(HomeActivity.this)
                    .load(Uri.parse(category.getCoverPath()))
                    .into(vh.imageView);
            vh.textView.setText(category.getLocalName(HomeActivity.this));

        }


        class GardenViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;

            public GardenViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                textView = itemView.findViewById(R.id.textView);

            }
        }

    }

    /**
     * After any layout of the pager, gives side cards scale 0.9 and alpha 0.7, the values
     * onScrolled gives at rate 0 on the right and rate 1 on the left, so cards match before the
     * first scroll.
     */
    class CarouselLayoutListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // shrink and fade the pages beside the current one
            if (mRecyclerView.getChildCount() < 3) {
                // With two children, the neighbour depends on the page: at position 0 the second
                // child is to the right; otherwise the first child is taken as the one to the
                // left.
                if (mRecyclerView.getChildAt(1) != null) {
                    if (mRecyclerView.getCurrentPosition() == 0) {
                        View v1 = mRecyclerView.getChildAt(1);
                        ViewCompat.setScaleX(v1, 0.9f);
                        ViewCompat.setScaleY(v1, 0.9f);
                        ViewCompat.setAlpha(v1, 0.7f);
                    } else {
                        View v1 = mRecyclerView.getChildAt(0);
                        ViewCompat.setScaleX(v1, 0.9f);
                        ViewCompat.setScaleY(v1, 0.9f);
                        ViewCompat.setAlpha(v1, 0.7f);
                    }
                }
            } else {
                // With three or more children, indexes 0 and 2 are the cards either side of the
                // centre, given the left-to-right child order.
                if (mRecyclerView.getChildAt(0) != null) {
                    View v0 = mRecyclerView.getChildAt(0);
                    ViewCompat.setScaleX(v0, 0.9f);
                    ViewCompat.setScaleY(v0, 0.9f);
                    ViewCompat.setAlpha(v0, 0.7f);
                }

                if (mRecyclerView.getChildAt(2) != null) {
                    View v2 = mRecyclerView.getChildAt(2);
                    ViewCompat.setScaleX(v2, 0.9f);
                    ViewCompat.setScaleY(v2, 0.9f);
                    ViewCompat.setAlpha(v2, 0.7f);
                }
            }
        }
    }

    private RecyclerViewPager.OnScrollListener scrollListener = new RecyclerViewPager.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            int childCount = mRecyclerView.getChildCount();
            int width = mRecyclerView.getChildAt(0).getWidth();
            // The left edge a centred card would have: a 1080 px pager with 900 px cards gives
            // (1080 - 900) / 2 = 90.
            int padding = (mRecyclerView.getWidth() - width) / 2;

            for (int j = 0; j < childCount; j++) {
                View v = recyclerView.getChildAt(j);
                // scale and fade each page linearly by its distance from the centered slot

                float rate = 0;
                // At or left of the slot, rate rises from 0 to 1 as the card slides one width left
                // and stays 1 beyond that. With padding 90 and width 900, a left edge of -360
                // gives (90 + 360) / 900 = 0.5, so scale 0.95 and alpha 0.85.
                if (v.getLeft() <= padding) {
                    if (v.getLeft() >= padding - v.getWidth()) {
                        rate = (padding - v.getLeft()) * 1.0f / v.getWidth();
                    } else {
                        rate = 1;
                    }
                    ViewCompat.setScaleX(v, 1 - rate * 0.1f);
                    ViewCompat.setScaleY(v, 1 - rate * 0.1f);
                    ViewCompat.setAlpha(v, 1 - rate * 0.3f);
                } else {
                    // Pages right of the centre slot grow and brighten as their left edge nears the
                    // slot. A page whose left edge is past the right padding keeps rate 0, so it
                    // is scaled to 0.9 and dimmed to 0.7, as the page left of the centre is.
                    if (v.getLeft() <= recyclerView.getWidth() - padding) {
                        // With pager 1080, padding 90 and width 900, a left edge of 540 gives
                        // (1080 - 90 - 540) / 900 = 0.5, the same look as the left example; a card
                        // at left 90 takes the other branch with rate 0 and full size.
                        rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1.0f / v.getWidth();
                    }
                    ViewCompat.setScaleX(v, 0.9f + rate * 0.1f);
                    ViewCompat.setScaleY(v, 0.9f + rate * 0.1f);
                    ViewCompat.setAlpha(v, 0.7f + rate * 0.3f);
                }

            }

        }
    };

    class ImportMenuClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Opens the import screen and closes the drawer at once, without animation.
            startActivity(new Intent(HomeActivity.this, ImportActivity2.class));
            drawerLayout.closeDrawer(Gravity.START, false);
        }
    }

    /**
     * Home is the current screen, so only the drawer closes, here with animation, unlike the other
     * menu items.
     */
    class HomeMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Opens the same finished-pictures screen as the drawer's gallery item.
     */
    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ContainActivity.startFinishedPicsActivity(HomeActivity.this);
        }
    }

    class MyCreationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ContainActivity.startMyWorkActivity(HomeActivity.this);
        }
    }

    class FinishedPicsMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ContainActivity.startFinishedPicsActivity(HomeActivity.this);
            drawerLayout.closeDrawer(Gravity.START, false);
        }
    }

    /**
     * Message 985 shows the sign-in dialog and keeps MainActivity.signDialogShowing true until it
     * is dismissed; message 2 shows the coin animation for 1800 coins.
     */
    class DelayedDialogHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            switch (msg.what) {
                case 985:   // show the daily sign-in dialog
                    new SignDialog(HomeActivity.this).show().setOnDismissListener(new SignDialogResetListener());
                    // Set after the dialog shows and cleared by SignDialogResetListener on
                    // dismiss, so the flag spans exactly the dialog's visible time.
                    MainActivity.signDialogShowing = true;
                    break;
                case 2:
                    new BuyCoinsAnimatorDialog.Builder(HomeActivity.this).setCoins(1800).show();
                    break;
            }
        }

        class SignDialogResetListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.signDialogShowing = false;
            }
        }
    }

    @Override
    protected boolean needToolBar() {
        return true;
    }

    @Override
    protected void setupActionBar() {
        // drawerLayout is assigned only here, and only when tool_bar is found; the menu listeners
        // close the drawer through it.
        toolbar = findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            drawerLayout = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle mToggle =
                    new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
            // The toggle's own indicator is turned off and replaced by ic_menu, whose click opens
            // the drawer; the toggle is still registered as a drawer listener.
            mToggle.setDrawerIndicatorEnabled(false);
            mToggle.syncState();
            drawerLayout.addDrawerListener(mToggle);
            drawerLayout.addDrawerListener(new CoinsDrawerListener());

            toolbar.setNavigationIcon(R.drawable.ic_menu);
            toolbar.setNavigationOnClickListener(new NavigationIconClickListener());
        }
    }

    private DrawerLayout drawerLayout;
    /**
     * Last coin count written to remainCoinsView; starts at 0.
     */
    private int remainCoins;

    class NavigationIconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    class CoinsDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // refresh the coin count only when it has changed
            if (remainCoins != UserDataUtil.getCoins()) {
                // Compared with the cached remainCoins, so a balance of 0 matches the initial
                // value and leaves the label untouched until onDrawerOpened.
                remainCoinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()));
                remainCoins = UserDataUtil.getCoins();
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Opening always rewrites the label and the cache, covering any case the slide check
            // skipped.
            remainCoinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()));
            remainCoins = UserDataUtil.getCoins();
        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

}
