/*
 * A labelled slider row for one beauty level: it inflates a layout with a name label, a value
 * label and a SeekBar, and registers itself as the SeekBar's listener. Each progress change
 * rewrites the value label as a percentage, and only the end of a drag is passed on to the
 * BeautifyParamsListener. The owner calls init, setListener, setDefaultProgress and setProgress,
 * and switches interaction on or off through updateView.
 */
package com.daldatia.view.beautify;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.R;
import com.ralvovo.utils.ViewUtils;

public class BeautifyParamsView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    public Context mContext;
    public TextView mTvName, mTvValue;
    public SeekBar mSbValue;
    /**
     * Progress that resetDefaultProgress restores; it starts at 40 until setDefaultProgress
     * replaces it.
     */
    public int DEFAULT_PROGRESS = 40;
    public BeautifyParamsListener mBeautifyParamsListener;

    public BeautifyParamsView(@NonNull Context context) {
        this(context, null);
    }

    public BeautifyParamsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautifyParamsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.beautify_params_view, this, true);
        mTvName = view.findViewById(R.id.tv_beautify_name);
        mTvValue = view.findViewById(R.id.tv_beautify_value);
        mSbValue = view.findViewById(R.id.sb_beautify);
        // Registered here so the value label follows the bar from the first setProgress onward.
        mSbValue.setOnSeekBarChangeListener(this);
    }

    public void init(int iconResId, String name) {
        ViewUtils.setCompoundDrawableDefaultSize(mContext, mTvName, 0, iconResId);
        mTvName.setText(name);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Runs for user drags and for programmatic setProgress alike, so a progress of 70 shows
        // "70%".
        String progressStr = i + "%";
        mTvValue.setText(progressStr);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the release is reported, with the final progress, so one drag produces one
        // callback.
        if (mBeautifyParamsListener != null)
            mBeautifyParamsListener.onStopTrackingTouch(this, seekBar.getProgress());
    }

    public void resetDefaultProgress() {
        mSbValue.setProgress(DEFAULT_PROGRESS);
    }

    public void setDefaultProgress(int progress) {
        DEFAULT_PROGRESS = progress;
    }

    public void setListener(BeautifyParamsListener listener) {
        mBeautifyParamsListener = listener;
    }

    public void setProgress(int progress) {
        mSbValue.setProgress(progress);
    }

    public void updateView(boolean isEnable) {
        // The old drawable's bounds are captured before the swap and copied onto the new drawable
        // so it takes the same area. Disabling also stops the bar from taking touches, clicks or
        // focus.
        Rect bounds = mSbValue.getProgressDrawable().getBounds();
        Drawable drawable = getResources().getDrawable(isEnable ? R.drawable.beautify_seekbar : R.drawable.beautify_seekbar_disable);
        mSbValue.setProgressDrawable(drawable);
        mSbValue.getProgressDrawable().setBounds(bounds);
        mSbValue.setEnabled(isEnable);
        mSbValue.setClickable(isEnable);
        mSbValue.setFocusable(isEnable);
    }
}
