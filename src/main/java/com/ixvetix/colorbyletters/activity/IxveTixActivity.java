/*
 * Runs the screen where one saved work is colored cell by cell. A background thread loads the work
 * and its palette, then posts numbered messages to a main-thread Handler. The Handler attaches the
 * palette grid, slides in the control panel and shows the mistake or remaining counts. The drawing
 * view reports finished colors, errors, zoom state and save requests through the listener methods,
 * which route into the same Handler codes. Each save starts a new thread that writes the stitch
 * record, the work row and the filled bitmap, then may post a completion code. Coin payments,
 * rewarded video ads, subscriptions and banner ads all read the shared showTipType and
 * selectedCharPos fields.
 */
package com.ixvetix.colorbyletters.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.dialog.FinishShareDialog;
import com.ixvetix.colorbyletters.dialog.InviterDialog;
import com.ixvetix.colorbyletters.dialog.PurchaseCoinsDialog;
import com.ixvetix.colorbyletters.dialog.PurchaseCoinsDialogLand;
import com.ixvetix.colorbyletters.dialog.SubscribeDialog;
import com.ixvetix.colorbyletters.dialog.TipDialog;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.helper.BuyCoinsHelper;
import com.ixvetix.colorbyletters.listener.ImpAnimatorListener;
import com.ixvetix.colorbyletters.listener.OnPurchaseListener;
import com.ixvetix.colorbyletters.model.IxveTix;
import com.ixvetix.colorbyletters.model.Gallery;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.IxveTixService;
import com.ixvetix.colorbyletters.service.GalleryService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.DateUtil;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;
import com.ixvetix.colorbyletters.view.ColorBallView;
import com.ixvetix.colorbyletters.view.IxveTixView;
import com.ixvetix.colorbyletters.view.PreView;
import com.ixvetix.colorbyletters.widget.AdvBgView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.List;

/**
 * Implements the drawing view's listener as well as the dialog, billing and coin-purchase
 * callbacks, so all of them act on the same fields of this screen.
 */
public class IxveTixActivity extends AppCompatActivity implements View.OnClickListener, View.OnSystemUiVisibilityChangeListener, SubscribeDialog.SubscribeListener, BillingClientHelper.BillingListener, BuyCoinsHelper.BuyCoinsListener,OnPurchaseListener,IxveTixView.IxveTixListener {

    /**
     * Set when the coin dialog opened because the balance was too low, so that onBought spends the
     * coins and applies the purchase instead of reopening the tip dialog.
     */
    private boolean   needBuyCoins = false;
    /**
     * Decided in loadWorkAsync before the adapter is built; the adapter reads it to choose
     * flattened color ball bitmaps.
     */
    private boolean   showBannerAd = false;
    private RewardedVideoAd mAd;
    /**
     * Cleared in watchAd and onRewarded; when it is true and the reward code is 16, the reward
     * message is posted after one second and message 15 is not posted.
     */
    private boolean rewarded;
    /**
     * True between onResume and onPause; isLive uses it to decide whether dialogs may still be
     * shown.
     */
    private boolean resumed = false;
    private int colorballWidth; //color ball width
    private GridLayoutManager   gridLayoutManager;
    private IxveTixService ixveTixService;
    private ColorballAdapter    adapter;
    private PreView preView;
    private RecyclerView        recyclerView;
    /**
     * colors, finishedColors and protectColors are all indexed by palette position, the same index
     * the drawing view passes as a char to finish and unfinish. loadWorkAsync replaces them once
     * the real palette size is known.
     */
    private int[]               colors;                 //colorball colors
    private boolean[]           finishedColors;         //colorball is finished (fill complete)
    private boolean[]           protectColors;          //colorball is protected
    /**
     * Number of color balls per grid row, computed on the load thread from the screen width in
     * portrait and fixed at 4 in landscape.
     */
    int spanCount;
    private int padding;
    /**
     * Snapshot of the undo and redo enabled states, taken when preview mode starts and restored
     * when it ends.
     */
    private boolean redoBtnEnable, undoBtnEnable;
    private boolean isNew, isImport,isPortrait,isSub;
    private long    workStartTime;
    /**
     * foregroundMillis sums the time between each onResume and the next onPause; onDestroy adds
     * it, in seconds, to the stored play time.
     */
    private long    foregroundMillis,resumeTime;
    private Work    work;
    private long gid;
    private TextView mistakeView, remainView;
    private View cutBtn, cutAllBtn, watchAdBtn,controlView,removeAdBtn;
    private View zoomoutBtn,zoominBtn,zoomBtn,undoBtn,redoBtn,protectBtn;
    private View picInPicView;
    private IxveTixView ixveTixView; //cross stitch show view
    private ProgressDialog                      progressDialog; //loading and saving progress


    private int showTipType;
    private boolean isCut=false;            //cut mode is selected
    /**
     * While true, onClick and onBackPressed return at once. It is set during loading, manual saves
     * and ad playback, and cleared when the panel animation ends, a save finishes or the ad closes
     * or rewards.
     */
    private boolean    progressing=false;
    /**
     * True while the finish dialog from message 14 is open and its coin animation should still
     * play on dismiss; a share click clears it first.
     */
    private boolean                             finishDialogShown;

    /**
     * Index of the selected palette ball: 0 to 31 selects a color, and 32 means cut mode, where no
     * color is selected.
     */
    private int                selectedCharPos=0;          //colorball selected char
    private ImageLoader imageLoader;
    private WorkService workService;

    private Bitmap sourceBitmap;
    private BuyCoinsHelper buyCoinsHelper;
    /**
     * Created on the main thread, so every message posted from the load and save threads is
     * handled on the UI thread. msg.what picks the step: for example 2 finishes loading, 3, 4, 5
     * and 13 start a save of that type, and 15 and 17 refresh the watch ad button.
     */
    private      Handler       handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: //init complete
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Cut mode restored from stored data keeps the cut button selected and protect
                    // disabled; otherwise protect stays available only for a color not yet
                    // protected.
                    if (isCut) {
                        cutBtn.setSelected(true);
                        protectBtn.setEnabled(false);
                        ixveTixView.selectNoneChar();
                    } else {
                        protectBtn.setEnabled(!protectColors[selectedCharPos]);
                        ixveTixView.setProtectMode(protectColors[selectedCharPos]);
                    }
                    adapter.notifyDataSetChanged();
                    // The panel size is only known after layout, so the slide-in is built in a
                    // one-shot layout listener that removes itself after starting. The panel
                    // slides in by its own height in portrait or its own width in landscape.
                    controlView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(controlView, isPortrait?"translationY":"translationX", isPortrait?controlView.getHeight():controlView.getWidth(), 0);
                            animator.setInterpolator(new DecelerateInterpolator(2));
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    controlView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Ends the busy state set in onCreate, so the buttons react
                                    // only after the panel has fully slid in.
                                    progressing=false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            animator.start();
                            animator.setDuration(500);
                            controlView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });

                    workStartTime = System.currentTimeMillis();
                    // Only a work edited before has errors or progress to report; for a fresh
                    // start the cut and zoom buttons stay disabled as initControlButtons left
                    // them.
                    if (!msg.getData().getBoolean("new")) {

                        // The mistake count takes priority. The remaining count appears only when
                        // there are no errors and fewer than 100 cells are left; for example 0
                        // errors and 42 cells left shows the remaining tip with 42.
                        if (ixveTixView.getErrorNum() > 0) {
                            showMistakeView(ixveTixView.getErrorNum());
                            cutAllBtn.setEnabled(true);
                        } else if (ixveTixView.getRemainNum() < 100) {
                            showRemainView(ixveTixView.getRemainNum());
                        }
                        if (ixveTixView.isPreviewMode()){

                            setPreviewMode(true);
                        }else{
                            zoomBtn.setEnabled(true);
                        }
                        cutBtn.setEnabled(true);
                    }
                    break;
                // Codes 3, 4, 5 and 13 double as the save type passed to save, which decides
                // whether a progress dialog shows and which message follows.
                case 3: //need save
                case 4: //manual save
                case 5: //save before going back
                case 13: //finished
                    save(msg.what);
                    break;
                case 6: //show save complete dialog
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    progressing=false;
                    if (isLive()){
                        AlertDialog.Builder builder=new AlertDialog.Builder(IxveTixActivity.this);
                        builder.setTitle(getString(R.string.save_complete));
                        builder.setPositiveButton(R.string.ok,null);
                        builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
                    }
                    break;
                // Sent by save type 5 once the data is on disk. The view was already marked saved,
                // so the onBackPressed call below now leaves instead of saving again; imported
                // works open the home screen instead.
                case 7://save complete and backPressed
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    progressing=false;
                    if (isImport) {
                        startActivity(new Intent(IxveTixActivity.this,HomeActivity.class));
                    } else {
                        Intent i = new Intent();
                        i.setAction("com.ixvetix.colorbyletters.group_update_action");
                        sendBroadcast(i);
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        onBackPressed();
                    }
                    break;
                case 8:
                    // Posted by onSystemUiVisibilityChange; it reapplies the fixed system UI
                    // visibility flags five seconds later.
                    getWindow().getDecorView().setSystemUiVisibility(3846);
                    break;
                case 9:
                    // The grid must be attached on the UI thread, so the load thread posts this
                    // code after the palette arrays are final.
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    recyclerView.addItemDecoration(new ColorballItemDecoration(IxveTixActivity.this));
                    break;
                case 11://consume by video ad
                    if (AppStaticField.test_user != 0 && AppStaticField.test_user == 1){
                    }
                    // Reward for protection paid with a video ad; onPaySuccess applies it using
                    // the showTipType left by the tip dialog.
                    onPaySuccess();
                    break;
                case 14://show finish dialog
                    // Grants 100 coins and shows the finish dialog. Choosing share opens the share
                    // screen and clears both the flag and the dismiss listener, so the coin
                    // animation plays only when the dialog is closed another way.
                    UserDataUtil.addCoins(100);
                    final FinishShareDialog shareDialog = new FinishShareDialog(IxveTixActivity.this);
                    shareDialog.updateShareState(work.isShared() == null || work.isShared() != 1);
                    if (isLive()) {
                        final AlertDialog dialog = shareDialog.show();
                        finishDialogShown =true;
                        shareDialog.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.price: //open share page
                                        finishDialogShown =false;
                                        dialog.setOnDismissListener(null);
                                        Intent intent = new Intent(IxveTixActivity.this, ShareActivity.class);
                                        intent.putExtra("id", work.getUniqueid());
                                        intent.putExtra("wid", work.getWid());
                                        intent.putExtra("show_coins", false);
                                        startActivity(intent);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override public void onDismiss(DialogInterface dialog) {
                                if (isLive() && finishDialogShown) {
                                    new BuyCoinsAnimatorDialog.Builder(IxveTixActivity.this).setCoins(100).show();
                                }
                            }
                        });
                    }
                    break;
                case 15: //watch ad btn show
                case 17: //ads were not ready: check again
                    // Decides whether the video offer is still open. watch_times counts videos
                    // watched since the stored day, and watch_time is the earliest moment the next
                    // video may be offered.
                    SharedPreferences sharedPreferences = SharedPreferencesUtil.getInstance(IxveTixActivity.this);
                    if (!AppConfig.vip_user&&!AppConfig.subscribe_user) {
                        long watchTime = sharedPreferences.getLong("watch_time", 0);
                        int  times     = sharedPreferences.getInt("watch_times", 0);
                        long d         = System.currentTimeMillis() - watchTime;
                        // Once the current local day is later than the stored watch day, the
                        // stored count is reset to 0. The local times variable keeps its old value
                        // for this pass.
                        if (d > 0 && DateUtil.toLocalDayNumber(System.currentTimeMillis()) > DateUtil.toLocalDayNumber(watchTime)) {
                            SharedPreferencesUtil.putInt(IxveTixActivity.this,"watch_times",0);
                        }
                        // d > 0 means the stored watch_time is in the past. If ads can be shown
                        // now, watch_time moves to the current time; otherwise the button is
                        // hidden and message 17 repeats the check 20 seconds later.
                        if (d > 0 && times < AppConfig.video_times) {
                            if (IxveTixApplication.getInstance().isShowAd()) {
                                SharedPreferencesUtil.putLong(IxveTixActivity.this,"watch_time",System.currentTimeMillis());
                                if (watchAdBtn.getVisibility() != View.VISIBLE) {
                                }
                            } else {
                                if (watchAdBtn.getVisibility() == View.VISIBLE) {
                                    animHideWatchAdBtn();
                                }
                                handler.sendEmptyMessageDelayed(17, 20 * 1000);
                            }
                        } else {
                            if (watchAdBtn.getVisibility() == View.VISIBLE) {
                                animHideWatchAdBtn();
                            }
                        }
                    }
                    else{
                        if (watchAdBtn.getVisibility() == View.VISIBLE) {
                            animHideWatchAdBtn();
                        }
                    }
                    break;
                case 16: //watch ad success
                    // Adds the configured coins, then computes when the offer may appear again.
                    UserDataUtil.addCoins(AppConfig.video_coins);


                    animHideWatchAdBtn();
                    if (msg.getData() == null || msg.getData().getBoolean("showAnimator",true) && isLive()) {
                        new BuyCoinsAnimatorDialog.Builder(IxveTixActivity.this).show();
                    }
                    int times = SharedPreferencesUtil.getInt(IxveTixActivity.this,"watch_times", 0);
                    long watchTime;
                    // Example with video_times 3. If now plus the interval falls on a later day
                    // than the stored watch_time, the count restarts at 0. Otherwise counts 0 and
                    // 1 become 1 and 2, with the next offer one interval later. Count 2 moves the
                    // next offer to the start of the next day and resets the count to 0.
                    if (DateUtil.toLocalDayNumber(System.currentTimeMillis()+AppConfig.video_timeinterval*1000)>DateUtil.toLocalDayNumber(SharedPreferencesUtil.getLong(IxveTixActivity.this,"watch_time",0))){
                        times=0;
                        watchTime=System.currentTimeMillis()+AppConfig.video_timeinterval*1000;
                    }
                    else if (times < AppConfig.video_times - 1) {
                        watchTime = System.currentTimeMillis() + AppConfig.video_timeinterval * 1000;
                        times++;
                    } else {
                        watchTime = DateUtil.getNextDayStart(System.currentTimeMillis());
                        times = 0;
                    }
                    SharedPreferencesUtil.putInt(IxveTixActivity.this,"watch_times", times);
                    SharedPreferencesUtil.putLong(IxveTixActivity.this,"watch_time", watchTime);

                    // The alarm fires the watch_ad broadcast at that time, and ActionReceiver
                    // turns it into message 15 to check the offer again.
                    scheduleWatchAdAlarm(watchTime);
                    break;
                case 18: //show banner ad
                    // When the layout has no banner view, neither the banner nor the remove-ad
                    // button is shown.
                    AdvBgView advBgView = findViewById(R.id.ad_view);
                    if (advBgView != null) {
                        advBgView.showBanner();
                        removeAdBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case 19:
                    // Posted from onPaySuccess after the user paid to remove ads.
                    removeAdBtn.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Handler code posted when the current rewarded video grants its reward; watchAd sets it.
     */
    int                                 rewardMessage =0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);
        // Non-tablets are locked to portrait. Tablets are locked to the orientation they had on
        // opening, so isPortrait stays valid for the whole session.
        isPortrait = true;
        if (ViewUtil.isTablet(this)) {
            isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_cross_stitch);
        ixveTixView = findViewById(R.id.cross_stitch);
        recyclerView = findViewById(R.id.recycle_view);
        mistakeView = findViewById(R.id.mistake);
        remainView = findViewById(R.id.remain);
        controlView=findViewById(R.id.control_view);
        watchAdBtn=findViewById(R.id.watch_ad);
        preView=findViewById(R.id.preview);
        preView.setPortrait(isPortrait);
        ixveTixView.setPreViewListener(preView);
        cutBtn=findViewById(R.id.cut);
        removeAdBtn=findViewById(R.id.remove_ad);
        mistakeView.setOnClickListener(this);
        remainView.setOnClickListener(this);
        ixveTixView.setIxveTixListener(this);
        watchAdBtn.setOnClickListener(this);
        removeAdBtn.setOnClickListener(this);
        // Blocks clicks and back presses until loading completes and the control panel has slid
        // in.
        progressing=true;
        initControlButtons();
        progressDialog = new ProgressDialog(IxveTixActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Consumes every key, including back, so this progress dialog cannot be dismissed by keys
        // while it is showing.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        loadWorkAsync();

        Intent intent=new Intent();
        intent.setAction("com.ixvetix.colorbyletters.update_mywork_action");
        sendBroadcast(intent);

        // Unregistered in onDestroy. ActionReceiver handles the alarm action as well as the coin
        // and invite actions.
        broadcastReceiver = new ActionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvetix.colorbyletters.show_get_coins_dialog_action");
        intentFilter.addAction("cross.stitch.watch_ad");
        intentFilter.addAction("com.ixvetix.colorbyletters.invite_action");
        registerReceiver(broadcastReceiver, intentFilter);

        // The reward is delivered through rewardMessage, so one ad instance serves both the watch
        // ad button (16) and paying for protection (11).
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {


            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Loads the next ad at once so a later watchAd call can find one ready. It also
                // unblocks input whether or not a reward was earned.
                loadRewardedVideoAd();
                progressing=false;

            }

            @Override
            public void onRewarded(RewardItem reward) {
                progressing=false;
                // After a reward the stored code is posted, and message 15 follows one second
                // later to recheck the watch ad button.
                if (rewardMessage == 16 && rewarded) {
                    handler.sendEmptyMessageDelayed(rewardMessage, 1000);
                } else {
                    handler.sendEmptyMessage(rewardMessage);
                    handler.sendEmptyMessageDelayed(15, 1000);
                }
                rewarded = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

            }
        });
        loadRewardedVideoAd();
        IxveTixApplication.showAds();
    }

    /**
     * Uses the ad unit id from resources; watchAd only sees the result through isLoaded.
     */
    private void loadRewardedVideoAd() {
        mAd.loadAd(getResources().getString(R.string.video_ads), new AdRequest.Builder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the timer that onPause uses to add foreground time.
        resumed=true;
        workStartTime=resumeTime=System.currentTimeMillis();
    }

    @Override protected void onPause() {
        super.onPause();
        resumed=false;
        // Stores elapsed time only for unfinished works. It is measured from work.getTime, which
        // save resets after each write.
        if (workStartTime != 0 && work != null && work.isFinished() == 0) {
            work.setMilliseconds(System.currentTimeMillis() - work.getTime());
            workStartTime = System.currentTimeMillis();
        }
        foregroundMillis+=System.currentTimeMillis()-resumeTime;
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if(buyCoinsHelper!=null){
            buyCoinsHelper.release();
        }
        BillingClientHelper.getInstance().setBillingListener(null);
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception ignored) {
            }
            broadcastReceiver = null;
        }
        // play_time adds foreground seconds across sessions until it passes 1800. It is then
        // stored as -1 and no longer grows. For example, a stored 1700 plus 200000 ms in the
        // foreground gives 1900, which becomes -1.
        if (AppStaticField.play_time != -1) {
            AppStaticField.play_time = (int) (AppStaticField.play_time + foregroundMillis / 1000);
            if (AppStaticField.play_time > 30 * 60) AppStaticField.play_time = -1;
            SharedPreferencesUtil.putInt(IxveTixActivity.this,"play_time", AppStaticField.play_time);
        }
    }

    //load current cross stitch work by id
    private void loadWorkAsync() {
        // Runs off the UI thread, so grid and panel changes are posted to the handler instead of
        // being made here.
        new Thread(new Runnable() {
            @TargetApi(13)
            @Override public void run() {
                Init.initBannerAd();
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                int width = size.x;
                // Portrait example at 3x density: a 1080 px screen minus 20dp (60 px) leaves 1020
                // px. With 40dp at 120 px, spanCount is 8. Padding is ((1020 - 8 * 114) / 8) / 2 =
                // (108 / 8) / 2 = 6 px with integer division.
                if (isPortrait) {
                    width = width - getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
                    colorballWidth = getResources().getDimensionPixelOffset(R.dimen.dimen_38dp);
                    spanCount = width / getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
                    padding = ((width - spanCount * getResources().getDimensionPixelOffset(R.dimen.dimen_38dp)) / spanCount) / 2;
                } else {
                    // Landscape uses four columns and fits the balls to the screen height.
                    // Example: height 1600 px, 40dp at 80 px, a 400 px preview, 8dp at 16 px and
                    // padding 4 give (1600 - 240 - 400 - 16 + 4) / 8 - 8 = 110 px.
                    spanCount=4;
                    padding=getResources().getDimensionPixelSize(R.dimen.dimen_2dp);
                    colorballWidth =(size.y-getResources().getDimensionPixelSize(R.dimen.dimen_40dp)*3-getResources().getDimensionPixelSize(R.dimen.preview_size)-getResources().getDimensionPixelSize(R.dimen.dimen_8dp)+padding)/8-padding*2;
                }
                imageLoader = ImageLoader.getInstance();
                // The intent supplies the work id, whether the work starts new, a target group id
                // (-1 when there is none), and the import and sub flags that later steer saving
                // and where back goes.
                long id = getIntent().getLongExtra("id", -1);
                isNew = getIntent().getBooleanExtra("new", false);
                gid=getIntent().getLongExtra("g_id",-1);
                isImport = getIntent().getBooleanExtra("import", false);
                isSub=getIntent().getBooleanExtra("sub",false);
                workService = new WorkService();
                ixveTixService=new IxveTixService();
                work = workService.getWorkById(id);
                // An unknown id closes the screen without posting the init message.
                if (work == null) {
                    finish();
                    return;
                }

                // The banner shows only when it is enabled in config, the user is neither VIP nor
                // subscriber, the work starts new or has not paid to remove ads, and the device is
                // not a landscape tablet.
                if (AppConfig.banner_ad  && !AppConfig.vip_user&&!AppConfig.subscribe_user && (isNew || work.isRemoveAd()==null|| work.isRemoveAd()==0) && (!ViewUtil.isTablet(IxveTixActivity.this) || isPortrait)) {
                    handler.sendEmptyMessage(18);
                    showBannerAd=true;
                }
                colors = new int[work.getColorCount()];
                protectColors = new boolean[work.getColorCount()];
                finishedColors = new boolean[work.getColorCount()];
                gridLayoutManager=new GridLayoutManager(IxveTixActivity.this,spanCount);
                adapter=new ColorballAdapter(IxveTixActivity.this);
                List<Integer> rgblist  = null;
                boolean isEdited=false;
                // Stored progress is restored only for a work that was edited before, is not
                // starting new and was not opened into a group; otherwise the grid is built from
                // the work's pixel bitmap. A stored record id is preferred over the older
                // serialized position file.
                if ((!TextUtils.isEmpty(work.getPositionData()) || work.getIxveTixId()!=null) && !isNew && gid == -1) { //get color when edited before
                    com.ixvetix.colorbyletters.bean.IxveTix ixveTix;
                    if (work.getIxveTixId()!=null){
                        IxveTix storedIxveTix=ixveTixService.load(work.getIxveTixId());
                        rgblist=ixveTixView.initFrom(storedIxveTix);
                        protectColors=storedIxveTix.getProtectArr();
                    }
                    else {
                        // The read is tried a second time if the first returns null; if both
                        // attempts fail, the screen closes.
                        ixveTix = (com.ixvetix.colorbyletters.bean.IxveTix) FileUtil.readObject(work.getPositionData());
                        if (ixveTix == null) {
                            ixveTix = (com.ixvetix.colorbyletters.bean.IxveTix) FileUtil.readObject(work.getPositionData());
                        }
                        if (ixveTix == null) {
                            handler.sendEmptyMessage(10);
                            finish();
                            return;
                        }
                        rgblist = ixveTixView.initFrom(ixveTix);
                        protectColors=ixveTix.getProtectes();
                    }
                    selectedCharPos=ixveTixView.getSelectedCharPos();
                    // A saved selection of 32 restores cut mode; any value above 32 is out of
                    // range and falls back to the first color.
                    if (selectedCharPos > 32){
                        selectedCharPos = 0;
                    } else if (selectedCharPos == 32){ //position mod is cut
                        isCut = true;
                    }
                    isEdited=true;
                }
                else {
                    sourceBitmap = FileUtil.decryptBitmap(work.getPixelsBitmap());
                    rgblist = ixveTixView.initFromBmp(sourceBitmap); //init position data from current bitmap
                }
                finishedColors = ixveTixView.getFinishedColors();
                if (rgblist == null) {
                    finish();
                }
                else {
                    // The palette from the view wins over the work's color count. If they differ,
                    // colors is resized, and protectColors is too when its length no longer
                    // matches, which drops the stored protection flags.
                    if (colors.length != rgblist.size()) {
                        colors = new int[rgblist.size()];
                        if (protectColors.length!=colors.length){
                            protectColors=new boolean[colors.length];
                        }
                    }
                    for (int i = 0; i < rgblist.size(); i++) {
                        colors[i] = rgblist.get(i);
                    }
                    // The palette is attached only now that its arrays have their final size.
                    handler.sendEmptyMessage(9);
                    // Imported works are saved at once so that they get a stored record.
                    if (isImport) {
                        handler.sendEmptyMessage(3); //send to save work
                    }
                    // The new flag tells message 2 whether to show existing mistakes, the
                    // remaining count and the preview state.
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putBoolean("new", !isEdited);
                    msg.setData(b);
                    handler.sendMessage(msg); //send to show cross stitch view and colorball tab view
                    // The watch ad check is scheduled two seconds after loading, and only when
                    // videos are configured.
                    Init.initVideoCoins();
                    if (AppConfig.video_times>0)
                    handler.sendEmptyMessageDelayed(15, 2 * 1000);
                }
            }
        }).start();
    }

    /**
     * Every action button except protect starts disabled. Message 2 and the drawing view callbacks
     * enable them once there is something to act on.
     */
    private void initControlButtons() {
        protectBtn=findViewById(R.id.protect);
        cutBtn=findViewById(R.id.cut);
        cutAllBtn=findViewById(R.id.cutall);
        undoBtn=findViewById(R.id.undo);
        redoBtn=findViewById(R.id.redo);
        zoomBtn=findViewById(R.id.zoom);
        zoomoutBtn=findViewById(R.id.zoomout);
        zoominBtn=findViewById(R.id.zoomin);
        picInPicView=findViewById(R.id.picinpic);
        cutBtn.setEnabled(false);
        cutAllBtn.setEnabled(false);
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);
        zoomBtn.setEnabled(false);
    }

    /**
     * Whenever either bit of mask 6 is clear, message 8 reapplies the system UI flags five seconds
     * later.
     */
    @Override public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & 6) != 6) {
            handler.sendEmptyMessageDelayed(8, 5 * 1000);
        }
    }

    @Override public void onClick(View v) {
        // Ignores taps while loading, saving or playing an ad.
        if (progressing) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.redo:
                // A false result from redo or undo disables that button, and either tap enables
                // the opposite button.
                if (!ixveTixView.redo()){
                    redoBtn.setEnabled(false);
                }
                if (!undoBtn.isEnabled()){
                    undoBtn.setEnabled(true);
                }
                break;
            case R.id.undo:
                if (!ixveTixView.undo()){
                    undoBtn.setEnabled(false);
                }
                if (!redoBtn.isEnabled()){
                    redoBtn.setEnabled(true);
                }
                break;
            case R.id.zoom:
                ixveTixView.zoom();
                zoomBtn.setEnabled(false);
                break;
            case R.id.zoomin:
                ixveTixView.zoomout();
                break;
            case R.id.zoomout:
                ixveTixView.zoomin();
                break;
            case R.id.protect:
                showTipDialog(2); //show protect tip dialog
                break;
            case R.id.cut: //open cut mode
                // Entering cut mode clears the color selection in the view and in the palette, and
                // parks selectedCharPos at 32, which other methods treat as no color.
                protectBtn.setEnabled(false);
                v.setSelected(true);
                ixveTixView.selectNoneChar();
                isCut = true;
                ixveTixView.onSelect(' ');
                // Only real palette positions have a child to deselect; 32 is the cut marker.
                if (selectedCharPos < 32){
                    recyclerView.getChildAt(selectedCharPos).setSelected(false);
                }
                selectedCharPos = 32;
                break;
            case R.id.save:
                save(4);
                break;
            case R.id.cutall:  //show cut all tip dialog
                showTipDialog(1);
                break;
            case R.id.mistake: //move to first mistake position
                ixveTixView.moveToMistake();
                break;
            case R.id.remain: //move to first fillable char
                ixveTixView.moveToRemain();
                break;
            case R.id.watch_ad: //watch ad btn
                watchAd(16);
                break;
            case R.id.remove_ad: //remove ad btn
                showTipDialog(3); //show remove ad dialog
                break;
            case R.id.picinpic:
                // Toggles whether the small preview is enabled.
                preView.setEnabled(!preView.isEnabled());
                break;
            default:
                break;
        }
    }

    //show use coins or video tip dialog
    private void showTipDialog(int type) {
        // The type is kept so the payment callbacks know what is being bought. Type 1 clears all
        // mistakes at one coin per error, type 2 protects the selected color for protect_coins,
        // and any other type costs 500 coins and removes ads.
        this.showTipType = type;
        int coins=500;
        if (type==2){
            coins=AppStaticField.protect_coins;
        }
        else if (type==1){
            coins=ixveTixView.getErrorNum();
        }
        TipDialog tipDialog = new TipDialog(IxveTixActivity.this);
        tipDialog.setPrice(coins);
        tipDialog.setType(type);
        // Protection needs a selected color, so in cut mode the dialog is not shown.
        if(type==2) {
            if (selectedCharPos < 32) {
                tipDialog.setColorChar(IxveTixView.CHARS[selectedCharPos]);
            } else {
                return;
            }
        }
        tipDialog.setOnPurchaseListener(this);
        tipDialog.show();
    }

    @Override
    public void onConsumeByCoins() {
        // The price is recomputed the same way as in showTipDialog, so if the error count has
        // changed since the dialog opened, the charge changes too.
        int coins = 500;
        if (showTipType == 2) {
            coins = AppStaticField.protect_coins;
        } else if (showTipType == 1) {
            coins =  ixveTixView.getErrorNum();
        }
        // With too few coins the purchase dialog opens, and needBuyCoins makes onBought finish
        // this payment once coins are bought. Any earlier helper is released first.
        if (UserDataUtil.getCoins() < coins) {
            needBuyCoins=true;
            if (buyCoinsHelper!=null){
                buyCoinsHelper.release();
            }
            buyCoinsHelper=new BuyCoinsHelper(this);
            buyCoinsHelper.setListener(this);
            if (isPortrait) {
                new PurchaseCoinsDialog(this,buyCoinsHelper).show();
            } else {
                new PurchaseCoinsDialogLand(this,buyCoinsHelper).showDialog();
            }
        } else {
            if (showTipType==2&&AppStaticField.test_user != 0&&AppStaticField.test_user==1){
            }

            UserDataUtil.useCoins(coins);
            onPaySuccess();
        }
    }

    @Override
    public void onFreeUsed() { //watch video ad to protect, or use a free clear
        // A video ad pays for protection through message 11, and a free clear is spent for the
        // cut-all case; other types have no free option here.
        if (showTipType == 2) {
            watchAd(11);
        } else if (showTipType == 1) {
            UserDataUtil.reduceClearNum();
            onPaySuccess();
        }
    }

    @Override
    public void onSubscribe() {
        // Portrait tablets and large screens get the subscribe dialog. Other devices open the
        // subscribe screen, whose result comes back in onActivityResult with request code 458.
        if ((isPortrait && ViewUtil.isTablet(this)||ViewUtil.isLargeScreen(this))) {
            SubscribeDialog   subscribeDialog = new SubscribeDialog(this);
            subscribeDialog.setSubscribeListener(this);
            subscribeDialog.show();
        } else {
            startActivityForResult(new Intent(this, SubscribeActivity.class), 458);
        }
    }

    @Override
    public void onBuyCoins() {
        // Coins bought from this entry point are not spent automatically; onBought reopens the tip
        // dialog so the user confirms.
        needBuyCoins=false;
        if (buyCoinsHelper != null) {
            buyCoinsHelper.release();
        }
        buyCoinsHelper = new BuyCoinsHelper(this);
        buyCoinsHelper.setListener(this);
        if (isPortrait) {
            new PurchaseCoinsDialog(this,buyCoinsHelper).show();
        } else {
            new PurchaseCoinsDialogLand(this,buyCoinsHelper).showDialog();
        }
    }

    @Override
    public void onBought(int type) {
        int coins = 500;
        if (showTipType == 2) {
            coins = AppStaticField.protect_coins;
        } else if (showTipType == 1) {
            coins = ixveTixView.getErrorNum();
        }
        // needBuyCoins true means the purchase began from a payment that was short of coins, so
        // the coins are spent and the effect applied right away.
        if (needBuyCoins){
            if (showTipType==2&&AppStaticField.test_user != 0&&AppStaticField.test_user==1){
            }
            UserDataUtil.useCoins(coins);
            onPaySuccess();
        }
        else {

            TipDialog tipDialog = new TipDialog(IxveTixActivity.this);
            tipDialog.setPrice(coins);
            tipDialog.setType(showTipType);
            if (showTipType == 2) {
                if (selectedCharPos < 32) {
                    tipDialog.setColorChar(IxveTixView.CHARS[selectedCharPos]);
                } else {
                    return;
                }
            }
            tipDialog.setOnPurchaseListener(this);
            tipDialog.show();
        }
    }

    @Override
    public void monthlySubscribe() {
        BillingClientHelper.getInstance().purchase(this,BillingClientHelper.sku_monthly,this,false);
    }

    @Override
    public void yearlySubscribe() {
        BillingClientHelper.getInstance().purchase(this,BillingClientHelper.sku_yearly,this,false);
    }

    @Override
    public void onSuccess(int coins,String signature) {

    }

    @Override
    public void onSubscribe(boolean result,String signature) {
        // Success is stored as the VIP flag only when a signature came back, the result is true
        // and config already marks a subscriber.
        if(signature!=null&&result&&AppConfig.subscribe_user)
        {
            SharedPreferencesUtil.putBoolean(this,"vip_user",true);
            AppConfig.vip_user=true;
        }
    }

    @Override
    public void onError(int resId) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(resId);
        builder.setPositiveButton(R.string.sure,null);
        builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
    }

    /**
     * Called after every successful payment. It schedules a save through message 3, then applies
     * the effect chosen by showTipType.
     */
    private void onPaySuccess() {
        handler.sendEmptyMessage(3);
        if (showTipType == 2) {
            // Marks the selected color protected, redraws its ball and switches the view to
            // protect mode; protect cannot be bought twice for the same color.
            protectColors[selectedCharPos] = true;
            adapter.notifyItemChanged(selectedCharPos);
            ixveTixView.setProtectMode(true);
            protectBtn.setEnabled(false);
        } else if (showTipType == 1) { //clear error char direct
            // Clearing the errors also disables both undo and redo.
            ixveTixView.cutErrors(); //clear all errors
            redoBtn.setEnabled(false);
            undoBtn.setEnabled(false);
        } else {
            handler.sendEmptyMessage(19);
            handler.removeMessages(3); //save(20) saves all that message 3 would, and two saves must not run at once
            save(20);
        }
    }

    /**
     * type is 3 for an automatic save, 4 for a manual save, 5 before leaving, 13 after finishing
     * and 20 after removing ads. Only 4 and 5 show a blocking progress dialog and post a follow-up
     * message.
     */
    private void save(final int type) {
        if (type == 4 || type == 5) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(getString(R.string.saving));
            progressDialog.show();
            progressing = true;
        }
        // The view is marked saved before the thread starts, so a back press during the write does
        // not queue another save.
        ixveTixView.setSaved(true);
        new Thread(new Runnable() {
            @Override public void run() {
                // A work opened new into a group is first copied into that group, and the copy
                // replaces work for this save and later ones. Clearing isNew makes the copy happen
                // only once.
                if (isNew && gid!=-1) {
                    WorkService workService=new WorkService();
                    Work newWork=new Work();
                    newWork.setColorCount(work.getColorCount());
                    newWork.setWidth(work.getWidth());
                    newWork.setHeight(work.getHeight());
                    newWork.setUniqueid(work.getUniqueid());
                    newWork.setSrcBitmap(work.getSrcBitmap());
                    newWork.setShared(work.isShared());
                    newWork.setPos(work.getPos());
                    newWork.setEnable(isSub?2:1);
                    newWork.setFileBaseData("share_link");
                    newWork.setPixelsBitmap(work.getPixelsBitmap());
                    work=workService.getWorkById(workService.addWork2Group(newWork, gid));
                    isNew = false;
                }
                // On the first save of this work, a fill bitmap path under files/fill_bitmap is
                // set when there was no position file; otherwise the old position file is marked
                // for deletion on exit. The view's data is then inserted and its id stored on the
                // work.
                if (work.getIxveTixId()==null) {
                    if (work.getPositionData()==null) {
                        work.setFillBitmap(getFilesDir().getAbsolutePath() + File.separator + "fill_bitmap" + File.separator + System.currentTimeMillis()); // init filled bitmap path
                    }else{
                        new File(work.getPositionData()).deleteOnExit();
                        work.setFirebaseVersion(null);
                    }
                    long id=ixveTixService.insert(ixveTixView.getData());
                    work.setEnable(isSub?2:1);
                    work.setIxveTixId(id);
                }
                else {
                    // Later saves load the stored record, let the view write its current state
                    // into it and update it in place.
                    IxveTix ixveTix=ixveTixService.load(work.getIxveTixId());
                    ixveTixView.update(ixveTix);
                    ixveTixService.update(ixveTix);
                }
                if (workStartTime != 0 && work != null && work.isFinished() == 0) {
                    work.setMilliseconds(System.currentTimeMillis() - work.getTime());
                    workStartTime = System.currentTimeMillis();
                }
                work.setTime(System.currentTimeMillis());
                if (type == 20){
                    work.setRemoveAd(1);
                }
                workService.update(work);
                // After finishing, the gallery image is copied as the fill bitmap when one exists
                // for this work; otherwise the view's current fill bitmap is written.
                if (type == 13) {
                    Gallery gallery= new GalleryService().getByUuid(work.getUniqueid());
                    if (gallery != null){
                        FileUtil.copy(gallery.getPath(),work.getFillBitmap());
                    }
                    else {
                        FileUtil.save(ixveTixView.getFillBitmap(),new File(work.getFillBitmap()));
                    }
                } else {
                    FileUtil.save(ixveTixView.getFillBitmap(),new File(work.getFillBitmap()));
                }
                // The image cache entry is dropped so thumbnails reload the newly written file.
                imageLoader.removeCache(work.getFillBitmap());
                switch (type) {
                    case 4:
                        handler.sendEmptyMessage(6); //show save complete dialog
                        break;
                    case 5: //save before going back
                        handler.sendEmptyMessage(7); //save complete, go back
                        break;
                }
            }
        }).start();
    }

    /**
     * Requested by the drawing view and routed through message 3, so the save always starts from
     * the UI thread.
     */
    @Override
    public void save() {
        handler.sendEmptyMessage(3);
    }

    @Override
    //color of the char is finished
    public void finish(char i) {
        // The finished flag is set once per color, so repeated calls do not touch the ball or the
        // protect button again.
        if(!finishedColors[i]) {
            finishedColors[i] = true;
            ((ColorBallView) recyclerView.getChildAt(i)).setFinished(true);
            protectBtn.setEnabled(false);
        }
    }

    @Override
    //color of the char is unfinished
    public void unfinish(char i) {
        // A color that becomes unfinished can be protected again only if it is not already
        // protected and cut mode is off.
        if(finishedColors[i]){
            finishedColors[i] = false;
            ((ColorBallView) recyclerView.getChildAt(i)).setFinished(false);
            protectBtn.setEnabled(!protectColors[i] && !isCut);
        }
    }

    @Override
    //show remain fillable char num
    public void showRemainView(int num) {
        // Zero remaining cells means the picture is complete. The first completion marks the work
        // finished and shows the finish dialog; a work already finished only makes sure it has a
        // gallery entry.
        if (num==0){
            hideRemainView();
            if (work.isFinished() == 0) {
                showFinishDialog();
            } else {
                galleryUpdate(false);
            }
        }else {
            if (remainView.getVisibility() != View.VISIBLE) {
                animTipView(remainView, true);
            }
            remainView.setText(getString(R.string.remain) + num);
        }
    }

    //show finished dialog
    private void showFinishDialog() {
        if (workStartTime != 0) {
            work.setMilliseconds(System.currentTimeMillis() - work.getTime());
        }
        // Marks the work finished, stores it and grants 100 coins. Choosing share removes the
        // dismiss listener, so the coin animation plays only when the dialog is closed another
        // way.
        work.setFinished(1);
        workService.update(work);
        UserDataUtil.addCoins(100);
        final FinishShareDialog shareDialog = new FinishShareDialog(IxveTixActivity.this);
        shareDialog.updateShareState(work.isShared() == null || work.isShared() != 1);
        final AlertDialog dialog = shareDialog.show();
        shareDialog.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.price:

                        Intent intent = new Intent(IxveTixActivity.this, ShareActivity.class);
                        intent.putExtra("id", work.getUniqueid());
                        intent.putExtra("wid", work.getWid());
                        intent.putExtra("show_coins", false);
                        startActivity(intent);
                        dialog.setOnDismissListener(null);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                if (isLive()){
                    new BuyCoinsAnimatorDialog.Builder(IxveTixActivity.this).setCoins(100).show();
                }
            }
        });
        // With notify true, galleryUpdate posts message 13, which saves using the gallery image as
        // the fill bitmap.
        galleryUpdate(true);
    }

    private void galleryUpdate(final boolean notify) {
        new Thread(new Runnable() {
            @Override public void run() {
                GalleryService galleryService=new GalleryService();
                // A work gets at most one gallery entry, looked up by its unique id. The PNG is
                // named after the current time in milliseconds, and message 13 is posted only when
                // a new entry was written.
                if (galleryService.getByUuid(work.getUniqueid())==null) {
                    File f = new File(getFilesDir(), "gallery");
                    if (!f.exists()) {
                        f.mkdir();
                    }
                    File of = new File(f, System.currentTimeMillis() + ".png");
                    FileUtil.save(ixveTixView.getFillBitmap(),of);
                    Gallery gallery= new Gallery();
                    gallery.setUniqueid(work.getUniqueid());
                    gallery.setPath(of.getAbsolutePath());
                    gallery.setShared(work.isShared());
                    galleryService.insert(gallery);
                    Intent intent=new Intent();
                    intent.setAction("com.colorfeel.ixvetix.gallery_update_action");
                    sendBroadcast(intent);
                    if (notify) {
                        handler.sendEmptyMessage(13);
                    }
                }
            }
        }).start();
    }

    @Override
    //hide remain view, auto hidden when fill over chars
    public void hideRemainView() {
        if (remainView.getVisibility() == View.VISIBLE) {
            animTipView(remainView, false);
        }
    }

    @Override
    //show mistake view and change remain view state
    public void showMistakeView(int errors) {
        if (mistakeView.getVisibility() != View.VISIBLE) {
            animTipView(mistakeView, true);
            cutBtn.setEnabled(true);
            cutAllBtn.setEnabled(true);
        }
        mistakeView.setText(getString(R.string.mistake) + errors);
    }

    @Override
    public int getTipViewBottom(){
        // The drawing view uses this to stay clear of the visible tip: the mistake view's bottom
        // if it is shown, else the remain view's bottom, else 0.
        return (mistakeView.getVisibility()==View.VISIBLE?mistakeView.getBottom():(remainView.getVisibility()==View.VISIBLE?remainView.getBottom():0));
    }

    @Override
    public boolean[] getProtectColors(){
        return protectColors;
    }

    @Override
    public void hideMistakeView() {
        if (mistakeView.getVisibility() == View.VISIBLE) {
            animTipView(mistakeView, false);
        }
    }

    @Override
    public void disableRedo() {
       if(redoBtn.isEnabled()) {
           redoBtn.setEnabled(false);
       }
    }

    @Override
    public void enableRedo() {
        if(!redoBtn.isEnabled()) {
            redoBtn.setEnabled(true);
        }
    }

    @Override
    public void enableUndoBtn() {
        if(!undoBtn.isEnabled()) {
            undoBtn.setEnabled(true);
        }
    }

    @Override
    public void enableCutBtn() {
       if(!cutBtn.isEnabled()){
           cutBtn.setEnabled(true);
       }
    }

    private void animTipView(final View view, final boolean show) {
        // Slides the view between just above its own bottom edge and its laid-out place; for
        // example, a view whose bottom is 120 moves between translationY -120 and 0.
        float offscreenY=-view.getBottom();
        ObjectAnimator tipAnimator = ObjectAnimator.ofFloat(view, "translationY",show?offscreenY:0, show?0:offscreenY);
        tipAnimator.setInterpolator(new DecelerateInterpolator());
        tipAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animator animation) {
                if (!show) {
                    view.setVisibility(View.INVISIBLE);
                }
                // The two tips share one slot. Showing mistakes hides the remain tip; hiding
                // mistakes disables cut all and brings the remain tip back when 1 to 99 cells are
                // left.
                if (view == mistakeView) {
                    if (show) { //hide remain view
                        hideRemainView();
                    } else {
                        cutAllBtn.setEnabled(false);
                        int remainNum = ixveTixView.getRemainNum();
                        if (remainNum < 100 && remainNum > 0) {
                            showRemainView(remainNum);
                        }
                    }
                }
            }
            @Override public void onAnimationCancel(Animator animation) {
            }
            @Override public void onAnimationRepeat(Animator animation) {
            }
        });
        tipAnimator.start();
    }

    @Override
    public void setPreviewMode(boolean previewMode){
        int errorNum = ixveTixView.getErrorNum();
        int remainNum =ixveTixView.getRemainNum();
        // Entering preview hides whichever tip is shown, then stores and disables undo and redo.
        // The mistake view is hidden at once rather than animated.
        if (previewMode){
            if (errorNum>0){
                mistakeView.setVisibility(View.INVISIBLE);
                cutAllBtn.setEnabled(false);
            }
            else if (remainNum<100&&remainNum>0){
                hideRemainView();
            }
            redoBtnEnable=redoBtn.isEnabled();
            undoBtnEnable=undoBtn.isEnabled();
            redoBtn.setEnabled(false);
            undoBtn.setEnabled(false);
        }
        else if(!zoomBtn.isEnabled()) {
            if (errorNum>0){
                showMistakeView(errorNum);
            }
            else if (remainNum<100&&remainNum>0){
                showRemainView(remainNum);
            }
            redoBtn.setEnabled(redoBtnEnable);
            undoBtn.setEnabled(undoBtnEnable);
            ixveTixView.onSelect((char)selectedCharPos);
            ixveTixView.setProtectMode(selectedCharPos==32?false:protectColors[selectedCharPos]);
        }
    }

    @Override
    public void updateState(int state) {
        // The drawing view reports a zoom state. State 0 hides the picture-in-picture view and
        // leaves only zoomout enabled, 1 shows it and enables all three buttons, and 2 disables
        // zoomout.
        switch (state) {
            case 0:
                if (picInPicView.getVisibility()==View.VISIBLE){
                    picInPicView.setVisibility(View.INVISIBLE);
                }
                zoomBtn.setEnabled(false);
                zoominBtn.setEnabled(false);
                zoomoutBtn.setEnabled(true);
                break;
            case 1:
                if (picInPicView.getVisibility()!=View.VISIBLE){
                    picInPicView.setVisibility(View.VISIBLE);
                }
                zoomBtn.setEnabled(true);
                zoominBtn.setEnabled(true);
                zoomoutBtn.setEnabled(true);
                break;
            case 2:
                zoomBtn.setEnabled(true);
                zoominBtn.setEnabled(true);
                zoomoutBtn.setEnabled(false);
                break;
        }
    }

    private class ColorBallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener { //color ball view holder wrapper
        private ColorBallView colorBallView;

        public ColorBallViewHolder(View view) {
            super(view);
            this.colorBallView = (ColorBallView) view;
            colorBallView.setOnClickListener(this);
        }

        private int position;

        /**
         * Binds the ball's color, its index as a char, and its selected, finished and protected
         * flags from the shared arrays.
         */
        public void bindColorBall(int position) {
            this.position = position;
            colorBallView.setData(colors[position],(char)position, position == selectedCharPos,finishedColors[position],protectColors[position]);
        }
        @Override public void onClick(View v) {
            // Tapping the already selected ball does nothing unless cut mode is on, in which case
            // the tap leaves cut mode.
            if (selectedCharPos == position && !isCut) {
                return;
            }
            cutBtn.setSelected(false);
            isCut = false;
            if (selectedCharPos < 32) {
                recyclerView.getChildAt(selectedCharPos).setSelected(false);
            }
            colorBallView.setSelected(true);
            selectedCharPos = position;
            protectBtn.setEnabled(!(protectColors[position] || finishedColors[position]));
            // The view learns of the selection only while the zoom button is enabled; otherwise
            // setPreviewMode applies the stored selection later.
            if (zoomBtn.isEnabled()) {
                ixveTixView.onSelect((char) position);
                ixveTixView.setProtectMode(protectColors[position]);
            }
        }
    }

    public class ColorballItemDecoration extends RecyclerView.ItemDecoration {
        final IxveTixActivity activity;

        public ColorballItemDecoration(IxveTixActivity activity) {
            this.activity=activity;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos=parent.getChildAdapterPosition(view);
            outRect.left=padding;
            outRect.right=padding;
            outRect.bottom=padding;
            if(pos>=spanCount){
                outRect.top=padding;
            }
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        final IxveTixActivity activity;

        private ActionReceiver(IxveTixActivity activity) {
            this.activity = activity;
        }

        @Override public void onReceive(Context context, Intent intent) {
            // The watch ad alarm is handled even when the screen is not in front; the invite and
            // coin dialogs need isLive.
            if ("cross.stitch.watch_ad".equals(intent.getAction())) { //watch ad alarm fired
                activity.handler.sendEmptyMessage(15);
            } else if (activity.isLive()) {
                if ("com.ixvetix.colorbyletters.invite_action".equals(intent.getAction())){
                    int videoCoins=intent.getIntExtra("video_coins",0);
                    String name=intent.getStringExtra("name");
                    InviterDialog inviterDialog=new InviterDialog(activity);
                    inviterDialog.setContent(name, videoCoins);
                    inviterDialog.show();
                }
                else if ("com.ixvetix.colorbyletters.show_get_coins_dialog_action".equals(intent.getAction())){
                    new BuyCoinsAnimatorDialog.Builder(activity).setCoins(intent.getIntExtra("video_coins",0)).show();
                }
            }
        }
    }

    private class ColorballAdapter extends RecyclerView.Adapter<ColorBallViewHolder> {
        final IxveTixActivity activity;
        private Bitmap          colorballBmp, completeBmp, preventBmp,ashadowBmp;

        public ColorballAdapter(IxveTixActivity activity) {
            this.activity=activity;
            // The adapter decodes its bitmaps once, and every ball it creates shares them.
            completeBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_click);
            preventBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_prevent);
            // With a banner shown, the ball and shadow images are scaled to 95/154 of their width
            // in height; for example, 154 px wide gives 95 px tall.
            if (activity.showBannerAd) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_colorball);
                colorballBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getWidth() * 95 / 154, true);
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_ashadow);
                ashadowBmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getWidth() * 95 / 154, true);
            } else {
                colorballBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_colorball);
                ashadowBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_ashadow);
            }
        }

        @Override public ColorBallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorBallViewHolder(new ColorBallView(IxveTixActivity.this, colorballBmp, completeBmp, preventBmp,ashadowBmp, colorballWidth,isPortrait));
        }

        @Override
        public void onBindViewHolder(ColorBallViewHolder holder, int position) {
            holder.bindColorBall(position);
        }

        @Override public int getItemCount() {
            // The grid size follows colors, which loadWorkAsync has sized to the real palette
            // before message 9 attaches the adapter.
            return colors.length;
        }
    }

    private boolean isShowRateDialog() {
        boolean show   = false;
        // The counter grows by one on each normal back exit. The rate prompt is flagged when it
        // equals 3 shifted left 0 to 5 times: 3, 6, 12, 24, 48 or 96.
        int     number = SharedPreferencesUtil.getInt(IxveTixActivity.this,"rate_counter", 0) + 1;
        SharedPreferencesUtil.putInt(IxveTixActivity.this,"rate_counter", number);
        for (int k = 0; k < 6; k++) {
            if (number == (3 << k)) {
                show = true;
                break;
            }
        }
        return show;
    }

    @Override
    public void onBackPressed() {
        if (progressing){
            return;
        }
        // With unsaved changes, message 5 saves behind a progress dialog, and message 7 returns
        // here once the save is done. A saved work leaves, and an imported one opens the home
        // screen.
        if (ixveTixView.isSaved()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (isImport) {
                startActivity(new Intent(this,HomeActivity.class));
            } else {
                Intent i = new Intent();
                i.setAction("com.ixvetix.colorbyletters.group_update_action");
                sendBroadcast(i);
                AppStaticField.rate=isShowRateDialog();
                super.onBackPressed();
            }
        }
        else{
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onStop() {
        // Leaving the foreground saves unsaved work with type 3, which shows no dialog.
        if (!ixveTixView.isSaved()) {
            save(3);
        }
        super.onStop();
        if (progressDialog != null&&progressDialog.isShowing())
        progressDialog.dismiss();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 458:
                // The subscribe screen reports success through the sub extra, which applies the
                // pending purchase.
                if (data!=null&& data.getBooleanExtra("sub", false)) {
                    onPaySuccess();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @TargetApi(17)
    private boolean isLive() {
        // isDestroyed needs API 17; older versions rely on the resumed flag alone.
        if (Build.VERSION.SDK_INT >= 17) {
            return resumed && !isDestroyed();
        } else {
            return resumed;
        }
    }

    private void animShowWatchAdBtn() {
        ((TextView)findViewById(R.id.watch_ad_coins)).setText("+" + AppConfig.video_coins);
        // Slides the watch ad button in from its measured width to 0; animHideWatchAdBtn does the
        // reverse and hides the button at the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(watchAdBtn, "translationX", watchAdBtn.getMeasuredWidth(), 0);
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.addListener(new ImpAnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                watchAdBtn.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    private void animHideWatchAdBtn() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(watchAdBtn, "translationX", 0, watchAdBtn.getMeasuredWidth());
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.addListener(new ImpAnimatorListener() {
            @Override public void onAnimationEnd(Animator animation) {
                watchAdBtn.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    private void scheduleWatchAdAlarm(long time) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent       in = new Intent("cross.stitch.watch_ad");
        // The same action, request code 0 and flags are used each time, so the same PendingIntent
        // comes back and AlarmManager replaces any earlier alarm. RTC does not wake a sleeping
        // device.
        PendingIntent pi = PendingIntent.getBroadcast(IxveTixActivity.this, 0, in, 0);
        am.set(AlarmManager.RTC, time, pi);
    }
    private void watchAd(int messageCode) {
        // Input stays blocked while the ad plays, and the ad listener releases it; if no ad is
        // loaded, the call only unblocks input.
        progressing = true;
        rewarded=false;
        if (mAd.isLoaded()) {
            rewardMessage=messageCode;
            mAd.show();
        }
        else{
            progressing=false;
        }
    }
    private BroadcastReceiver broadcastReceiver;

}
