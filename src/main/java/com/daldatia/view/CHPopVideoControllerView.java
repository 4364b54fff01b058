/*
 * Shows three stacked icons that act as a single-choice selector for pop-up video, tinting the
 * chosen icon and reporting its index to a listener. initView creates the icons in order and gives
 * each the unselected tint and a click handler. Each handler tints its own icon with the selected
 * color and the other two with the unselected color, then passes 0, 1 or 2 to the listener if one
 * is set. The middle icon starts selected, and reset returns to that state.
 */
package com.daldatia.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class CHPopVideoControllerView extends LinearLayout {

    public Context mContext;
    /**
     * These values match what the click handlers pass: the first icon sends 0, the second 1 and
     * the third 2.
     */
    public static final int TYPE_POP_VIDEO_NONE = 0;
    public static final int TYPE_POP_VIDEO_ONLY_TEACHER = 1;
    public static final int TYPE_POP_VIDEO_ALL_USER = 2;

    public ImageView mImg1, mImg2, mImg3;
    public OnPopVideoControllerListener mListener;

    public CHPopVideoControllerView(@NonNull Context context) {
        this(context, null);
    }

    public CHPopVideoControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHPopVideoControllerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        setBackground(SkinCompatResources.getDrawable(mContext, R.drawable.shape_pop_video_controller_bg));
        setOrientation(VERTICAL);
        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        int paddingTop = (int) mContext.getResources().getDimension(R.dimen.dp_20);

        mImg1 = new ImageView(mContext);
        // Every icon starts with the unselected tint; selectView overrides the tint when the
        // selection changes.
        setImageResource(mImg1, R.mipmap.icon_pop_video_hide);
        mImg1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(mImg1, true);
                selectView(mImg2, false);
                selectView(mImg3, false);
                if (mListener != null) {
                    mListener.selectPopVideoType(0);
                }
            }
        });
        addView(mImg1);
        mImg1.setPadding(padding, paddingTop, padding, paddingTop);

        mImg2 = new ImageView(mContext);
        setImageResource(mImg2, R.mipmap.icon_pop_video_admin);
        mImg2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(mImg1, false);
                selectView(mImg2, true);
                selectView(mImg3, false);
                if (mListener != null) {
                    mListener.selectPopVideoType(1);
                }
            }
        });
        addView(mImg2);
        mImg2.setPadding(padding, paddingTop, padding, paddingTop);

        mImg3 = new ImageView(mContext);
        setImageResource(mImg3, R.mipmap.icon_pop_video_all);
        mImg3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(mImg1, false);
                selectView(mImg2, false);
                selectView(mImg3, true);
                if (mListener != null) {
                    mListener.selectPopVideoType(2);
                }
            }
        });
        addView(mImg3);
        mImg3.setPadding(padding, paddingTop, padding, paddingTop);
        // The initial selection is only visual, because the listener is not called here; a holder
        // must assume type 1 until the first click.
        selectView(mImg2, true);
    }

    /**
     * Reads both skin colors on every call, so a skin change made since the last call is used;
     * ch_color4 marks the selected icon and ch_color3 the others.
     */
    private void selectView(ImageView img, boolean selected) {
        int colorSelect = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        int colorUnSelect = SkinCompatResources.getColor(mContext, R.color.ch_color3);
        ViewUtils.tintImageWithColor(img, selected ? colorSelect : colorUnSelect);
    }

    private void setImageResource(ImageView img, int res) {
        img.setImageResource(res);
        ViewUtils.tintImageWithColor(img, SkinCompatResources.getColor(mContext, R.color.ch_color3));
    }

    /**
     * Restores the starting state with the middle icon selected, without calling the listener.
     */
    public void reset(){
        selectView(mImg1, false);
        selectView(mImg2, true);
        selectView(mImg3, false);
    }

    public void setPopVideoLayoutListener(OnPopVideoControllerListener listener) {
        mListener = listener;
    }

    /**
     * Called with 0, 1 or 2 on every click, including a click on the icon that is already
     * selected.
     */
    public interface OnPopVideoControllerListener {

        void selectPopVideoType(int type);
    }
}
