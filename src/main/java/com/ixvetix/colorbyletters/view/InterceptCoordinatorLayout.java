/*
 * A CoordinatorLayout whose touch interception can be forced from outside through a listener.
 * While the listener returns true, this layout takes the touch stream and its children stop
 * receiving it. With no listener, or a false result, the normal CoordinatorLayout behavior
 * applies.
 */
package com.ixvetix.colorbyletters.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptCoordinatorLayout extends CoordinatorLayout {
    public InterceptCoordinatorLayout(Context context) {
        this(context, null);
    }

    public InterceptCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private InterceptListener listener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener is asked on every intercept call, so a change in its answer takes effect on
        // the very next touch event.
        if (listener != null && listener.isIntercept()){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setListener(InterceptListener listener) {
        this.listener = listener;
    }

    /**
     * Called during touch dispatch each time the layout decides whether to intercept; returning
     * true claims the gesture.
     */
    public interface InterceptListener{

        /**
         * 是否拦截触摸事件
         */
        boolean isIntercept();
    }
}
