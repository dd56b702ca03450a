/*
 * Slides a CoordinatorLayout child off the bottom when the user scrolls down by more than the
 * child's height, and slides it back as soon as they scroll up. onNestedPreScroll adds each
 * vertical delta to scrollOffset and resets the total when the direction changes. The isShow flag
 * keeps hide or show from restarting while it is already in that state. Each animation's cancel
 * callback starts the opposite animation.
 */
package com.ixvetix.colorbyletters.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FooterBehavior extends CoordinatorLayout.Behavior<View> {

    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Adds up the vertical scroll since the last change of direction. Positive means scrolling
     * down.
     */
    private int scrollOffset;
    boolean isShow = true;

    public FooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are tracked. Horizontal ones return false and never reach
        // onNestedPreScroll.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        if ((dy > 0 && scrollOffset < 0) || (dy < 0 && scrollOffset > 0)) {
            // 如果移动方向不和之前一致，则停止当前动画，并重置已移动的偏移
            child.animate().cancel();
            scrollOffset = 0;
        }
        scrollOffset += dy;

        // With a 120px child, downward deltas of 50, 50 and 30 add up to 130, which is over 120,
        // so the hide starts.
        if (scrollOffset > child.getHeight() && child.getVisibility() == View.VISIBLE) {
            if(isShow) {
                hide(child);
            }
        } else if (scrollOffset < 0 && child.getVisibility() == View.INVISIBLE) {
            if(!isShow) {
                show(child);
            }
        }
    }

    private void hide(final View view) {
        isShow = false;
        // Moves the child down by its full height so it sits just below its original position.
        ViewPropertyAnimator viewPropertyAnimator =view.animate().translationY(view.getHeight())
                .setInterpolator(interpolator).setDuration(500);
        viewPropertyAnimator.setListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // The child only becomes INVISIBLE after the slide finishes, which is the state
                // the show check waits for.
                view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                show(view);
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        viewPropertyAnimator.start();
    }

    private void show(final View view) {
        isShow = true;
        ViewPropertyAnimator viewPropertyAnimator =view.animate().translationY(0)
                .setInterpolator(interpolator).setDuration(500);
        viewPropertyAnimator.setListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is restored at the start of the slide so the child can be seen while
                // it moves back up.
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                hide(view);
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        viewPropertyAnimator.start();
    }
}
