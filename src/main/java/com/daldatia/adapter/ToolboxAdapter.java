/*
 * Serves a list of prebuilt CHIconWidget views as the items of an AdapterView; setWidgets copies
 * the list and notifies so the view redraws.
 */
package com.daldatia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldatia.view.widget.CHIconWidget;

import java.util.ArrayList;
import java.util.List;

public class ToolboxAdapter extends BaseAdapter {

    public List<CHIconWidget> widgets = new ArrayList<>();

    public void setWidgets(List<CHIconWidget> widgets) {
        this.widgets.clear();
        this.widgets.addAll(widgets);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return widgets.size();
    }

    @Override
    public Object getItem(int position) {
        return widgets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the widget itself and ignores convertView, so each item's view is its own widget
        // and is never recycled into another position.
        return widgets.get(position);
    }

}
