/*
 * Builds its three parts in code in the constructor. On the left is an image view, in the centre a
 * single-line text view, and on the right a horizontal linear layout that grows with each
 * addAction call. The setters reach straight into those child views. ImageAction is a base for
 * actions that fix a drawable id at construction and supply only the click handling.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.utils.StatusBarUtils;

/**
 * 标题栏: a back button on the left, the title in the middle and action buttons on the right.
 * Immersive, it leaves room for the status bar above itself.
 */
public class TitleBar extends RelativeLayout {
    public ImageView mLeftView;
    public TextView mTitleView;
    public LinearLayout mRightLayout;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 10dp to pixels. At density 2.0 this gives 20 px, used as the left and right
        // padding of the back icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        mLeftView = new ImageView(context);
        mLeftView.setPadding(padding, 0, padding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftView, leftParams);

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        // Centred on the whole bar, with no rule keeping it clear of the side views, so a long
        // title can overlap the back icon or the actions.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitleView, titleParams);

        mRightLayout = new LinearLayout(context);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // MATCH_PARENT height lets each action button span the bar's full height, like the back
        // icon.
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightLayout, rightParams);
    }

    public void setImmersive(boolean immersive) {
        // Every call resets left, right and bottom padding to 0. Calling it with false removes the
        // status bar gap again.
        setPadding(0, immersive ? StatusBarUtils.getStatusBarHeight(getContext()) : 0, 0, 0);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * size in pixels.
     */
    public void setTitleSize(float size) {
        // Callers convert sp or dp first. For example, 18sp at a scaled density of 2 becomes 36
        // px.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setLeftImageResource(int resId) {
        mLeftView.setImageResource(resId);
    }

    public void setLeftClickListener(OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    /**
     * Adds an action button at the right end and gives back its view.
     */
    public View addAction(final Action action) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(action.getDrawable());
        // Uses the same 10dp side padding as the back icon. Buttons are appended, so the first one
        // added stays leftmost in the right group.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button itself is passed on, so the action knows which view it was
                // fired from.
                action.performAction(v);
            }
        });
        mRightLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    /**
     * performAction stays abstract. A subclass supplies only the click behaviour, and getDrawable
     * returns the id given to this constructor.
     */
    public static abstract class ImageAction implements Action {
        public int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }
    }
}
