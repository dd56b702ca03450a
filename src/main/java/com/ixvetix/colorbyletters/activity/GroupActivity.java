/*
 * Shows one picture category: a collapsing header with the category cover, a staggered grid of its
 * works, and a buy footer while the category is still locked for a non-subscriber. On first entry
 * the header grows from a rectangle passed in the launching intent while the grid items slide up,
 * and finish() plays the reverse before closing; the static entered flag tells a fresh entry from
 * a recreation. Taps open the editor, a tips screen, a per-work popup or the unlock flow, which
 * runs through the coin purchase, consume and subscription callbacks and ends in unlockGroup.
 * Dialog visibility is kept in public static flags so MessageHandler can reopen the same dialogs
 * after a recreation, and two broadcast receivers keep workList and the cover in step with
 * downloads and edits made elsewhere.
 */
package com.ixvetix.colorbyletters.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.dialog.PurchaseCoinsDialog;
import com.ixvetix.colorbyletters.dialog.PurchaseCoinsDialogLand;
import com.ixvetix.colorbyletters.dialog.RateShareDialog;
import com.ixvetix.colorbyletters.dialog.SubscribeDialog;
import com.ixvetix.colorbyletters.dialog.UnlockCategoryDialog;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.helper.BuyCoinsHelper;
import com.ixvetix.colorbyletters.listener.OnPurchaseListener;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.AppUtil;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.IntentUtil;
import com.ixvetix.colorbyletters.util.PermissionsUtil;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;
import com.ixvetix.colorbyletters.view.CategoryImageView;
import com.ixvetix.colorbyletters.view.InterceptCoordinatorLayout;
import com.ixvetix.colorbyletters.view.ScaleCardView;
import com.ixvetix.colorbyletters.view.WorkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the listener interfaces of the unlock, subscription, billing and coin dialogs, so
 * every purchase result comes back to this activity; InterceptListener lets the root layout query
 * isIntercept.
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener, SubscribeDialog.SubscribeListener, BillingClientHelper.BillingListener,
        BuyCoinsHelper.BuyCoinsListener, OnPurchaseListener, InterceptCoordinatorLayout.InterceptListener {
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout toolbarLayout;
    private ImageView topImg, animatorImg;
    private View mask, footer, appBar, animatorView;
    private TextView priceTextView, nameTextView, pictureNum;
    private StaggeredGridLayoutManager layoutManager;
    private Group group;
    private List<Work> workList;
    /**
     * padding is the 2dp dimension in pixels, columnCount is 2 in portrait and 3 in landscape, and
     * itemSize is the image width of one cell, all computed once in setupView.
     */
    private int padding, columnCount, itemSize;
    private GroupAdapter groupAdapter;
    private ImageLoader imageLoader;
    // null : not shown yet,  false : entered with the transition animation,  true : recreated, dialogs are restored without animation
    private static Boolean entered;
    /**
     * Set once the enter animation has been started from onWindowFocusChanged, so later focus
     * changes do not start it again.
     */
    private boolean hasFocused = false;
    private BroadcastReceiver workUpdateReceiver, groupWorkUpdateReceiver;
    private Drawable smallIcon, middleIcon, largeIcon;
    /**
     * isScrolling is true only while a fling settles, and isScrollSlow follows the last scroll
     * step. animating is true from first entry until the enter transition ends, and while it is
     * true, clicks and finish() are ignored.
     */
    private boolean isScrollSlow, isScrolling, animating = false;

    /**
     * Position of the work whose save waits for the storage permission result handled under
     * request code 609.
     */
    private int pendingSavePosition;
    /**
     * Static so that the share prompt rebuilt by MessageHandler after a recreation opens the same
     * work.
     */
    public static int pendingSharePosition;
    /**
     * Static so they outlive a recreated instance: each is set when its dialog opens, cleared by
     * its dismiss listener, and read by RATE_DIALOG_PENDING to show the dialog again. destroyed is
     * set in onDestroy and lets onResume reopen the rate dialog.
     */
    public static boolean rateDialogShowing = false, shareDialogShowing = false, unlockDialogShowing = false;
    public static boolean buyCoinsDialogShowing = false, consumeCoinsDialogShowing = false, destroyed = false;
    private BuyCoinsHelper buyCoinsHelper;
    /**
     * buyAfterCoins marks a coin purchase started because the balance was too low to unlock, so
     * onBought can complete the unlock. The two coins animator flags make onResume show
     * BuyCoinsAnimatorDialog once, and then both are cleared.
     */
    private boolean buyAfterCoins = false, coinsAnimatorPending = false, coinsAnimatorRequested = false;
    /**
     * Receives the delayed messages that restore dialogs after a recreation and reset entered
     * after the exit transition.
     */
    private Handler handler = new MessageHandler();
    private static String TAG = "GroupActivity";

    @Override
    protected boolean needToolBar() {
        return true;
    }

    @Override
    public int getContentViewRes() {
        return R.layout.activity_group;
    }

    /**
     * Looks up the views used by setupView and the transition; the view with id img must be a
     * CategoryImageView for the cast below.
     */
    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycle_view);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        topImg = findViewById(R.id.img);
        ((CategoryImageView) topImg).setPortrait(isPortrait);
        animatorImg = findViewById(R.id.animator_img);
        appBar = findViewById(R.id.appbar);
        priceTextView = findViewById(R.id.price_text);
        nameTextView = findViewById(R.id.name_text);
        pictureNum = findViewById(R.id.picture_num);
        mask = findViewById(R.id.mask);
        animatorView = findViewById(R.id.animator_view);
        footer = findViewById(R.id.footer);
    }

    /**
     * Runs after initView: it prepares icons and title styling, reads the group and its works,
     * builds the grid, and chooses between an animated first entry and a restore.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void setupView() {
        // The three size icons get bounds from their intrinsic size because setCompoundDrawables,
        // used in onBind, expects drawables whose bounds are already set.
        smallIcon = getResources().getDrawable(R.drawable.ic_s);
        middleIcon = getResources().getDrawable(R.drawable.ic_mid);
        largeIcon = getResources().getDrawable(R.drawable.ic_l);
        smallIcon.setBounds(0, 0, smallIcon.getIntrinsicWidth(), smallIcon.getIntrinsicHeight());
        middleIcon.setBounds(0, 0, middleIcon.getIntrinsicWidth(), middleIcon.getIntrinsicHeight());
        largeIcon.setBounds(0, 0, largeIcon.getIntrinsicWidth(), largeIcon.getIntrinsicHeight());
        toolbarLayout.setExpandedTitleColor(Color.WHITE);
        toolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        toolbarLayout.setExpandedTitleGravity(Gravity.CENTER);

        padding = getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        if (isPortrait) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }

        // Two outer paddings come off the screen width, the rest is split per column, and each
        // cell loses its own two paddings. Example: 1080 px wide, padding 4, portrait gives (1080
        // - 8) / 2 - 8 = 528.
        itemSize = (point.x - 2 * padding) / columnCount - 2 * padding;
        // The category id comes from the intent extra id, with 0 when the extra is absent.
        long gid = getIntent().getLongExtra("id", 0);
        group = new GroupService().getGroupById(gid);
        // Without a group there is nothing to show, and no transition to play.
        if (group == null) {
            super.finish();
            return;
        }
        pictureNum.setText(group.getSize() + getString(R.string.pictures));

        // The footer starts INVISIBLE rather than GONE so it keeps its height, which
        // animateTransition reads to slide it in. An enabled category or a subscriber never gets
        // the footer.
        if (group.isEnable() != 1 && !AppConfig.subscribe_user) {
            footer.setVisibility(View.INVISIBLE);
            footer.findViewById(R.id.buy).setOnClickListener(this);
            priceTextView.setText("" + group.getPrice());
            nameTextView.setText(group.getLocalName(this) + getString(R.string.category));
        } else {
            footer.setVisibility(View.GONE);
        }
        toolbarLayout.setTitle(group.getLocalName(this));
        // The works are read by the same id, sorted by position, and trimmed to one per position
        // when there are more rows than the category size.
        workList = sortAndRemoveDuplicates(group, new WorkService().getWorkListByGid(gid));
        // The layout manager has to be set before the enter animation looks up the visible
        // children by position.
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        groupAdapter = new GroupAdapter();
        recyclerView.setAdapter(groupAdapter);
        recyclerView.addItemDecoration(new PaddingItemDecoration());
        recyclerView.addOnScrollListener(new ScrollListener());

        imageLoader = ImageLoader.getInstance();
        if (group.getCover().startsWith("gs://")) {
            registerGroupWorkUpdateReceiver();
        } else {
            imageLoader.load(group.getCover(), topImg);
            imageLoader.load(group.getCover(), animatorImg);
        }
        // First entry: record it, block input until the enter transition has run, and ask for
        // downloads of the missing images. Otherwise the activity was recreated, so the header
        // appears without animation, and any dialog recorded as showing is reopened 500 ms later.
        if (GroupActivity.entered == null) {
            GroupActivity.entered = false;
            animating = true;
            requestDownloads();
        } else {
            handler.sendEmptyMessageDelayed(MessageHandler.RATE_DIALOG_PENDING, 500);
            GroupActivity.entered = true;
        }

        // The root layout asks isIntercept through this listener.
        InterceptCoordinatorLayout layout = findViewById(R.id.main_content);
        layout.setListener(this);
    }

    private void requestDownloads() {
        ArrayList<Long[]> downloadIds = new ArrayList<>();
        for (int i = 0; i < workList.size(); i++) {
            Work work = workList.get(i);
            if (work.getFillBitmap() == null) {
                if (work.getSrcBitmap().startsWith("gs://"))
                    downloadIds.add(new Long[]{Long.parseLong(work.getSrcBitmap().substring(5)), work.getWid()});
                if (work.getPixelsBitmap().startsWith("gs://"))
                    downloadIds.add(new Long[]{Long.parseLong(work.getPixelsBitmap().substring(5)), work.getWid()});
            }
        }
        if (downloadIds.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.colorfeel.ixvetix.download_task_action");
            intent.putExtra("ids", downloadIds);
            sendBroadcast(intent);
        }
    }

    /**
     * Acts on the first focus gain, when views have their sizes. After a recreation it shows
     * footer, header, title and grid at full opacity and places the title and picture count above
     * the toolbar's height; hasFocused stays false on that path, so this repeats on each focus
     * gain. On a fresh entry it starts the enter transition once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !hasFocused) {
            if (entered != null && entered) {
                if (group.isEnable() != 1 && !AppConfig.subscribe_user) {
                    footer.setVisibility(View.VISIBLE);
                }
                appBar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1);
                pictureNum.setAlpha(1);
                toolbarLayout.setExpandedTitleColor(Color.WHITE);
                // measure(0, 0) measures unspecified in both directions, which gives the toolbar's
                // natural height even if no layout pass has run for it yet.
                toolbar.measure(0, 0);
                toolbarLayout.setExpandedTitleMarginBottom(toolbar.getMeasuredHeight());
                pictureNum.setPadding(0, toolbar.getMeasuredHeight(), 0, 0);
                recyclerView.setAlpha(1);
            } else {
                animateTransition(true);
                hasFocused = true;
            }
        }
    }

    /**
     * Answers true for as long as a transition is running, from first entry until the enter
     * animation ends.
     */
    @Override
    public boolean isIntercept() {
        return animating;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void animateTransition(final boolean enter) {
        animating = true;
        Intent intent = getIntent();
        final int top = intent.getIntExtra("top", 0), left = intent.getIntExtra("left", 0);
        final int width = intent.getIntExtra("width", 0), height = intent.getIntExtra("height", 0);
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // At transition 0 the view is point.x wide, and its height is point.x times an orientation
        // factor. Example: portrait, 1080 px wide, start 500 by 300 gives widthDelta 580 and
        // heightDelta 0.5625 * 1080 - 300 = 307.5.
        final float widthDelta = point.x - width;
        final float heightDelta = (isPortrait ? 0.5625f : 0.33105469f) * point.x - height;

        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) animatorView.getLayoutParams();
        final ValueAnimator slideAnimator = ValueAnimator.ofFloat(enter ? 1 : 0, enter ? 0 : 1);
        // Read once before starting, so every frame uses the same height.
        final int footHeight = footer.getHeight();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At t = 1 the view sits on the launch rectangle, the grid and mask are
                // transparent, and the footer is pushed down by its full height; at t = 0 it fills
                // the header area. Example with left 100 at t = 0.5: leftMargin 50, width 500 +
                // 290 = 790, mask alpha 0.2.
                float transition = (float) animation.getAnimatedValue();
                params.leftMargin = (int) (left * transition);
                params.topMargin = (int) (top * transition);
                params.width = width + (int) (widthDelta * (1 - transition));
                params.height = height + (int) (heightDelta * (1 - transition));
                animatorView.requestLayout();
                mask.setAlpha(0.4f * (1 - transition));
                recyclerView.setAlpha(1 - transition);
                if (group.isEnable() != 1 && !AppConfig.subscribe_user) {
                    footer.setTranslationY(footHeight * transition);
                }
            }
        });

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatorView.setVisibility(View.VISIBLE);
                if (group.isEnable() != 1 && !AppConfig.subscribe_user)
                    footer.setVisibility(View.VISIBLE);
                // Every laid-out item is pushed down by the grid height before the first frame, so
                // the delayed item animators start from below the grid. translate_animator_action
                // goes out with visible false here, and the exit path sends visible true when it
                // ends.
                if (enter) {
                    int[] ints = layoutManager.findFirstCompletelyVisibleItemPositions(null);
                    int pos = Math.max(ints[0], ints[1]);
                    for (int i = 0; i <= groupAdapter.getItemCount() - 1; i++) {
                        View child = layoutManager.findViewByPosition(i);
                        if (child != null) {
                            child.setTranslationY(recyclerView.getHeight());
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.colorfeel.ixvetix.translate_animator_action");
                    intent.putExtra("visible", false);
                    sendBroadcast(intent);
                } else {
                    appBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Enter ends by swapping animatorView for the app bar, setting the title margins
                // from the toolbar height and allowing input again. Exit leaves animating true, so
                // clicks and finish() stay ignored, and 50 ms later TRANSITION_FINISH resets
                // entered and finishes the activity.
                if (enter) {
                    animatorView.setVisibility(View.INVISIBLE);
                    appBar.setVisibility(View.VISIBLE);
                    toolbarLayout.setExpandedTitleMarginBottom(toolbar.getHeight());
                    pictureNum.setPadding(0, toolbar.getHeight(), 0, 0);
                    animating = false;
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.colorfeel.ixvetix.translate_animator_action");
                    intent.putExtra("visible", true);
                    sendBroadcast(intent);
                    animatorView.setVisibility(View.INVISIBLE);
                    handler.sendEmptyMessageDelayed(MessageHandler.TRANSITION_FINISH, 50);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        slideAnimator.setDuration(550);

        // Each item already laid out slides from the grid height to 0 over 500 ms, starting 400 +
        // 40 * i ms after the set starts, so item 0 moves at 400 ms and item 3 at 520 ms. The
        // toolbar fades in for 200 ms starting at 550 ms, when the 550 ms slide has ended.
        if (enter) {
            AnimatorSet set = new AnimatorSet();
            int[] ints = layoutManager.findFirstCompletelyVisibleItemPositions(null);
            int pos = Math.max(ints[0], ints[1]) + 1;
            int offset = recyclerView.getHeight();
            for (int i = 0; i < groupAdapter.getItemCount(); i++) {
                if (layoutManager.findViewByPosition(i) != null) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(layoutManager.findViewByPosition(i), "translationY", offset, 0);
                    animator.setInterpolator(new DecelerateInterpolator(2.0f));
                    animator.setDuration(500);
                    set.play(animator).after(400 + 40 * i);
                }
            }
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.addUpdateListener(new ToolbarAlphaListener());
            valueAnimator.setDuration(200);
            set.play(valueAnimator).after(550);
            set.play(slideAnimator);
            set.start();
        } else {
            slideAnimator.start();
        }
    }

    /**
     * Sorts in place with WorkComparator. Duplicates are removed only when the list holds more
     * works than the group size: walking from the end, an entry with the same position as its
     * predecessor is dropped, so the first of each run stays, and that is the newest by time.
     * Walking backwards keeps removals from shifting unvisited indices. Example: positions 1
     * newer, 1 older, 2 with size 2 become 1 newer, 2.
     */
    private List<Work> sortAndRemoveDuplicates(Group group, List<Work> workList) {
        Collections.sort(workList, new WorkComparator());
        if (workList.size() <= group.getSize()) {
            return workList;
        } else {
            for (int i = workList.size() - 1; i > 0; i--) {
                if (workList.get(i).getPos() == workList.get(i - 1).getPos()) {
                    workList.remove(i);
                }
            }
        }
        return workList;
    }

    /**
     * Rebinding every item on resume picks up progress saved while another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        groupAdapter.notifyDataSetChanged();

        // The rate prompt opens when a global request is pending, or when it was showing as an
        // earlier instance was destroyed and no restore message from setupView is left to reopen
        // it. Otherwise a pending coins animation is shown once, and both of its flags are cleared.
        if (AppStaticField.rate || (rateDialogShowing && destroyed && !handler.hasMessages(MessageHandler.RATE_DIALOG_PENDING))) {
            AppStaticField.rate = false;
            RateShareDialog rateDialog = new RateShareDialog(this, true);
            final AlertDialog dialog = rateDialog.show();
            rateDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.pos:
                            // Accepting writes -10000 to rate_counter and opens the store page for
                            // AppConfig.packageName; every button then dismisses the dialog.
                            SharedPreferencesUtil.putInt(GroupActivity.this, "rate_counter", -10000);
                            IntentUtil.goMarket(GroupActivity.this, AppConfig.packageName);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new RateDismissListener());
            rateDialogShowing = true;
        } else if (coinsAnimatorPending || coinsAnimatorRequested) {
            new BuyCoinsAnimatorDialog.Builder(this).show();
            coinsAnimatorRequested = false;
            coinsAnimatorPending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ondestroy", "onDestroy");
        // Releases the coin helper and the billing listener and unregisters both receivers.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that is caught and ignored here. destroyed is static, so the next
        // instance's onResume sees it.
        if (buyCoinsHelper != null) {
            buyCoinsHelper.release();
        }
        BillingClientHelper.getInstance().setBillingListener(null);
        if (workUpdateReceiver != null) {
            try {
                unregisterReceiver(workUpdateReceiver);
            } catch (Exception e) {
            }
            workUpdateReceiver = null;
        }

        if (groupWorkUpdateReceiver != null) {
            try {
                unregisterReceiver(groupWorkUpdateReceiver);
            } catch (Exception e) {
            }
            groupWorkUpdateReceiver = null;
        }
        destroyed = true;
    }

    @Override
    public void finish() {
        if (!animating) {
            if (entered != null && entered) {
                entered = null;
                super.finish();
            } else {
                animateTransition(false);
            }
        }
    }

    /**
     * Registers at most once, for group_work_update_action; setupView calls it only while the
     * cover is still remote, and onDestroy unregisters it.
     */
    public void registerGroupWorkUpdateReceiver() {
        if (groupWorkUpdateReceiver == null) {
            groupWorkUpdateReceiver = new GroupWorkUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.colorfeel.ixvetix.group_work_update_action");
            registerReceiver(groupWorkUpdateReceiver, intentFilter);
        }
    }

    /**
     * Shows the unlock dialog for the footer's buy button and for taps on works of a locked
     * category, which call this with null; the view is never read, so null is accepted. Nothing
     * happens during a transition. The static flag lets a recreated instance reopen the dialog.
     */
    @Override
    public void onClick(View v) {
        if (!animating) {
            final UnlockCategoryDialog dialog = new UnlockCategoryDialog(this);

            dialog.setPicNum(group.getSize());
            dialog.setPrice(group.getPrice());
            dialog.setCoverPath(group.getCover());
            dialog.setName(group.getLocalName(this));
            dialog.setOnPurchaseListener(this);
            dialog.show();
            dialog.setOnDismissListener(new UnlockDismissListener());
            unlockDialogShowing = true;
        }
    }

    /**
     * Called after coins were bought, it reopens the unlock dialog. When the purchase came from
     * the too-few-coins path and the balance now exceeds the price, it completes the unlock 300 ms
     * later. Example: with price 80, a balance of 80 does not complete it, but 81 does.
     */
    @Override
    public void onBought(int price) {
        if (!animating) {
            final UnlockCategoryDialog dialog = new UnlockCategoryDialog(this);

            dialog.setPicNum(group.getSize());
            dialog.setPrice(group.getPrice());
            dialog.setCoverPath(group.getCover());
            dialog.setName(group.getLocalName(this));
            dialog.setOnPurchaseListener(this);
            dialog.show();

            if (buyAfterCoins && UserDataUtil.getCoins() > group.getPrice()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.onFinishBuy();
                    }
                }, 300);
            }
        }

    }

    /**
     * A coin unlock charges the price, enables the group and its works in storage, and broadcasts
     * the group id. A subscription unlock only hides the footer, since AppConfig.subscribe_user
     * already lets this screen open every work.
     */
    private void unlockGroup(boolean isSubscribe) {
        if (!isSubscribe) {
            UserDataUtil.useCoins(group.getPrice());
            group.setEnable(1);
            new GroupService().update(group);
            new GroupService().setWorkEnableInGroup(group.getId());
        }
        hideFooter();
        if (!isSubscribe) {
            Intent intent = new Intent();
            intent.setAction("com.colorfeel.ixvetix.translate_animator_action");
            intent.putExtra("gid", group.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * With fewer coins than the price, opens the coin purchase dialog with buyAfterCoins set, so
     * onBought can return to the unlock; any older helper is released first. With enough coins the
     * group unlocks at once. Example: price 80 with balance 50 opens the purchase dialog, and
     * balance 80 unlocks.
     */
    @Override
    public void onConsumeByCoins() {
        if (UserDataUtil.getCoins() < group.getPrice()) {
            buyAfterCoins = true;
            if (buyCoinsHelper != null) {
                buyCoinsHelper.release();
            }
            buyCoinsHelper = new BuyCoinsHelper(this);
            buyCoinsHelper.setListener(this);
            AlertDialog dialog;
            if (isPortrait) {
                dialog = new PurchaseCoinsDialog(this, buyCoinsHelper).show();
            } else {
                dialog = new PurchaseCoinsDialogLand(this, buyCoinsHelper).showDialog();
            }
            dialog.setOnDismissListener(new ConsumeCoinsDismissListener());
            consumeCoinsDialogShowing = true;
        } else {
            unlockGroup(false);
        }
    }

    @Override
    public void onFreeUsed() {
    }

    /**
     * Tablets in portrait and large screens get a subscription dialog. Other devices open
     * SubscribeActivity, whose result comes back under request code 782.
     */
    @Override
    public void onSubscribe() {
        if ((isPortrait && ViewUtil.isTablet(this)) || ViewUtil.isLargeScreen(this)) {
            SubscribeDialog dialog = new SubscribeDialog(this);
            dialog.setSubscribeListener(this);
            dialog.show();
        } else {
            Intent intent = new Intent(this, SubscribeActivity.class);
            startActivityForResult(intent, 782);
        }
    }

    /**
     * A plain coin purchase clears buyAfterCoins, so onBought never completes an unlock by itself
     * after it.
     */
    @Override
    public void onBuyCoins() {
        buyAfterCoins = false;
        if (buyCoinsHelper != null) {
            buyCoinsHelper.release();
        }
        buyCoinsHelper = new BuyCoinsHelper(this);
        buyCoinsHelper.setListener(this);
        AlertDialog dialog;
        if (isPortrait) {
            dialog = new PurchaseCoinsDialog(GroupActivity.this, buyCoinsHelper).show();
        } else {
            dialog = new PurchaseCoinsDialogLand(GroupActivity.this, buyCoinsHelper).showDialog();
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                buyCoinsDialogShowing = false;
            }
        });
        buyCoinsDialogShowing = true;
    }

    /**
     * Both plans start a purchase through the shared billing helper with this activity as
     * listener; results arrive in onSubscribe and onError.
     */
    @Override
    public void monthlySubscribe() {
        BillingClientHelper.getInstance().purchase(GroupActivity.this, BillingClientHelper.sku_monthly,
                GroupActivity.this, false);
    }

    @Override
    public void yearlySubscribe() {
        BillingClientHelper.getInstance().purchase(GroupActivity.this, BillingClientHelper.sku_yearly,
                GroupActivity.this, false);
    }

    @Override
    public void onSuccess(int value, String token) {

    }

    /**
     * Stores the subscription and vip flags, and unlocks in subscription mode as the
     * SubscribeActivity result does, only when a date came back, the purchase succeeded and
     * AppConfig.subscribe_user is already true.
     */
    @Override
    public void onSubscribe(boolean success, String date) {
        if (date != null) {
            if (success && AppConfig.subscribe_user) {
                SharedPreferencesUtil.putBoolean(this, "subscribe_user", AppConfig.subscribe_user);
                SharedPreferencesUtil.putBoolean(this, "vip_user", true);
                AppConfig.vip_user = true;
                unlockGroup(true);
            }
        }
    }

    /**
     * The code is passed to setMessage(int), so it must be a string resource id.
     */
    @Override
    public void onError(final int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(code);
        builder.setPositiveButton(R.string.sure, null);
        AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
    }

    /**
     * Slides the footer down by its own height in 200 ms, then removes it from layout with GONE.
     */
    private void hideFooter() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(footer, "translationY", 0, footer.getHeight());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                footer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * The first row, positions below columnCount, gets a double top inset, and the last item a
     * double bottom inset. Every other side gets one padding, so between two rows the bottom of
     * one and the top of the next add up to the same 2 * padding as the outer edges.
     */
    public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position >= columnCount) {
                outRect.top = padding;
            } else {
                outRect.top = 2 * padding;
            }

            if (position != workList.size() - 1) {
                outRect.bottom = padding;
            } else {
                outRect.bottom = 2 * padding;
            }

            outRect.left = padding;
            outRect.right = padding;
        }
    }

    /**
     * Settling after a fling sets isScrolling; dragging or idle clears it, and reaching idle
     * rebinds every item. isScrollSlow is true when the last step moved fewer than 100 px
     * vertically.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                isScrolling = true;
            } else {
                isScrolling = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    groupAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            isScrollSlow = Math.abs(dy) < 100;
        }
    }

    /**
     * Binds one grid cell and handles taps on its image mask and its more button. position is the
     * adapter position of the last bind, and the popup actions use it.
     */
    private class WorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View moreBtn;
        private TextView sizeTextView;
        private WorkImageView workImgView;
        private ImageView picthread;
        private int position;

        public WorkViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.mask).setOnClickListener(this);
            moreBtn = itemView.findViewById(R.id.more);
            moreBtn.setOnClickListener(this);
            workImgView = itemView.findViewById(R.id.img);
            picthread = itemView.findViewById(R.id.picthread);
            sizeTextView = itemView.findViewById(R.id.size_text);
        }

        public void onBind(int position) {
            this.position = position;
            Work work = workList.get(position);
            // The cell width is itemSize plus two paddings, and its height follows the work's
            // aspect ratio. Example: itemSize 528, padding 4, work 100 by 150 gives 150 * 528 /
            // 100 + 8 = 800. A width of 0 means no size is known, so the cell is square and the
            // size label is hidden.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemSize + 2 * padding;
            if (work.getWidth() == 0) {
                layoutParams.height = itemSize + 2 * padding;
                sizeTextView.setVisibility(View.INVISIBLE);
            } else {
                layoutParams.height = work.getHeight() * itemSize / work.getWidth() + 2 * padding;
                // Works with no fill bitmap yet show their size with an icon chosen by area: 80 *
                // 100 = 8000 gets the small icon, 150 * 150 = 22500 the middle one, and 200 * 200
                // = 40000 the large one.
                if (work.getFillBitmap() == null) {
                    sizeTextView.setVisibility(View.VISIBLE);
                    sizeTextView.setText(work.getWidth() + "*" + work.getHeight());
                    int area = work.getWidth() * work.getHeight();
                    if (area < 10000) {
                        sizeTextView.setCompoundDrawables(smallIcon, null, null, null);
                    } else if (area < 30000) {
                        sizeTextView.setCompoundDrawables(middleIcon, null, null, null);
                    } else {
                        sizeTextView.setCompoundDrawables(largeIcon, null, null, null);
                    }
                } else {
                    sizeTextView.setVisibility(View.INVISIBLE);
                }
            }

            itemView.setLayoutParams(layoutParams);
            workImgView.setSrcBitmap(work.getSrcBitmap());
            workImgView.setPixelsBitmap(work.getPixelsBitmap());
            // The fill image is given the final cell size set just above.
            workImgView.setFillBitmap(work.getFillBitmap(), layoutParams.width, layoutParams.height);
            // The more button and the picthread marker appear only for works that already have a
            // fill bitmap.
            if (work.getFillBitmap() == null) {
                moreBtn.setVisibility(View.INVISIBLE);
                picthread.setVisibility(View.INVISIBLE);
            } else {
                picthread.setVisibility(View.VISIBLE);
                if (work.isEnable() == 2 && !AppConfig.subscribe_user) {
                    moreBtn.setVisibility(View.VISIBLE);
                } else {
                    moreBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        @Override
        public void onClick(View v) {
            if (!animating) {
                switch (v.getId()) {
                    case R.id.more:
                        // The popup reuses the more menu layout with delete hidden. New, save and
                        // share act on this holder's position and dismiss the popup afterwards.
                        ScaleCardView layout = (ScaleCardView) getLayoutInflater().inflate(R.layout.more_popup_layout, null);
                        layout.findViewById(R.id.more_delete).setVisibility(View.GONE);
                        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        View.OnClickListener onMoreClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.more_new:
                                        openNewIxveTix(position);
                                        break;
                                    case R.id.more_save:
                                        saveWorkToAlbum(position);
                                        break;
                                    case R.id.more_share:
                                        shareWork(position);
                                        break;
                                }
                                popupWindow.dismiss();
                            }
                        };
                        layout.findViewById(R.id.more_new).setOnClickListener(onMoreClickListener);
                        layout.findViewById(R.id.more_share).setOnClickListener(onMoreClickListener);
                        layout.findViewById(R.id.more_save).setOnClickListener(onMoreClickListener);
                        layout.findViewById(R.id.more_delete).setOnClickListener(onMoreClickListener);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setAnimationStyle(-1);

                        // y adds the button's bottom to the tops of its ancestors while walking up
                        // to the content view, and shape is the height of four
                        // 48dp rows. If more than shape pixels remain below y, the popup drops
                        // down over the button; otherwise it is lifted by shape so it opens
                        // upward.
                        int y = v.getBottom(), shape = getResources().getDimensionPixelSize(R.dimen.dimen_48dp) * 4;
                        int popupWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);
                        View t = v;
                        View targetView = findViewById(android.R.id.content);
                        while (t != targetView) {
                            t = (View) t.getParent();
                            y += t.getTop();
                        }
                        Point point = new Point();
                        getWindowManager().getDefaultDisplay().getSize(point);
                        int d = point.y - y;
                        if (d > shape) {
                            if (point.x - itemView.getRight() > popupWidth)
                                popupWindow.showAsDropDown(v, 0, -v.getHeight());
                            else
                                popupWindow.showAsDropDown(v, 0, -v.getHeight());
                        } else {
                            if (point.x - itemView.getRight() > popupWidth)
                                popupWindow.showAsDropDown(v, 0, -shape);
                            else
                                popupWindow.showAsDropDown(v, 0, -shape);
                        }
                        break;
                    default:
                        if (group.isEnable() == 1 || AppConfig.subscribe_user) {
                            if (workList.get(position).getPixelsBitmap().startsWith("gs://")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(GroupActivity.this);
                                builder.setTitle(R.string.loading);
                                builder.setMessage(R.string.try_soon);
                                builder.setPositiveButton(R.string.ok, null);
                                AlertDialog dialog = builder.show();
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                        .setTextColor(getResources().getColor(R.color.dialog_posi));
                                return;
                            }
                            // WorkListReceiver is registered on the first open, so the list
                            // reloads when group_update_action arrives while the editor is in
                            // front.
                            if (workUpdateReceiver == null) {
                                workUpdateReceiver = new WorkListReceiver();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("com.ixvetix.colorbyletters.group_update_action");
                                registerReceiver(workUpdateReceiver, intentFilter);
                            }

                            final Intent intent;
                            // The very first open goes to TipsActivity with first set and clears
                            // first_tip in memory and in preferences; later opens go straight to
                            // IxveTixActivity. sub is true when the group is not enabled,
                            // which in this branch means the user is a subscriber.
                            if (AppStaticField.first_tip) {
                                AppStaticField.first_tip = false;
                                SharedPreferencesUtil.putBoolean(GroupActivity.this, "first_tip", false);
                                intent = new Intent(GroupActivity.this, TipsActivity.class);
                                intent.putExtra("first", true);
                            } else
                                intent = new Intent(GroupActivity.this, IxveTixActivity.class);
                            intent.putExtra("sub", group.isEnable() != 1);
                            intent.putExtra("id", workList.get(position).getWid());
                            startActivity(intent);
                        } else {
                            // The category is locked for this user, so the tap opens the unlock
                            // dialog.
                            GroupActivity.this.onClick(null);
                        }
                }
            }
        }
    }

    /**
     * One WorkViewHolder per entry of workList. The count reads the field on each call, so a
     * receiver that replaces workList takes effect on the next notify.
     */
    private class GroupAdapter extends RecyclerView.Adapter<WorkViewHolder> {

        @Override
        public WorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WorkViewHolder(getLayoutInflater().inflate(R.layout.layout_imageview, parent, false));
        }

        @Override
        public void onBindViewHolder(WorkViewHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return workList.size();
        }
    }

    /**
     * Reloads and re-sorts the whole list from storage on group_update_action, then rebinds
     * everything.
     */
    private class WorkListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            workList = sortAndRemoveDuplicates(group, new WorkService().getWorkListByGid(group.getId()));
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders by position ascending and, for equal positions, by time descending, so the newest
     * work at a position comes first. Example: two works at pos 3 with times 100 and 200 put 200
     * first.
     */
    private class WorkComparator implements Comparator<Work> {

        @Override
        public int compare(Work lhs, Work rhs) {
            int value = lhs.getPos() - rhs.getPos();
            if (value == 0)
                value = Long.valueOf(rhs.getTime()).compareTo(lhs.getTime());
            return value;
        }
    }

    /**
     * Without cover set, the first work with the matching id is replaced by a fresh read and only
     * that cell is rebound; ids not in the list are ignored. With cover set, the group is read
     * again and both header images reload, but only when the id is this group's.
     */
    private class GroupWorkUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean updateThumb = intent.getBooleanExtra("cover", false);
            long id = intent.getLongExtra("id", 0);
            if (!updateThumb) {
                for (int i = 0; i < workList.size(); i++) {
                    if (workList.get(i).getWid() == id) {
                        workList.set(i, new WorkService().getWorkById(id));
                        groupAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            } else {
                if (group.getId() == id) {
                    group = new GroupService().getGroupById(id);
                    imageLoader.load(group.getCover(), topImg);
                    imageLoader.load(group.getCover(), animatorImg);
                }
            }
        }
    }

    /**
     * Opens the editor with new set and the group id, in addition to the work id and sub flag that
     * a plain open sends.
     */
    private void openNewIxveTix(int position) {
        Intent intent = new Intent(GroupActivity.this, IxveTixActivity.class);
        intent.putExtra("id", workList.get(position).getWid());
        intent.putExtra("new", true);
        intent.putExtra("g_id", group.getId());
        intent.putExtra("sub", group.isEnable() != 1);
        startActivity(intent);
    }

    /**
     * Finished works go to ShareActivity by unique id and work id. Other works get a prompt whose
     * positive button opens the work in the editor. The showing flag and pendingSharePosition are
     * static, so MessageHandler can rebuild the prompt after a recreation.
     */
    private void shareWork(final int position) {
        Work work = workList.get(position);
        if (work.isFinished() == 1) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("id", work.getUniqueid());
            intent.putExtra("wid", work.getWid());
            startActivity(intent);
        } else {
            RateShareDialog shareDialog = new RateShareDialog(this, false, false);
            final AlertDialog dialog = shareDialog.show();
            shareDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.pos:
                            Intent intent = new Intent(GroupActivity.this, IxveTixActivity.class);
                            intent.putExtra("id", workList.get(position).getWid());
                            startActivity(intent);
                            break;
                    }
                    dialog.dismiss();
                }
            });
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shareDialogShowing = false;
                }
            });
            shareDialogShowing = true;
            pendingSharePosition = position;
        }
    }

    /**
     * With write permission it renders the work's fill bitmap, saves it and confirms with a
     * snackbar. Without permission it only keeps the position, so onRequestPermissionsResult can
     * finish the save.
     */
    private void saveWorkToAlbum(int position) {
        if (PermissionsUtil.checkWriteStoragePermission(this)) {
            FileUtil.save(this, AppUtil.createFillBitmap(this, workList.get(position)), true);
            Snackbar snackBar = Snackbar.make(findViewById(R.id.main_content), R.string.save_to_album, Snackbar.LENGTH_SHORT);
            snackBar.getView().setBackgroundColor(0xff2b262d);
            TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackBar.show();
        } else {
            pendingSavePosition = position;
        }
    }

    /**
     * Request code 609 completes a save: a grant saves the work at pendingSavePosition the same
     * way saveWorkToAlbum does, while an empty result or a denial shows a toast. Other codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 609:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.save(this, AppUtil.createFillBitmap(this, workList.get(pendingSavePosition)), true);
                    Snackbar snackBar = Snackbar.make(findViewById(R.id.main_content), R.string.save_to_album, Snackbar.LENGTH_SHORT);
                    snackBar.getView().setBackgroundColor(0xff2b262d);
                    TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackBar.show();
                } else {
                    Toast.makeText(this, R.string.permission_storage, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Code 782 comes back from SubscribeActivity; a result carrying sub true unlocks in
     * subscription mode, which only hides the footer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 782:
                if (data != null && data.getBooleanExtra("sub", false)) {
                    unlockGroup(true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fades the toolbar, the picture count and the expanded title together from 0 to 1. The title
     * keeps white RGB and takes its alpha from the fraction: at 0.5, (int) 127.5 = 127 gives
     * 0x7fffffff.
     */
    class ToolbarAlphaListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float transition = (float) animation.getAnimatedValue();
            toolbar.setAlpha(transition);
            pictureNum.setAlpha(transition);
            toolbarLayout.setExpandedTitleColor((int) (0xff * transition) << 24 | 0x00ffffff);
        }
    }

    class UnlockDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            unlockDialogShowing = false;
        }
    }

    class RateDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            rateDialogShowing = false;
        }
    }

    class ConsumeCoinsDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            consumeCoinsDialogShowing = false;
        }
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so its
     * messages run there and can touch views.
     */
    class MessageHandler extends Handler {

        /**
         * What codes of the two delayed messages: the restore sent by setupView and the reset sent
         * when the exit transition ends.
         */
        final static int RATE_DIALOG_PENDING = 82;
        final static int TRANSITION_FINISH = 132;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clearing entered after the exit transition makes the next opening of this screen
                // animate again; the activity finishes only now, once the transition has played.
                case TRANSITION_FINISH:
                    entered = null;
                    GroupActivity.super.finish();
                    break;
                // Rebuilds each dialog whose static flag is still set from the destroyed instance,
                // and gives each one a listener that clears its flag on dismiss.
                case RATE_DIALOG_PENDING:
                    if (rateDialogShowing) {
                        RateShareDialog rateDialog = new RateShareDialog(GroupActivity.this, true);
                        final AlertDialog rateAlertDialog = rateDialog.show();
                        rateDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.pos:
                                        SharedPreferencesUtil.putInt(GroupActivity.this, "rate_counter", -10000);
                                        IntentUtil.goMarket(GroupActivity.this, AppConfig.packageName);
                                }
                                rateAlertDialog.dismiss();
                            }
                        });
                        rateAlertDialog.setOnDismissListener(new PendingRateDismissListener());
                        rateDialogShowing = true;
                    }
                    if (shareDialogShowing) {
                        RateShareDialog shareDialog = new RateShareDialog(GroupActivity.this, false, false);
                        final AlertDialog shareAlertDialog = shareDialog.show();
                        shareDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.pos:
                                        Intent intent = new Intent(GroupActivity.this, IxveTixActivity.class);
                                        intent.putExtra("id", workList.get(pendingSharePosition).getWid());
                                        startActivity(intent);
                                        // The positive button opens the recorded work in the
                                        // editor with a bottom-in transition.
                                        overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                                        break;
                                }
                                shareAlertDialog.dismiss();
                            }
                        });
                        shareAlertDialog.setOnDismissListener(new ShareDismissListener());
                        shareDialogShowing = true;
                    }
                    if (unlockDialogShowing) {
                        final UnlockCategoryDialog unlockDialog = new UnlockCategoryDialog(GroupActivity.this);
                        unlockDialog.setPicNum(group.getSize());
                        unlockDialog.setPrice(group.getPrice());
                        unlockDialog.setCoverPath(group.getCover());
                        unlockDialog.setName(group.getLocalName(GroupActivity.this));
                        unlockDialog.setOnPurchaseListener(GroupActivity.this);
                        unlockDialog.setOnDismissListener(new PendingUnlockDismissListener());
                        unlockDialog.show();
                        unlockDialogShowing = true;
                    }
                    // The coin purchase dialog is reopened for either flag. buyAfterCoins is
                    // restored from the consume flag, so onBought still completes an unlock that
                    // began with too few coins; the dismiss listener clears both flags.
                    if (buyCoinsDialogShowing || consumeCoinsDialogShowing) {
                        buyAfterCoins = consumeCoinsDialogShowing;
                        if (buyCoinsHelper != null) {
                            buyCoinsHelper.release();
                        }
                        buyCoinsHelper = new BuyCoinsHelper(GroupActivity.this);
                        buyCoinsHelper.setListener(GroupActivity.this);
                        AlertDialog dialog;
                        if (isPortrait) {
                            dialog = new PurchaseCoinsDialog(GroupActivity.this, buyCoinsHelper).show();
                        } else {
                            dialog = new PurchaseCoinsDialogLand(GroupActivity.this, buyCoinsHelper).showDialog();
                        }
                        dialog.setOnDismissListener(new BuyCoinsDismissListener());
                    }
                    break;
            }
        }

        /**
         * Dismiss listeners for the rebuilt dialogs; each clears the static flag its dialog set
         * when it was shown.
         */
        class ShareDismissListener implements DialogInterface.OnDismissListener {

            @Override
            public void onDismiss(DialogInterface dialog) {
                shareDialogShowing = false;
            }
        }

        class PendingUnlockDismissListener implements DialogInterface.OnDismissListener {

            @Override
            public void onDismiss(DialogInterface dialog) {
                unlockDialogShowing = false;
            }
        }

        class PendingRateDismissListener implements DialogInterface.OnDismissListener {

            @Override
            public void onDismiss(DialogInterface dialog) {
                rateDialogShowing = false;
            }
        }

        class BuyCoinsDismissListener implements DialogInterface.OnDismissListener {

            @Override
            public void onDismiss(DialogInterface dialog) {
                buyCoinsDialogShowing = false;
                consumeCoinsDialogShowing = false;
            }
        }
    }
}
