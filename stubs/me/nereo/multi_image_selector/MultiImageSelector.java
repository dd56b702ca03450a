// Stand-in for me.nereo.multi_image_selector.MultiImageSelector (MultiImageSelector library, not on Maven
// Central). Written from ImportActivity2's calls; the picking is done by MultiImageSelectorActivity.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the request and starts the picker for a result. The result carries the chosen file paths
 * as an ArrayList of String under MultiImageSelectorActivity.EXTRA_RESULT.
 */
public class MultiImageSelector {

    private int count = 1;
    private boolean single = false;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * The system picker offers no camera entry, so only false (what the callers ask for) is met.
     */
    public MultiImageSelector showCamera(boolean showCamera) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        single = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single);
        activity.startActivityForResult(intent, requestCode);
    }
}
