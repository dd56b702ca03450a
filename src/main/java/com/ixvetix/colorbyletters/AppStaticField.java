/*
 * Holds shared runtime state as public static fields, such as catalogue maps, locale defaults,
 * first-run flags and sign-in counters, for other classes to read and write directly.
 */
package com.ixvetix.colorbyletters;

import java.util.ArrayList;
import java.util.Map;

public class AppStaticField {

    public static int cate_version,saveVersion;
    /**
     * These defaults stay in effect until some other code assigns new values.
     */
    public static String country="US",language="en";
    public static Map<Integer,Map> group;
    public static Map<Integer,Map> category;
    public static ArrayList order;
    public static boolean show_login_tip;
    public static boolean first_tip;
    public static boolean first_login;
    public static int protect_coins=20;
    public static int play_time;
    public static boolean rate=false;

    public static int test_user=0;
    public static int sign_times=0,sign_date=0;
}
