/*
 * Lists winner names, one row per name, and each row pairs its name with the same time string. The
 * names list is kept by reference, not copied.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldatia.R;

import java.util.List;

public class WinningAdapter extends BaseAdapter {
    public List<String> names;
    public Context context;
    public String time;

    public WinningAdapter(List<String> names, String time, Context context) {
        this.names = names;
        this.time = time;
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null names list shows no rows.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHodler hodler;
        // A new row is inflated only when no recycled view is offered, and the holder stored as
        // its tag lets reused rows skip findViewById.
        if (convertView == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_winning, null);
            hodler = new ViewHodler();
            hodler.nameView = view.findViewById(R.id.tv_winning_name);
            hodler.timeView = view.findViewById(R.id.tv_winning_time);
            view.setTag(hodler);
        } else {
            view = convertView;
            hodler = (ViewHodler) view.getTag();
        }

        hodler.nameView.setText(names.get(position));
        // Every row shows the single time passed to the constructor.
        hodler.timeView.setText(time);

        return view;
    }

    class ViewHodler {
        public TextView nameView;
        public TextView timeView;
    }
}
