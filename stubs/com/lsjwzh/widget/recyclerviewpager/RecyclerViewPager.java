// Stand-in for com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager (RecyclerViewPager library, not on
// Maven Central): a RecyclerView that pages one item at a time. Written from HomeActivity's calls.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Paging is done by recyclerview's PagerSnapHelper: a fling or a drag settles with one item
 * centred in the padded area.
 */
public class RecyclerViewPager extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * Adapter position of the item nearest the centre, or NO_POSITION when nothing is laid out.
     */
    public int getCurrentPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return NO_POSITION;
        }
        View current = snapHelper.findSnapView(layoutManager);
        return current == null ? NO_POSITION : getChildAdapterPosition(current);
    }
}
