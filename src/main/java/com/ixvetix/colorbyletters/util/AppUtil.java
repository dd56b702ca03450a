package com.ixvetix.colorbyletters.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvetix.colorbyletters.model.Work;

public class AppUtil {
    /**
     * Returns 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns "" when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The work's fill picture on a white background, ready to save to the album. A work with no
     * fill picture gives a white bitmap of its grid size. Never null.
     */
    public static Bitmap createFillBitmap(Context context, Work work) {
        Bitmap fill = null;
        if (work.getFillBitmap() != null) {
            fill = BitmapFactory.decodeFile(work.getFillBitmap());
        }
        int width = fill != null ? fill.getWidth() : Math.max(1, work.getWidth());
        int height = fill != null ? fill.getHeight() : Math.max(1, work.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (fill != null) {
            canvas.drawBitmap(fill, 0, 0, null);
        }
        return bitmap;
    }
}
