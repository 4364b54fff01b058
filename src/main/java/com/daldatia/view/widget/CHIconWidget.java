/*
 * Icon-over-label toggle view. Each click, unless blocked by setCanClick(false), flips isSelect,
 * marks the icon selected or not, swaps the label between the selected and unselected texts and
 * then notifies the listener. setSelect changes the state the same way but does not call the
 * listener.
 */
package com.daldatia.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.ralvovo.utils.ViewUtils;

import skin.support.widget.SkinCompatLinearLayout;

public class CHIconWidget extends SkinCompatLinearLayout implements View.OnClickListener {
    public ImageView mImageView;
    public TextView mTextView;
    public Context mContext;
    /**
     * Label texts for the two states; the setText overloads store them and show the unselected
     * one.
     */
    public String mSelectText;
    public String mUnSelectText;
    public boolean isSelect;
    public OnIconWidgetClickListener mListener;
    public boolean canClick = true;

    public CHIconWidget(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_widget, this, true);
        mImageView = findViewById(R.id.ys_widget_iv);
        mTextView = findViewById(R.id.ys_widget_tv);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
        updateView();
    }

    public void setSelectColor(int color) {
        // 修改图标的颜色
        ViewUtils.tintImageWithColor(mImageView, color);
    }

    public void setIconRes(int res) {
        mImageView.setImageResource(res);
    }

    public void setText(String select, String unSelect) {
        mSelectText = select;
        mUnSelectText = unSelect;
        // Shows the unselected text even when isSelect is already true; the label catches up on
        // the next updateView.
        mTextView.setText(mUnSelectText);
    }

    /**
     * The same text for both states, so toggling leaves the label unchanged.
     */
    public void setText(String s) {
        mSelectText = s;
        mUnSelectText = s;
        mTextView.setText(mUnSelectText);
    }

    private void updateView() {
        mImageView.setSelected(isSelect);
        mTextView.setText(isSelect ? mSelectText : mUnSelectText);
    }

    public void largeMode() {
        // Only the icon height is set, to dp_30; the width keeps its current layout value.
        int px = (int) (mContext.getResources().getDimension(R.dimen.dp_30));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        layoutParams.height = px;
        mImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // A blocked click leaves both the state and the listener untouched.
        if (!canClick) {
            return;
        }
        isSelect = !isSelect;
        updateView();
        // The listener runs after the view is updated, so isSelect() already returns the new
        // state.
        if (mListener != null) {
            mListener.onIconClick();
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setListener(OnIconWidgetClickListener listener) {
        mListener = listener;
    }

    public void setAlphaIcon(float value) {
        mImageView.setAlpha(value);
    }

    public interface OnIconWidgetClickListener {
        void onIconClick();
    }
}
