/*
 * Holds app-wide settings as mutable static fields that any class reads and writes directly, with
 * no synchronization. The fields cover ad and subscription state, the gift offer shown in the coin
 * store, and coin reward amounts.
 */
package com.ixvetix.colorbyletters;

public class AppConfig
{
    public static String packageName;
    public static String versionName;
    public static boolean banner_ad=false;
    /**
     * subscribe_user hides the subscribe row in the coin store and, with vip_user, suppresses
     * interstitial ads.
     */
    public static boolean subscribe_ctrl,subscribe_user;
    public static boolean gift_show=false;
    public static String gift_sku,gift_title;
    /**
     * Each gift count left at zero hides the matching label on the store's gift card.
     */
    public static int gift_coins,gift_clears,gift_imports;
    public static int currentVersion;
    public static int firstVersion;
    public static int appCurrentVersion;
    public static int invitee_coins =300;//受邀请者奖励
    public static int inviter_coins =300;
    public static int video_coins,video_times,adv_height,video_timeinterval;
    public static boolean show_subscribe=true;
    public static boolean sharedFlag=false;
    public static int sharedCounter=0;
    public static boolean vip_user=false;
}
