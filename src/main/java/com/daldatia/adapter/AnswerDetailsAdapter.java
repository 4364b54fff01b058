/*
 * Shows one row per AnswerDetailsBean, with its name, answers and time in three text views.
 * setAnswers copies the given items into the adapter's own list and redraws. When textSize is set
 * above zero, all three views in each bound row use that size in pixels.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.AnswerDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class AnswerDetailsAdapter extends BaseAdapter {
    public Context context;
    /**
     * Owned by the adapter; setAnswers clears it and copies the items in, so later changes to the
     * caller's list are not shown until setAnswers is called again.
     */
    public List<AnswerDetailsBean> answers = new ArrayList<>();
    /**
     * Zero keeps the sizes from the row layout. A positive value is taken as raw pixels, e.g. 30
     * gives 30px on any screen density.
     */
    public float textSize=0;

    public AnswerDetailsAdapter(Context context) {
        this.context = context;
    }

    public void setAnswers(List<AnswerDetailsBean> answers) {
        this.answers.clear();
        this.answers.addAll(answers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_details, null, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.tv_answer_details_name);
            vh.answersView = (TextView) convertView.findViewById(R.id.tv_answer_details_answers);
            vh.timeView = (TextView) convertView.findViewById(R.id.tv_answer_details_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // An empty list binds nothing, so the views keep whatever text they already had.
        if (answers.size() > 0) {
            vh.nameView.setText(answers.get(position).getName());
            vh.answersView.setText(answers.get(position).getAnswers());
            vh.timeView.setText(answers.get(position).getTime());

            if (textSize > 0) {
                // COMPLEX_UNIT_PX bypasses sp scaling, so the size does not follow the user's font
                // scale setting.
                vh.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                vh.answersView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                vh.timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView answersView;
        TextView timeView;
    }

}
