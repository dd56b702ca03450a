// Stand-in for the icon ads (ads for other apps): no ad slots, nothing is fetched or opened.
package com.ixvetix.colorbyletters.helper;

import android.app.Activity;

import com.ixvetix.colorbyletters.bean.IconAd;

/**
 * Icon ads would be rows in the newest list; with no slots none is ever shown or opened.
 */
public class IconAdHelper {

    public void setup() {
    }

    public void fetchAds() {
    }

    public int getAdSlotCount() {
        return 0;
    }

    /**
     * Never asked for, as there are no slots.
     */
    public IconAd getIconAd(int index) {
        return null;
    }

    public void openAd(Activity activity, int index) {
    }
}
