/*
 * Adds nothing to LinearLayoutManager. Both constructors pass their arguments straight to the
 * matching parent constructor, so lists get plain linear layout.
 */
package com.daldatia.manage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The lists' layout manager.
 */
public class RecyclerLinearManager extends LinearLayoutManager {

    public RecyclerLinearManager(Context context) {
        super(context);
    }

    public RecyclerLinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
