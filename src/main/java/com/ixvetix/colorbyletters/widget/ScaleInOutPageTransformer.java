/*
 * Shrinks ViewPager pages as they move away from the centre and pulls them inward, so neighbouring
 * pages show smaller beside the current one. Scale drops linearly from 1 at position 0 to
 * MIN_SCALE at ±1 and stays there for any page further out.
 */
package com.ixvetix.colorbyletters.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInOutPageTransformer implements ViewPager.PageTransformer {
    private final float MIN_SCALE = 0.4f;


    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            // This uses the same shift as the middle branch, -0.3 × width × position, so the
            // movement stays continuous at the boundaries.
            page.setTranslationX(page.getWidth() * -0.3f * position);
        } else if (position < 1) { // [-1,1)
            // At position 0.5 the factor is 0.7, and the shift is -0.15 × width, toward the
            // centre.
            float scaleFactor = 1 - Math.abs(position) * 0.6f;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setTranslationX(0.6f * position / 2 * page.getWidth() * -1f);
        } else { // [1,+Infinity]
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
            page.setTranslationX(page.getWidth() * -0.3f * position);
        }
    }
}
