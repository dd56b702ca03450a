package com.ixvetix.colorbyletters.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps for the user.
 */
public class IntentUtil {

    /**
     * Opens the store page of the package in the market app, or in the browser when no market app
     * is installed. Nothing happens when neither can be opened.
     */
    public static void goMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }
}
