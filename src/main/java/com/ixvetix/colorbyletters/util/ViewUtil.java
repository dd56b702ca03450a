package com.ixvetix.colorbyletters.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Screen size classes and touch tests.
 */
public class ViewUtil {

    /**
     * A tablet is a screen whose shortest side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    /**
     * Small and normal screens, by the screen size class.
     */
    public static boolean isPhoneSized(Context context) {
        return getScreenSize(context) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * Large and extra large screens, by the screen size class.
     */
    public static boolean isTabletSized(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Extra large screens only, by the screen size class.
     */
    public static boolean isLargeScreen(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Whether the event, in the view's own coordinates, lies within the view's bounds.
     */
    public static boolean isInView(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    /**
     * Like isInView, with the system touch slop around the bounds, as the framework uses to decide
     * that a finger has left a pressed view.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        float x = event.getX();
        float y = event.getY();
        return x >= -slop && y >= -slop && x < view.getWidth() + slop && y < view.getHeight() + slop;
    }

    private static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
