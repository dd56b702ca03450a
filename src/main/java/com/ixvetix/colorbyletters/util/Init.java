/*
 * Runs one-time startup work for the app, but only when called in the main process. It stores the
 * application object and picks a banner height from the screen height. It records the first and
 * current installed version codes in shared preferences, then copies saved flags and the locale
 * into the static fields of AppConfig and AppStaticField. A background thread loads category and
 * group names from a local "language.json", falling back to bundled data. initConfig is a separate
 * entry point that resets gift, reward-video, invite, subscription and banner settings.
 */
package com.ixvetix.colorbyletters.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Init {
    public static void init(final IxveTixApplication ixveTixApplication, String purchase_desc) {
        // Secondary processes of the same app also run Application code, so the static setup below
        // is skipped there.
        if (isMainProcess(ixveTixApplication)) {
            IxveTixApplication.setApplication(ixveTixApplication);
            // The height in pixels is compared with the pixel sizes of the 400dp and 720dp
            // dimensions, cast down to int. At density 2, 400dp is 800px and 720dp is 1440px. A
            // 780px screen gets adv_height, 1200px gets adv_height_sw400, and 2000px gets
            // adv_height_sw720.
            int height = ixveTixApplication.getResources().getDisplayMetrics().heightPixels;
            int size = (int) ixveTixApplication.getResources().getDimension(R.dimen.dimen_400dp);
            if (height <= size) {
                AppConfig.adv_height = ixveTixApplication.getResources().getDimensionPixelSize(R.dimen.adv_height);
            } else {
                int size2 = (int) ixveTixApplication.getResources().getDimension(R.dimen.dimen_720dp);
                if (height <= size2) {
                    AppConfig.adv_height = ixveTixApplication.getResources().getDimensionPixelSize(R.dimen.adv_height_sw400);
                } else {
                    AppConfig.adv_height = ixveTixApplication.getResources().getDimensionPixelSize(R.dimen.adv_height_sw720);
                }
            }
            SharedPreferences preferences = SharedPreferencesUtil.getInstance(ixveTixApplication);
            int version_code = AppUtil.getVersionCode(ixveTixApplication, ixveTixApplication.getPackageName());
            AppConfig.versionName = AppUtil.getVersionName(ixveTixApplication, ixveTixApplication.getPackageName());
            int temVersion = preferences.getInt("currentVersion", 0);
            // AppConfig.currentVersion keeps the code stored by the previous launch (0 on a fresh
            // install), while appCurrentVersion below receives the installed code.
            AppConfig.currentVersion = temVersion;
            int firstVersion = preferences.getInt("firstVersion", 0);
            // Trace: a fresh install of code 12 sees 0/0 and writes firstVersion=12,
            // currentVersion=12. A later update to 13 keeps firstVersion 12 because it is no
            // longer 0. A downgrade to 11 leaves firstVersion alone and stores 11 as current.
            if (version_code != temVersion) {
                if (version_code > temVersion && firstVersion == 0) {
                    firstVersion = version_code;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("firstVersion", firstVersion);
                editor.putInt("currentVersion", version_code);
                // commit writes synchronously, so the new values are on disk before initialization
                // continues.
                editor.commit();
            }
            AppConfig.firstVersion = firstVersion;
            AppConfig.appCurrentVersion = version_code;

            final SharedPreferences sp = SharedPreferencesUtil.getInstance(ixveTixApplication);
            // The second argument of each get call is the value used when the key has never been
            // saved, such as on a first launch.
            AppStaticField.first_tip = sp.getBoolean("first_tip", true);
            AppStaticField.first_login = sp.getBoolean("first_login", true);
            AppStaticField.saveVersion = sp.getInt("version", 0); //保存的版本号
            AppStaticField.sign_date = sp.getInt("sign_date", 0);
            AppStaticField.sign_times = sp.getInt("sign_times", 0);
            AppStaticField.play_time = sp.getInt("play_time", 0);
            AppConfig.subscribe_user = sp.getBoolean("subscribe_user", false);
            Log.i("Init", "initFirst: " + AppConfig.subscribe_user);
            AppConfig.gift_show = sp.getBoolean("gift", true);
            String lan = Locale.getDefault().getLanguage();
            // Language is lowercased and country uppercased, read once from the default locale at
            // startup.
            AppStaticField.language = lan.toLowerCase();
            String country = Locale.getDefault().getCountry();
            AppStaticField.country = country.toUpperCase();
            AppStaticField.test_user = sp.getInt("test_user", 0);
            // Only the value 2 changes protect_coins. Other values leave its existing value.
            if (AppStaticField.test_user == 2) {
                AppStaticField.protect_coins = 50;
            }
            boolean vip_flag = sp.getBoolean("vip_user", false);
            // "gift" defaults to false here but to true for gift_show above, so a missing key
            // shows the gift offer without granting vip status.
            boolean gift_flag = sp.getBoolean("gift", false);
            if (vip_flag || gift_flag) {
                AppConfig.vip_user = true;
            } else {
                AppConfig.vip_user = false;
            }

            // The JSON file work runs off the calling thread. UserDataUtil.init below is called
            // without waiting for it, so group, category and order may still be loading at that
            // point.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File dir = new File(ixveTixApplication.getFilesDir(), "config");
                    File file = new File(dir, "language.json");
                    // A missing config copy is first created with FileUtil.copy. The file is then
                    // parsed either way.
                    if (!file.exists()) {
                        FileUtil.copy(ixveTixApplication, "language.json", "config");
                    }
                    JSONObject jsonObject = JsonUtil.load(file);
                    if (jsonObject != null) {
                        initCateData(jsonObject, false, ixveTixApplication);
                    } else {
                        jsonObject = JsonUtil.loadLanguageJson(ixveTixApplication);
                        initCateData(jsonObject, true, ixveTixApplication);
                    }


                }
            }).start();
            UserDataUtil.init();
        }
    }

    /**
     * Fills cate_version, group, category and order from one language JSON object. hasReadLanguage
     * tells whether this object is already the bundled data, which decides if a parse failure
     * falls back.
     */
    public static void initCateData(JSONObject jsonObject, boolean hasReadLanguage, Context context) {
        try {
            int version = jsonObject.getInt("version");
            AppStaticField.cate_version = version;
            // Both sections are fetched before either map is replaced. A missing "group" or
            // "category" therefore throws while the previous maps are still assigned, though
            // cate_version has already been updated.
            JSONObject group = jsonObject.getJSONObject("group");
            JSONObject cate = jsonObject.getJSONObject("category");
            AppStaticField.group = new HashMap<>();
            JsonUtil.loadLanguageData(group, AppStaticField.group);
            AppStaticField.category = new HashMap<>();
            JsonUtil.loadLanguageData(cate, AppStaticField.category);
            AppStaticField.order = new ArrayList<>();
            // The order value is a comma-separated list of category ids, for example "3,1,2"
            // becomes [3, 1, 2]. A missing or null "order" leaves the list empty. A non-numeric
            // entry throws NumberFormatException, which the catch below handles like bad JSON.
            if (!jsonObject.isNull("order")) {
                String order_str = jsonObject.getString("order");
                String[] strings = order_str.split(",");
                for (String sign : strings) {
                    AppStaticField.order.add(Integer.parseInt(sign));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // Recursion depth is at most one. The retry passes true, so a second failure is only
            // printed and not retried again.
            if (hasReadLanguage) {
                e.printStackTrace();
            } else {
                // fall back to the bundled language data
                initCateData(JsonUtil.loadLanguageJson(context), true, context);
            }
        }
    }


    /**
     * Each step below first sets its own fields. Callers rely on all five running in this order.
     */
    public static void initConfig(Context context) {
        initGiftConfig(context);
        initVideoCoins();
        initInviteConfig();
        initSubscribeConfig();
        initBannerAd();
    }

    public static void initSubscribeConfig() {
        String temSubscription = null;

        String temShowSubscribe = null;
        // The value is read as an integer, where 1 enables subscribe_ctrl and any other number
        // disables it. Text that is not a number also disables it.
        if (temSubscription != null) {
            try {
                AppConfig.subscribe_ctrl = (Integer.parseInt(temSubscription) == 1);
            } catch (NumberFormatException e) {
                AppConfig.subscribe_ctrl = false;
            }
        }
        if (temShowSubscribe != null) {
            try {
                // Any nonzero number enables show_subscribe, and unparsable text enables it too.
                AppConfig.show_subscribe = (Integer.parseInt(temShowSubscribe) != 0);
            } catch (NumberFormatException e) {
                AppConfig.show_subscribe = true;
            }
        }

        String subscriptions = null;
        if (subscriptions != null) {
            try {
                JSONObject object = new JSONObject();
                BillingClientHelper.sku_monthly = object.getString("monthly");
                BillingClientHelper.sku_yearly = object.getString("yearly");
                String temSubs = object.getString("all");
                String[] subs = temSubs.split(",");
                // The comma-separated "all" value replaces sub_sku_all only when the split yields
                // entries. Any failure in this block resets the monthly and yearly ids.
                if (subs != null && subs.length > 0) {
                    BillingClientHelper.sub_sku_all = subs;
                }
            } catch (Exception e) {
                BillingClientHelper.sku_monthly = "monthly";
                BillingClientHelper.sku_yearly = "yearly";
            }
        }
    }

    public static void initBannerAd() {
        String temAd = null;
        if (temAd != null) {
            try {
                // Only the exact number 1 enables banner_ad. Other numbers and unparsable text
                // disable it.
                AppConfig.banner_ad = (Integer.parseInt(temAd) == 1);
            } catch (NumberFormatException e) {
                AppConfig.banner_ad = false;
            }
        }
    }

    public static void initGiftConfig(Context context) {
        // Defaults are assigned before the "gift" check, so they apply even when the saved flag
        // turns the gift off.
        AppConfig.gift_coins = 8000;
        AppConfig.gift_imports = 5;
        AppConfig.gift_clears = 5;
        AppConfig.gift_sku = "special_offer";
        AppConfig.gift_title = "special offer";
        if (SharedPreferencesUtil.getBoolean(context, "gift", true)) {
            String gift = null;
            if (!TextUtils.isEmpty(gift)) {
                try {
                    JSONObject object = new JSONObject();
                    AppConfig.gift_title = object.getString("title");
                    AppConfig.gift_sku = object.getString("sku");
                    AppConfig.gift_coins = object.getInt("video_coins");
                    AppConfig.gift_imports = object.getInt("imports");
                    AppConfig.gift_clears = object.getInt("clears");
                    // A "show" value of 1 enables gift_show. If any key is missing, the fields
                    // assigned before it keep their new values.
                    AppConfig.gift_show = (object.getInt("show") == 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void initVideoCoins() {
        // Defaults are reset on every call: 60 coins, an interval of 10, and 5 times.
        AppConfig.video_coins = 60;
        AppConfig.video_timeinterval = 10;
        AppConfig.video_times = 5;
        String videoCoins = null;
        if (!TextUtils.isEmpty(videoCoins)) {
            try {
                JSONObject object = new JSONObject();
                AppConfig.video_coins = object.getInt("video_coins");
                AppConfig.video_timeinterval = object.getInt("video_timeinterval");
                AppConfig.video_times = object.getInt("times");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initInviteConfig() {
        String invitee_coinsTem = null;
        if (invitee_coinsTem != null) {
            try {
                // An empty catch keeps the previous invitee_coins when the text is not a number,
                // and inviter_coins below follows the same rule.
                AppConfig.invitee_coins = Integer.parseInt(invitee_coinsTem);
            } catch (NumberFormatException e) {
            }
        }
        String inviter_coinsTem = null;
        if (inviter_coinsTem != null) {
            try {
                AppConfig.inviter_coins = Integer.parseInt(inviter_coinsTem);
            } catch (NumberFormatException e) {
            }
        }
    }


    /**
     * Finds the running-process entry whose pid matches this process. It is the main process only
     * if that entry's name equals the package name, which a process such as "package:remote" does
     * not. Returns false if no entry matches.
     */
    private static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return context.getPackageName().equals(appProcess.processName);
            }
        }
        return false;
    }
}
