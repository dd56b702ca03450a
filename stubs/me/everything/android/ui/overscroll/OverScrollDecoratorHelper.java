// Stand-in for me.everything.android.ui.overscroll.OverScrollDecoratorHelper (overscroll-decor library,
// not on Maven Central). Written from HomeActivity's call; it hands over-scroll to the platform effect.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * Turns on the platform's edge effect, which follows the layout manager's scroll direction,
     * so orientation needs no handling here.
     */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
