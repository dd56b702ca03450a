/*
 * Builds a daily check-in dialog that shows a five-day window of coin rewards and lets the user
 * claim today's coins once per local day. initSignData works out today's day number, the streak,
 * and each card's coins, label and state from AppStaticField and shared preferences.
 * initItemsLandLayout turns those arrays into cards and keeps today's card and the next one for
 * animation. A claim goes through getReward, which for non-VIP, non-subscribed users may first
 * play a rewarded video; completeSign then raises and saves the streak and adds coins. show() must
 * run before any claim, because the claim path reads the AlertDialog it creates.
 */
package com.ixvetix.colorbyletters.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.BaseActivity;
import com.ixvetix.colorbyletters.activity.MainActivity;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.view.SignCardItemView;
import com.ixvetix.colorbyletters.view.SignFrameLayout;
import com.ixvetix.colorbyletters.view.SignItemView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.TimeZone;

public class SignDialog extends AlertDialog.Builder{

    /**
     * Implemented by the card views, so the dialog can start a card's animation through onAnim
     * without knowing the card's type.
     */
    public interface SignItemAnim{
        void onAnim();
    }

    private LinearLayout itemParentLayout;

    /**
     * Today's card and the card after it. Both stay null when canSign is false, and
     * tomorrowSignItem is also null when today is the last of the five cards.
     */
    private SignItemAnim todaySignItem;
    private SignItemAnim tomorrowSignItem;

    /**
     * Parallel five-slot arrays filled by initSignData, one slot per card from left to right.
     */
    private int[] dayCoins;
    private String[] dateTexts;
    private int[] dateStates;
    /**
     * True when today's day number is later than the stored sign date, so today is still
     * unclaimed; completeSign clears it.
     */
    private boolean canSign;
    /**
     * Days since the epoch in local standard time, recomputed on each initSignData call.
     */
    private int signDate;
    /**
     * Reward of today's card, set only when canSign is true; completeSign adds it to the balance.
     */
    private int todayCoins;

    private AlertDialog alertDialog;
    private Handler handler = new MessageHandler();
    /**
     * Slot of today's card. It stays 0 when canSign is false, and nothing reads it in that case.
     */
    private int todayIndex;
    private SignFrameLayout signFrameLayout;
    /**
     * Set while a rewarded video is pending so both buttons ignore taps; completeSign clears it.
     */
    private boolean disableBtn;
    private boolean rewarded;
    private RewardedVideoAd mAd;
    private Activity activity;

    /**
     * Runs on the thread that built the dialog and maps message codes to sign steps. 1 animates
     * today's card, and 2 animates the next card or falls back to onAllDaySign when there is none.
     * 4 closes the dialog, 6 locks the frame and then closes it, 5 makes the dialog cancelable,
     * and 7 records the sign.
     */
    class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    afterCompleteSign(true);
                    break;
                case 2:
                    if(tomorrowSignItem == null) onAllDaySign();
                    else tomorrowSignItem.onAnim();
                    break;
                case 4:
                    alertDialog.dismiss();
                    break;
                case 5:
                    // alertDialog stays null until show() runs.
                    if(alertDialog!=null){
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.setCancelable(true);
                    }
                    break;
                case 6:
                    afterCompleteSign(false);
                    break;
                case 7:
                    completeSign();
                    break;
            }
        }
    }

    public SignDialog(Activity context) {
        super(context);
        // activity must be set before init, because the card layout inflates from it.
        this.activity = context;
        init(context);
        // The ad starts loading at construction so it can be ready by the time the user taps
        // receive.
        mAd = MobileAds.getRewardedVideoAdInstance(activity);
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
                // Closing the video records the sign and plays today's animation whether or not
                // onRewarded fired; this is how getReward finishes when an ad was shown.
                completeSign();
                afterCompleteSign(true);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }
        });
        loadRewardedVideoAd(context);
    }

    private void loadRewardedVideoAd(Activity activity) {
        mAd.loadAd(activity.getResources().getString(R.string.video_ads),
                new AdRequest.Builder().build());
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sign_dialog_layout, null);

        // Sign data must exist before the cards are built, because initItemsLandLayout reads the
        // arrays and canSign.
        initSignData();

        signFrameLayout = view.findViewById(R.id.content1111);
        // The cast requires the context to be a BaseActivity and throws otherwise. This assignment
        // runs after the field's initializer, so its value is the one kept.
        isPortrait = ((BaseActivity) context).isPortrait();


        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.sign_pad_layout, null);
        signFrameLayout.addView(content);

        initItemsLandLayout(content);

        setView(view);
        // The receive button exists only when today can be claimed. show() replaces its null
        // listener, so tapping it does not dismiss the dialog.
        if(canSign)setPositiveButton(R.string.receive, null);
        // show() replaces this listener with CancelClickListener.
        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                alertDialog.dismiss();
            }
        });

    }

    private void initSignData(){
        // Adds the zone's raw offset, which ignores daylight saving, then divides by milliseconds
        // per day. For example, 1,000,000,000,000 ms at UTC+8 gives (1,000,000,000,000 +
        // 28,800,000) / 86,400,000 = day 11574.
        signDate = (int)((System.currentTimeMillis()+ TimeZone.getDefault().getRawOffset())/86400000L);
        // Computed from the stored date before the adjustment below, so the adjustment does not
        // change canSign for this call.
        canSign = signDate > AppStaticField.sign_date;

        // A stored sign date at least two days ahead of today is pulled back. The first time, it
        // becomes yesterday and the flag is saved. On later occurrences it becomes tomorrow, which
        // keeps signing blocked for another day.
        if(AppStaticField.sign_date - signDate >1){
            if(SharedPreferencesUtil.getBoolean(getContext(), "cheat", false)) {
                // have cheat before.
                AppStaticField.sign_date = signDate + 1;
                SharedPreferencesUtil.putInt(getContext(), "sign_date", AppStaticField.sign_date);
            }else {
                AppStaticField.sign_date = signDate - 1;
                SharedPreferencesUtil.putInt(getContext(), "sign_date", AppStaticField.sign_date);
                SharedPreferencesUtil.putBoolean(getContext(), "cheat", true);
            }
        }

        // Missing more than one day resets the streak. With the last signed day 100 and today 102,
        // the gap is 2, which is more than 1, so sign_times becomes 0; signing on day 101 keeps
        // the streak.
        if(signDate - AppStaticField.sign_date  > 1) {
            AppStaticField.sign_times = 0;
            SharedPreferencesUtil.putInt(getContext(), "sign_times", 0);
        }
        int d = 0;
        int[] coins;
        if(AppStaticField.sign_times > 4){
            // First day number of the five-day window. Integer division truncates toward zero, so
            // sign_times 0 to 4 give d = 1, 5 to 8 give d = 5, and 9 to 12 give d = 9. Windows
            // advance by four, so a window's last day is the next window's first.
            d = 4 * ((AppStaticField.sign_times -1)/4) +1;
            dateTexts = new String[5];
            dayCoins = new int[5];
            dateStates = new int[5];
            coins = new int[]{80, 120, 180, 300, 600};
        }
        else {
            d = 4 * ((AppStaticField.sign_times -1)/4) +1;
            dateTexts = new String[5];
            dayCoins = new int[5];
            dateStates = new int[5];
            coins = new int[]{80, 120, 180, 300, 600};
        }

        for(int i = 0; i<5; i++){
            // Rewards cycle through the five values by absolute day. With d = 5, slot 0 is day 5
            // and gets coins[4] = 600, and slot 1 is day 6 and gets coins[0] = 80.
            dayCoins[i] = coins[(d+i-1)%5];
            // State 3 marks days already signed and 4 marks the rest, until overridden below.
            if((d+i) <= AppStaticField.sign_times) dateStates[i] = 3;
            else dateStates[i] = 4;
            // Today is the day after the streak when unclaimed, or the streak's last day when
            // already claimed. With sign_times 2 and canSign true, d = 1 and days 1 and 2 get
            // state 3. Day 3 becomes today with state 1, todayIndex 2 and 180 coins; day 4 is
            // tomorrow, and day 5 is labelled by number.
            if((d+i) == AppStaticField.sign_times + (canSign?1:0)){
                dateTexts[i] = getContext().getString(R.string.today);
                if(canSign) {
                    dateStates[i] = 1;
                    todayCoins = dayCoins[i];
                    todayIndex = i;
                }
            }
            else if((d+i) == AppStaticField.sign_times + (canSign?2:1)) {
                dateTexts[i] = getContext().getString(R.string.tomorrow);
                // Once today is claimed, tomorrow's card gets state 2.
                if(!canSign) dateStates[i] = 2;
            }
            else dateTexts[i] = String.format(getContext().getString(R.string.day), d+i);
        }
    }

    private void initItemsLayout(LinearLayout content) {
        for(int i=0;i<5;i++) {
            SignItemView signItem = (SignItemView) LayoutInflater.from(activity).inflate(R.layout.daily_sign_item, null);
            signItem.bindViews();
            signItem.setCoinsText(dayCoins[i] + "");
            signItem.setDateText(dateTexts[i]);
            signItem.setState(dateStates[i]);
            content.addView(signItem);
            if (canSign) {
                if (i == todayIndex) {
                    todaySignItem = signItem;
                    signItem.setHandler(handler);
                    if (!AppConfig.vip_user && !AppConfig.subscribe_user) signItem.setAdTag();
                } else if (i == todayIndex + 1) {
                    tomorrowSignItem = signItem;
                    signItem.setHandler(handler);
                }
            }
        }
    }


    /**
     * Lays out the five cards in two rows, three on top and two below. The lower pair is flanked
     * by zero-width spacers of equal weight so the two cards sit centered. Today's card and the
     * one after it receive the handler, and today's card shows the ad icon for users who are
     * neither VIP nor subscribed.
     */
    private void initItemsLandLayout(LinearLayout content) {
        // 初始化打卡领币布局
        LinearLayout linear_1 = content.findViewById(R.id.linear_1);
        LinearLayout linear_2 = content.findViewById(R.id.linear_2);
        View vw = new View(activity);
        LinearLayout.LayoutParams vw_params = new LinearLayout.LayoutParams(0,1);
        vw_params.weight = 1;
        vw.setLayoutParams(vw_params);
        linear_2.addView(vw);
        for(int i=0;i<5;i++) {

            SignCardItemView signItem = (SignCardItemView) LayoutInflater.from(activity).inflate(R.layout.sign_card_item_layout, null);
            signItem.bindViews();
            signItem.setCoinsText(dayCoins[i] + "");
            signItem.setDateText(dateTexts[i]);
            signItem.setState(dateStates[i]);
            if(i<3){
                linear_1.addView(signItem);
            }else {
                linear_2.addView(signItem);
            }
            if (canSign) {
                if (i == todayIndex) {
                    todaySignItem = signItem;
                    signItem.setHandler(handler);
                    if (!AppConfig.vip_user && !AppConfig.subscribe_user) signItem.showDailyAdIcon();
                } else if (i == todayIndex + 1) {
                    tomorrowSignItem = signItem;
                    signItem.setHandler(handler);
                }
            }
        }
        vw = new View(activity);
        LinearLayout.LayoutParams vw_params1 = new LinearLayout.LayoutParams(0,1);
        vw_params1.weight = 1;
        vw.setLayoutParams(vw_params1);
        linear_2.addView(vw);
    }

    private boolean isPortrait = true;
    /**
     * Ad path for non-VIP, non-subscribed users. Buttons are disabled until the sign completes. If
     * no ad is loaded, the reward is granted straight away so signing never stalls.
     */
    private void getReward() {
        SharedPreferencesUtil.getInstance(getContext());
        if(!AppConfig.vip_user && !AppConfig.subscribe_user && IxveTixApplication.getInstance().isShowAd()) {
            disableBtn = true;
            rewarded = false;
            if (alertDialog != null) {
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCancelable(true);
            }
            // When the ad is shown, onRewardedVideoAdClosed finishes the sign later, and
            // disableBtn keeps both buttons inert until then.
            if (mAd.isLoaded()) mAd.show();
            else {
                completeSign();
                afterCompleteSign(true);
            }

        }else if(!AppConfig.vip_user && !AppConfig.subscribe_user){
            completeSign();
            afterCompleteSign(true);
            rewarded = true;
        }else{
            completeSign();
            afterCompleteSign(true);
            rewarded = true;
        }
    }

    /**
     * Records today's sign: it hides the receive button, raises the streak, saves today as the
     * last sign date, credits todayCoins and refreshes the coin view when the host is
     * MainActivity. It needs show() to have run, because it reads the dialog's button. In the case
     * traced in initSignData, sign_times goes from 2 to 3 and 180 coins are added.
     */
    public void completeSign(){
        canSign = false;
        // The sign is done (ad closed or none loaded): cancel works again.
        disableBtn = false;
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        AppStaticField.sign_times++;
        AppStaticField.sign_date = signDate;

        SharedPreferencesUtil.putInt(getContext(), "sign_times", AppStaticField.sign_times);
        SharedPreferencesUtil.putInt(getContext(), "sign_date", AppStaticField.sign_date);
        UserDataUtil.addCoins(todayCoins);

        if(activity instanceof MainActivity) ((MainActivity)activity).updateCoinsView();
    }

    private void afterCompleteSign(boolean anim){
        // Locks the frame's size first, then either animates today's card or closes the dialog.
        // The animated path needs todaySignItem, which exists only when canSign was true at build
        // time.
        signFrameLayout.lockSize();
        if(anim) todaySignItem.onAnim();
        else alertDialog.dismiss();
    }

    private void onAllDaySign() {
        // With no parent layout set, the flow ends by posting message 4, which closes the dialog.
        if(itemParentLayout == null) {
            handler.sendEmptyMessage(4);
            return;
        }

        initSignData();

        for(int i=1;i<5;i++) {
            SignItemView signItem = (SignItemView) LayoutInflater.from(getContext()).inflate(R.layout.daily_sign_item, null);
            signItem.bindViews();
            signItem.setCoinsText(dayCoins[i] + "");
            signItem.setDateText(dateTexts[i]);
            signItem.setState(dateStates[i]);
            itemParentLayout.addView(signItem);
        }

        final int y = -itemParentLayout.getChildAt(4).getTop();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = y * (float) animation.getAnimatedValue();
                for(int i=0; i<itemParentLayout.getChildCount(); i++) itemParentLayout.getChildAt(i).setTranslationY(f);
            }
        });
        valueAnimator.addListener(new AnimatorListener());
        valueAnimator.setDuration(500).start();

    }

    class AnimatorListener implements Animator.AnimatorListener{
        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) { }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    }

    @Override
    public AlertDialog show() {
        // The dialog is created and shown before styling, because getButton returns null until the
        // dialog is shown.
        alertDialog = create();
        alertDialog.show();

        // The positive button exists only when canSign was true during init.
        if(canSign) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.dialog_posi));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
            // Replacing the button's click listener stops the default auto-dismiss, so the dialog
            // stays open for the animation.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PositiveClickListener());
        }
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT_BOLD);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener());

        return alertDialog;
    }

    class PositiveClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Taps are ignored while a rewarded video is pending.
            if(!disableBtn) getReward();
        }
    }

    class CancelClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Cancel is also ignored while a video is pending, so the dialog cannot close
            // mid-claim this way.
            if(!disableBtn) alertDialog.dismiss();
        }
    }
}
