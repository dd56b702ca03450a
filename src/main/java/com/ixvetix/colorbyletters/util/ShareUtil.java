/*
 * Sends content to other apps through ACTION_SEND intents and lists the apps that can receive an
 * image. share(int, ...) maps a menu item id to a target package name and a not-installed message.
 * share(String, ...) then builds the intent, attaches a FileProvider content URI and/or text, and
 * either starts the chooser or shows a toast. getShareApps queries the package manager and returns
 * ShareItemInfo entries whose package and activity names fit the parameters of shareImageByApp.
 * shareImage, shareApp and the two screen-size getters stand alone.
 */
package com.ixvetix.colorbyletters.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.model.ShareItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * Returns false for an id not handled below. The last case passes a null package, so any app
     * may be chosen, and 0 as the message, which is never shown because the toast is only reached
     * for a named package.
     */
    public static boolean share(int itemId, Context context, String screenShotPath, String text) {
        boolean result = false;
        switch (itemId) {
            case R.id.share_fb:
                result = share("com.facebook.katana", R.string.facebook_not_install, context, screenShotPath, text);
                break;
            case R.id.share_twi:
                result = share("com.twitter.android", R.string.twi_not_install, context, screenShotPath, text);
                break;
            case R.id.share_ins:
                result = share("com.instagram.android", R.string.ins_not_install, context, screenShotPath, text);
                break;
            case R.id.share_more:
                result = share(null, 0, context, screenShotPath, text);
                break;
        }
        return result;
    }

    /**
     * Returns true once the chooser is started and false when a named app has no matching
     * activity. screenShotPath must lie under a path covered by the FileProvider registered with
     * the authorities string, or getUriForFile throws IllegalArgumentException.
     */
    public static boolean share(String packageName, int uninstalled, Context context, String screenShotPath, String text) {
        boolean result = false;
        boolean installed = true;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type follows what is attached: text only, image only, or both.
        if (screenShotPath == null) {
            intent.setType("text/plain");
        } else if (text == null) {
            intent.setType("image/*");
        } else {
            intent.setType("image/*;text/plain");
        }
        if (screenShotPath != null) {
            Uri contentUri = FileProvider.getUriForFile(context,
                    context.getResources().getString(R.string.authorities), new File(screenShotPath));
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (packageName != null) {
            //1.get all app activity
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);

            //2.set the package of each matching activity
            if (!resInfoList.isEmpty()) {
                // Only an activity whose package or name contains packageName sets the package.
                for (ResolveInfo resolveInfo : resInfoList) {
                    // The test compares lowercased names, so packageName must be lowercase to
                    // match. When several activities match, the last one in the list sets the
                    // package.
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) || resolveInfo.activityInfo.name.toLowerCase().contains(packageName)) {
                        intent.setPackage(resolveInfo.activityInfo.packageName);
                    }
                }
            }
            // A named app that no activity matched counts as not installed.
            installed = intent.getPackage() != null;
        }
        if (!installed) {
            //3.a named app with no matching activity gets the not-installed toast
            Toast.makeText(context, uninstalled, Toast.LENGTH_SHORT).show();

        } else {
            //3.share through the chooser
            context.startActivity(Intent.createChooser(intent, "Share to :"));
            result = true;
        }
        return result;
    }

    /**
     * Always shares plain text through the chooser: a fixed sentence followed by a store link
     * built from this app's package name.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = "Play Cross Stitch on your mobile phone. \n https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        context.startActivity(Intent.createChooser(intent, "Share to :"));
    }

    /**
     * Both getters read the resources' DisplayMetrics, which give the current display width and
     * height in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }


    public static List<ShareItemInfo> getShareApps(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("image/*");
        return getShareApps(context, shareIntent);
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT. When nothing matches,
     * the result is an empty list.
     */
    public static List<ShareItemInfo> getShareApps(Context context, Intent intent) {
        List<ShareItemInfo> result = new ArrayList<>();

        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> mApps = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (mApps != null) {
            for (ResolveInfo resolve : mApps) {
                ShareItemInfo shareItem = new ShareItemInfo();
                shareItem.setIcon(resolve.loadIcon(pManager));
                shareItem.setLabel(resolve.loadLabel(pManager).toString());
                shareItem.setPackageName(resolve.activityInfo.packageName);
                shareItem.setTargetActivity(resolve.activityInfo.name);
                // Matching entries go to the front, and because each is inserted at index 0 they
                // end up in reverse query order. Example: query order A, F, B, W with F and W
                // matching gives [A], [F,A], [F,A,B], then [W,F,A,B].
                if (resolve.activityInfo.packageName.contains("facebook") ||
                        resolve.activityInfo.packageName.contains("twitter") ||
                        resolve.activityInfo.name.contains("com.tencent.mobileqq.activity.JumpActivity") ||
                        resolve.activityInfo.name.contains("com.tencent.mm.ui.tools.ShareImgUI") ||
                        resolve.activityInfo.name.contains("com.sina.weibo.composerinde.ComposerDispatchActivity") ||
                        resolve.activityInfo.packageName.contains("whatsapp") ||
                        resolve.activityInfo.packageName.contains("instagram")) {
                    result.add(0, shareItem);
                } else {
                    result.add(shareItem);
                }

            }
        }
        return result;
    }

    /**
     * Targets one app. setPackage limits the chooser to that app's activities, and a non-null
     * actionClass fixes the exact activity. FLAG_GRANT_READ_URI_PERMISSION lets the receiver read
     * uri.
     */
    public static void shareImageByApp(Context context, Uri uri, String packageName, String actionClass) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setPackage(packageName);
        if (actionClass != null) {
            ComponentName com = new ComponentName(packageName, actionClass);
            shareIntent.setComponent(com);
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, "Share to :"));
    }

    public static void shareImage(Context context, Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, "Share to :"));
    }
}
