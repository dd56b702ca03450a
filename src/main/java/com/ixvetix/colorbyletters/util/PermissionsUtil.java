/*
 * Checks runtime storage permissions and asks the user for any that are missing, using a fixed
 * request code per permission.
 */
package com.ixvetix.colorbyletters.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsUtil {
    /**
     * The outcome arrives in the activity's onRequestPermissionsResult with code 609; the read
     * check below does the same with 261.
     */
    public static boolean checkWriteStoragePermission(Activity act) {
        return requestPermissionIfNeeded(act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                609);
    }

    public static boolean checkReadStoragePermission(Activity act) {
        return requestPermissionIfNeeded(act,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                261);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request,
     * which completes asynchronously, and returns false, so the caller must wait for the callback
     * before using the permission.
     */
    public static boolean requestPermissionIfNeeded(Activity act, String permissionName, int requestCode) {
        boolean alreadyGranted = true;
        if (ContextCompat.checkSelfPermission(act, permissionName) != PackageManager.PERMISSION_GRANTED) {
            alreadyGranted = false;
            ActivityCompat.requestPermissions(
                    act,
                    new String[]{permissionName},
                    requestCode
            );
        }
        return alreadyGranted;
    }
}
