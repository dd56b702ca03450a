package com.ixvetix.colorbyletters;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.ixvetix.colorbyletters.dao.DaoMaster;
import com.ixvetix.colorbyletters.dao.DaoSession;
import com.ixvetix.colorbyletters.db.HMROpenHelper;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;

/**
 * Sets up process-wide services once at startup: a greenDAO session on the "cross_stitch"
 * database, and a single interstitial ad that reloads itself after each close. showAds only
 * displays the ad for users who are neither VIP nor subscribed. scheduleCoinReward posts a message
 * that fires after a delay. The handler then moves the coins stored under "extra_coins" into the
 * user's balance and broadcasts the show-get-coins action, which BaseActivity's receiver turns
 * into a dialog.
 */
public class IxveTixApplication extends Application
{
    /**
     * Set only through setApplication, so getInstance returns null until that is called.
     */
    private static IxveTixApplication instance;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase database;
    /**
     * Static so showAds can reach it without an instance; it stays null until onCreate has run.
     */
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    private Handler handler;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        AppConfig.packageName = getPackageName();

        Init.init(this,getClass().getPackage().getName());
        initDB();

        // The no-argument Handler binds to the looper of the main thread, so the delayed reward
        // runs on the UI thread.
        handler = new CoinRewardHandler();
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter));
        interstitialAd.loadAd(adRequest);
        // Once the ad is closed it is reloaded, so the next showAds call has a fresh ad ready.
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestInterstitial();
            }
        });
    }

    private void requestInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public static void showAds()
    {
        // Both flags must be false for the ad to show.
        if (!AppConfig.vip_user&&!AppConfig.subscribe_user)
        {
            interstitialAd.show();
        }
    }

    public static IxveTixApplication getInstance()
    {
        return instance;
    }

    public static void setApplication(IxveTixApplication instance) {
        IxveTixApplication.instance = instance;
    }

    public boolean isShowAd()
    {
        boolean show_ad=true;
        try
        {
            // The parsed fixed hour-precision timestamp is compared with the current time; if
            // parsing throws, show_ad keeps its default of true.
            show_ad=System.currentTimeMillis()>new SimpleDateFormat("yyyyMMddHH").parse("2018021201").getTime();
        }
        catch (Exception e)
        {
        }
        return show_ad;
    }

    public void scheduleCoinReward(){
        // Each call queues a separate message 30,000 ms (30 s) out. A second one that fires later
        // finds "extra_coins" already reset, so it credits and broadcasts 0.
        handler.sendEmptyMessageDelayed(0,30000);
    }

    private void initDB()
    {
        // getWritableDatabase creates or opens the database synchronously on the calling thread.
        HMROpenHelper helper = new HMROpenHelper(this, "cross_stitch", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newDaoSession();
    }

    public DaoSession getDaoSession()
    {
        return daoSession;
    }

    class CoinRewardHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            Intent intent = new Intent();
            // The value is read and then immediately reset to 0, so the same pending coins are
            // credited only once.
            int coins = SharedPreferencesUtil.getInt(IxveTixApplication.this, "extra_coins", 0);
            SharedPreferencesUtil.putInt(IxveTixApplication.this, "extra_coins", 0);
            UserDataUtil.addCoins(coins);
            intent.putExtra("video_coins", coins);
            intent.setAction("com.ixvetix.colorbyletters.show_get_coins_dialog_action");
            // The amount travels under the "video_coins" extra, which is the key BaseActivity's
            // receiver reads, even when the amount is 0.
            sendBroadcast(intent);
        }
    }
}
