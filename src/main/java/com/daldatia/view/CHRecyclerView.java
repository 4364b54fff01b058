/*
 * A RecyclerView whose background follows skin changes. A SkinCompatBackgroundHelper reads the
 * background attribute at construction and reapplies it whenever applySkin is called.
 */
package com.daldatia.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class CHRecyclerView extends RecyclerView implements SkinCompatSupportable {
    public SkinCompatBackgroundHelper mBackgroundHelper;

    public CHRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CHRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        if (mBackgroundHelper != null) {
            mBackgroundHelper.applySkin();
        }
    }
    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        super.setBackgroundResource(resId);
        // The helper is assigned only after super() returns, so a call reaching here from the
        // parent constructor sees it null. Telling the helper the new id makes a later applySkin
        // reload this resource rather than the one from attributes.
        if (mBackgroundHelper != null) {
            mBackgroundHelper.onSetBackgroundResource(resId);
        }
    }
}
