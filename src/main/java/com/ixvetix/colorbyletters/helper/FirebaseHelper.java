// Stand-in for the remote sign-in and picture downloads (Firebase): nothing remote is done.
package com.ixvetix.colorbyletters.helper;

import android.app.Activity;
import android.os.Handler;

/**
 * Does nothing remote, so its handler is never sent anything.
 */
public class FirebaseHelper {
    public void setHandler(Handler handler) {
    }

    public void logout(Activity activity) {
    }

    public void download(long tid, long gid) {
    }
}
