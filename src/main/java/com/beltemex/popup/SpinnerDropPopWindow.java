/*
 * Shows a list of dates in a focusable popup and reports the tapped row. The constructor calls
 * initView, which inflates the layout and makes this window the ListView's click listener. setData
 * then installs the adapter and the backing list. It must run before any row is tapped, because
 * onItemClick reads mItems.
 */
package com.beltemex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltemex.R;
import com.beltemex.adapter.SpinnerDropAdapter;
import com.beltemex.view.CalenderDropSpinner;

import java.util.Date;
import java.util.List;

public  class SpinnerDropPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    public Context mContext;
    public ListView mListView;
    public SpinnerDropAdapter mAdapter;
    public List<Date> mItems;

    public SpinnerDropPopWindow(Context context) {
        super(context);
        mContext=context;
        initView();
    }


    public CalenderDropSpinner.OnItemSelectedListener mListener;

    public void setOnItemSelectedListener(CalenderDropSpinner.OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the popup before notifying, so the listener runs with the window already
        // dismissed.
        dismiss();
        if (mListener != null) {
            // The row position indexes mItems directly, so the list given to setData must be in
            // the same order as the rows the adapter shows.
            mListener.onItemSelected(mItems.get(position),position);
        }
    }

    public void setData(SpinnerDropAdapter adapter, Date selectedItem, List<Date> items) {
        mAdapter = adapter;
        mItems=items;
        mAdapter.setSelectedDate(selectedItem);
        mListView.setAdapter(mAdapter);
    }

    public final void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_wx_drop_window,null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
    }
}
