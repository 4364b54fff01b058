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
        // Reapplies the stored count. With the count unchanged, resetListViewHeight returns before
        // measuring.
        resetListViewHeight(mMaxItemCount);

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
        // A count of 0 is ignored rather than treated as "no rows".
        if (maxItemCount == 0) {
            return;
        }
        if (listAdapter.getCount() <= 0) {
            return;
        }
        if (maxItemCount == mMaxItemCount) {
            return;
        }
        View view = listAdapter.getView(0, null, this);
        // Measures with UNSPECIFIED width and height, so the row takes its natural height.
        view.measure(0, 0);
        int viewHeight = view.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams;
        if (listAdapter.getCount() <= maxItemCount) {
            // Replaces the layout params entirely with LinearLayout params, width MATCH_PARENT.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight * maxItemCount);
        }
        setLayoutParams(layoutParams);
        mMaxItemCount = maxItemCount;
    }

    public void setFixItemCount(int itemCount) {
        // Has no effect, and records nothing, while the adapter is null or empty.
        resetListViewHeight(itemCount);
    }
}
