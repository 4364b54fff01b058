/*
 * Caps a ListView's height at a set number of rows. resetListViewHeight measures the adapter's
 * first row and sets the height to that row height times the count when there are more items than
 * the count, or to WRAP_CONTENT otherwise. mMaxItemCount holds the last applied count and also
 * acts as a guard that skips re-measuring for the same count.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可固定显示个数的listView
 */

public class FixItemListView extends ListView {
    public int mMaxItemCount;
    public FixItemListView(Context context) {
        super(context);
    }

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Reapplies the stored count and measures again for the new adapter.
        int itemCount = mMaxItemCount;
        // Zeroed so the equality guard in resetListViewHeight does not skip re-measuring for the
        // new adapter.
        mMaxItemCount = 0;
        resetListViewHeight(itemCount);
        mMaxItemCount = itemCount;

    }

    /**
     * 重置listView的高度
     * @param maxItemCount 最大显示条目
     */
    private void resetListViewHeight(int maxItemCount) {
        ListAdapter listAdapter = getAdapter();
        if (listAdapter == null) {
            return;
        }
        if (maxItemCount == 0) {
            return;
        }
        if (listAdapter.getCount() <= 0) {
            return;
        }
        if (maxItemCount == mMaxItemCount) {
            return;
        }
        // measure(0, 0) uses UNSPECIFIED for both sides, so the row takes its natural height;
        // every row is assumed to be that tall. Example: a 48 px row with a count of 3 and 10
        // items gives 144 px.
        View view = listAdapter.getView(0, null, this);
        view.measure(0, 0);
        int viewHeight = view.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (listAdapter.getCount() <= maxItemCount) {
            // Keeps the existing layout params and only changes the height.
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = viewHeight * maxItemCount;
        }
        setLayoutParams(layoutParams);
        // Recorded only after a successful resize, so the guard compares against what is actually
        // applied.
        mMaxItemCount = maxItemCount;
    }

    public void setFixItemCount(int itemCount) {
        // Has no visible effect while the adapter is null or empty; the count is kept for later.
        resetListViewHeight(itemCount);
        mMaxItemCount = itemCount;
    }
}
