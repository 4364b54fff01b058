/*
 * Supplies rows for a drop-down of month entries, each shown as a month-and-year label whose
 * pattern follows the device language. The entry whose year and month match selectedDate is drawn
 * in a highlight colour. The type parameter named Date hides java.util.Date, and getView and
 * setSelectedDate cast to java.util.Date, so items must be java.util.Date instances. The
 * constructor calls init, which sets the inflater that getView needs.
 */
package com.beltemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltemex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpinnerDropAdapter<Date> extends BaseAdapter {

    public Context context;
    public List<Date> items = new ArrayList<>();
    public LayoutInflater inflater;
    public int selectedIndex = 0;
    public java.util.Date selectedDate;
    public SimpleDateFormat englishFormat = new SimpleDateFormat("MMM , yyyy", Locale.ENGLISH);
    public SimpleDateFormat chineseFormat = new SimpleDateFormat("yyyy MM月");

    public static class ViewHolder {
        public TextView label;
    }

    public SpinnerDropAdapter(Context context) {
        init(context);
    }

    public void setItems(List<Date> items, int index) {
        this.items = items;
        index = index < 0 ? 0 : index;
        // Clamps the index into range: -3 becomes 0, and 7 with five items becomes 4. With an
        // empty list it ends up as -1.
        this.selectedIndex = index >= this.items.size() ? this.items.size() - 1 : index;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Date getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.spiner_wx_drop_adapter, null);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            // Reuses the holder stored in the tag of a recycled row, which saves another
            // findViewById call.
            holder = (ViewHolder) view.getTag();
        }

        java.util.Date date = (java.util.Date) getItem(i);
        // Row colours are set only when a selected date exists, and only year and month are
        // compared, so any day in the same month is highlighted.
        if (selectedDate != null) {
            if (selectedDate.getYear() == date.getYear() && selectedDate.getMonth() == date.getMonth()) {
                holder.label.setTextColor(Color.parseColor("#82ABEC"));
            } else {
                holder.label.setTextColor(Color.parseColor("#828282"));
            }
        }
        holder.label.setText(formatDate(date));
        return view;
    }

    public final void init(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedDate(Date date) {
        this.selectedDate = (java.util.Date) date;
    }

    public String formatDate(java.util.Date date) {
        if (date != null) {
            // The English pattern is used only when the locale's language is "en"; every other
            // language gets the other pattern, and a null date gives an empty string.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("en")) {
                return englishFormat.format(date);
            } else {
                return chineseFormat.format(date);
            }

        }
        return "";
    }
}
