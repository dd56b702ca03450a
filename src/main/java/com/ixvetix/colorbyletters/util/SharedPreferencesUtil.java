/*
 * Wraps reads and writes of one private preferences file, "cross_stitch", behind static helpers
 * that each take a Context. Every call reopens that file by name, so all helpers see the same
 * store. The put methods write through commit(), which finishes the disk write before returning.
 * appendString builds a comma-separated list under one key, and getInstance hands out the same
 * store to callers that need an editor or typed reads of their own.
 */
package com.ixvetix.colorbyletters.util;

import android.content.Context;
import android.content.SharedPreferences;

// 用于SharedPreferences读写信息
public class SharedPreferencesUtil {
    /**
     * Like the other typed getters, this returns defaultValue only when the key is absent; a key
     * saved under another type makes the platform getter throw ClassCastException, which
     * UserDataUtil.init relies on catching.
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE);
        return sharedPre.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE);
        return sharedPre.getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE);
        return sharedPre.getBoolean(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch", Context.MODE_PRIVATE);
        return sharedPre.getLong(key, defaultValue);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is not checked
     * by any of the put helpers.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static SharedPreferences getInstance(Context context) {
        return context.getSharedPreferences("cross_stitch",
                Context.MODE_PRIVATE);
    }

    // 修改指定key的value（原先value必须是string类型）：添加指定的字符串
    public static void appendString(Context context, String key, String value) {
        SharedPreferences sharedPre = context.getSharedPreferences("cross_stitch",
                Context.MODE_PRIVATE);
        // With "a,b" stored, value "c" saves "a,b,c" and value "b" leaves it unchanged; because
        // the starting value is "", the first append to an absent key saves ",c", with a leading
        // comma.
        String vals = sharedPre.getString(key, "");
        // The check matches whole entries, so a value that is only part of a longer stored entry
        // is still appended.
        if (!("," + vals + ",").contains("," + value + ",")) {
            vals += "," + value;
            SharedPreferences.Editor editor = sharedPre.edit();
            editor.putString(key, vals);
            editor.commit();
        }
    }
}
