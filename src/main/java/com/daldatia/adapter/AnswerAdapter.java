/*
 * Binds a list of answer options to checkboxes and writes each checkbox change back into the
 * matching AnswerBean's correct flag, then calls the optional CheckBoxCallBack. Rows 0 to 7 are
 * labelled A to H by position. Each checkbox takes the adapter-wide enabled flag, but room roles 4
 * and -1 from RoomInfo always disable it. setAnswers and setEnabled both call
 * notifyDataSetChanged, so every visible row is rebound with the new data or state.
 */
package com.daldatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daldatia.R;
import com.daldatia.bean.AnswerBean;
import com.ralvovo.bean.RoomInfo;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
    public Context context;
    public List<AnswerBean> answers;
    /**
     * Overwritten on every getView call, so it only holds the measured height of the row most
     * recently returned.
     */
    public int measuredHeight;
    public CheckBoxCallBack callBack;
    public boolean enabled = true;

    public AnswerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With no list set yet the adapter reports zero rows, so it can be attached to a view
        // before setAnswers is called.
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer, null, false);
            vh = new ViewHolder();
            vh.setCheckBox((CheckBox) convertView.findViewById(R.id.cb));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The row position is stored on the checkbox itself because recycled views move between
        // positions; the listener reads this tag instead of a captured value.
        vh.getCheckBox().setTag(position);

        // The shared flag is applied first so the role check below can override it for the
        // restricted roles.
        vh.getCheckBox().setEnabled(enabled);
        // Role 4 (and -1) may not change answers
        if (RoomInfo.getInstance().getRoomRole() == 4
                || RoomInfo.getInstance().getRoomRole() == -1) {
            vh.getCheckBox().setEnabled(false);
        }
        if (position == 0) {
            vh.getCheckBox().setText("A");
        } else if (position == 1) {
            vh.getCheckBox().setText("B");
        } else if (position == 2) {
            vh.getCheckBox().setText("C");
        } else if (position == 3) {
            vh.getCheckBox().setText("D");
        } else if (position == 4) {
            vh.getCheckBox().setText("E");
        } else if (position == 5) {
            vh.getCheckBox().setText("F");
        } else if (position == 6) {
            vh.getCheckBox().setText("G");
        } else if (position == 7) {
            vh.getCheckBox().setText("H");
        }

        // A null bean leaves the checked state unchanged. Because the tag already holds the new
        // position, a listener left from an earlier binding that fires on setChecked writes the
        // same value back to this same bean.
        final AnswerBean answerBean = answers.get(position);
        if (answerBean != null) {
            if (answerBean.isCorrect()) {
                vh.getCheckBox().setChecked(true);
            } else {
                vh.getCheckBox().setChecked(false);
            }
        }
        vh.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For role 4 the change is neither stored in the bean nor reported to the
                // callback.
                if (RoomInfo.getInstance().getRoomRole() == 4) {
                    return;
                }
                int position = (int) buttonView.getTag();
                if (isChecked) {
                    answers.get(position).setCorrect(true);
                } else {
                    answers.get(position).setCorrect(false);
                }
                if (callBack != null)
                    callBack.onChanged();
            }
        });
        measuredHeight = convertView.getMeasuredHeight();
        return convertView;
    }

    /**
     * The list is kept by reference, so setCorrect calls made by the listener are visible in the
     * caller's list and through getAnswers.
     */
    public void setAnswers(List<AnswerBean> answers) {
        this.answers = answers;
        notifyDataSetChanged();
    }

    public List<AnswerBean> getAnswers() {
        return answers;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private CheckBox checkBox;

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }

    /**
     * Notified after every stored change to a bean's correct flag.
     */
    public interface CheckBoxCallBack {
        void onChanged();
    }
}
