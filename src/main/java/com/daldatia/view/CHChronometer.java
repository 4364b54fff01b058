/*
 * Chronometer that joins skin switching. A text helper reads the skin-related attributes at
 * construction and reapplies them in applySkin. It is also told of each text appearance change
 * after the platform applies it.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatTextHelper;

public class CHChronometer extends Chronometer implements SkinCompatSupportable {

    public SkinCompatTextHelper mTextHelper;

    public CHChronometer(Context context) {
        this(context,null);
    }

    public CHChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextHelper = SkinCompatTextHelper.create(this);
        mTextHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        if (mTextHelper != null) {
            mTextHelper.applySkin();
        }
    }

    @Override
    public void setTextAppearance(int resId) {
        // The one-argument form goes through the two-argument form, so the helper is notified
        // whichever overload a caller uses.
        setTextAppearance(getContext(), resId);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (mTextHelper != null){
            mTextHelper.onSetTextAppearance(context, resId);
        }
    }
}
