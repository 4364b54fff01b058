/*
 * Shows a selected month as text beside a dropdown arrow and lets the user pick another from a
 * popup list of dates. Tapping either view calls startPopWindow, which builds a fresh adapter and
 * popup from the dates given to setData and the date last passed to setValue. It then places the
 * popup under this view. A pick updates the text through setValue and is forwarded to the listener
 * set here. setData must run before the first tap, and the Context must be an Activity because the
 * popup is anchored to its window.
 */
package com.beltemex.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltemex.R;
import com.beltemex.adapter.SpinnerDropAdapter;
import com.beltemex.popup.SpinnerDropPopWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalenderDropSpinner extends FrameLayout {


    public View myView;
    public Context mContext;
    public TextView tv_value;
    public List<Date> mItems;
    public int mNormalColor;
    public int mSelectedColor;
    public ImageView bt_dropdown;
    public SpinnerDropPopWindow mSpinerPopWindow;
    /**
     * English label: abbreviated month name, a spaced comma, then the four-digit year.
     */
    public SimpleDateFormat sdf1 = new SimpleDateFormat("MMM , yyyy", Locale.ENGLISH);
    /**
     * Other languages: year, then two-digit month followed by the 月 suffix, formatted with the
     * device's default locale.
     */
    public SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy MM月");

    public OnItemSelectedListener listener;
    public SpinnerDropAdapter mAdapter;
    public Date mSeletedDate;


    public interface OnItemSelectedListener {
        void onItemSelected(Date date, int position);
    }

    public CalenderDropSpinner(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CalenderDropSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }


    private void init() {
        myView = LayoutInflater.from(mContext).inflate(R.layout.spinner_wx_drop_layout,null);
        addView(myView);
        tv_value = (TextView) myView.findViewById(R.id.tv_value);
        bt_dropdown = (ImageView) myView.findViewById(R.id.bt_dropdown);
        tv_value.setOnClickListener(onClickListener);
        bt_dropdown.setOnClickListener(onClickListener);
    }


    public OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startPopWindow();
        }
    };


    /*
     * 弹出框
     */
    private void showSpinWindow() {
        // The popup is three quarters of this view's width, with the division done first: a 400 px
        // wide view gives 400 / 4 * 3 = 300.
        mSpinerPopWindow.setWidth(myView.getWidth() / 4 * 3);
        int[] location = new int[2];
        myView.getLocationOnScreen(location);
        // Half the leftover width, (400 - 300) / 2 = 50 in that case, is added to the x position
        // so the popup sits centred. y puts it 3 px below the bottom edge.
        int offY = (myView.getWidth() - myView.getWidth() / 4 * 3) / 2;
        if (!mSpinerPopWindow.isShowing()) {
            mSpinerPopWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] + offY, location[1] + myView.getHeight() + 3);
        }
    }

    /**
     * The reference is cleared only when the popup was showing.
     */
    public void dismiss() {
        if (mSpinerPopWindow != null && mSpinerPopWindow.isShowing()) {
            mSpinerPopWindow.dismiss();
            mSpinerPopWindow = null;
        }

    }


    public String getTime(Date mCalendar) {
        String value = "";
        if (mCalendar != null) {
            // Only an English system language picks sdf1; a null date yields an empty string.
            if (mContext.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                value = sdf1.format(mCalendar);
            } else {
                value = sdf2.format(mCalendar);
            }
        }
        return value;
    }

    /**
     * 设置数据
     */
    public void setData(List<Date> items) {
        mItems = items;
    }

    /**
     * 监听
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setValue(Date selectedItem) {
        if (tv_value != null) {
            tv_value.setText(getTime(selectedItem));
            mSeletedDate = selectedItem;
        }

    }


    /**
     * 启动弹窗
     */
    public void startPopWindow() {
        mAdapter = new SpinnerDropAdapter<>(mContext);
        mAdapter.setItems(mItems, 0);
        // Closes any earlier popup before replacing it, so at most one is on screen.
        dismiss();
        mSpinerPopWindow = new SpinnerDropPopWindow(mContext);
        mSpinerPopWindow.setData(mAdapter, mSeletedDate, mItems);
        mSpinerPopWindow.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(Date date, int position) {
                // A null date leaves the shown text unchanged but is still passed to the outer
                // listener.
                if (date != null) {
                    setValue(date);
                }
                if (listener != null) {
                    listener.onItemSelected(date, position);
                }

            }
        });
        showSpinWindow();
    }

}
