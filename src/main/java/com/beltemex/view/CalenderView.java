/*
 * Draws one month as a grid of day cells, each optionally showing a count of classes, and reports
 * taps on days that have a count. setData stores the counts and calls renderCalendar. That method
 * fills the shared cells list with 35 or 42 consecutive days, starting on the Sunday on or before
 * the first of the month, copies counts onto matching days and hands the list to CalendarAdapter.
 * The adapter blanks days outside the month and colours counted days by whether they lie before,
 * on or after today.
 */
package com.beltemex.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltemex.R;
import com.beltemex.bean.CalenderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalenderView extends LinearLayout {

    public Context mContext;
    public ArrayList<CalenderBean> mList;
    public CalendarAdapter adapter;
    /**
     * Taken when the view is created and used as today for past, today and future colouring; it is
     * never refreshed.
     */
    public Calendar mCurDate = Calendar.getInstance();
    /**
     * The same list object is given to the adapter, so renderCalendar refills it in place.
     */
    public ArrayList<CalenderBean> cells = new ArrayList<>();

    public OnCalenderListener mOnCalenderListener;
    public GridView mGridView;

    /**
     * This constructor does not inflate the layout, so adapter and mGridView stay null and
     * renderCalendar then only fills cells.
     */
    public CalenderView(Context context) {
        super(context);

    }

    public CalenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public CalenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }


    private void initControl(Context context) {
        bindControl(context);
    }

    private void bindControl(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.calender_view, this);
        mGridView = (GridView) findViewById(R.id.gv_view);
        adapter = new CalendarAdapter(getContext(), cells);
        mGridView.setAdapter(adapter);

    }

    private void renderCalendar(Calendar curDate) {
        // 格式化日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (cells == null) {
            cells = new ArrayList<CalenderBean>();
        }

        cells.clear();
        // 拷贝当前日期
        Calendar calendar = (Calendar) curDate.clone();
        // 将拷贝的日期设置为当月第一天
        calendar.set(Calendar.DATE, 1);
        // 获取当月第一天之前需要展示的上个月天数
        int prefixDays = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // 将当前日期移动到开始展示的上个月开始时间
        calendar.add(Calendar.DAY_OF_MONTH, -prefixDays);

        // 获取当月的最后一天
        int lastDay = getCurrentMonthLastDay(curDate);

        // 当月超过29天且上个月展示天数不少于5天时显示7*6格式，否则显示7*5格式
        int dayCount = 0;
        // DAY_OF_WEEK counts Sunday as 1, so prefixDays is the number of previous-month days
        // before day 1, from 0 to 6. Six rows are used when the month has more than 29 days and at
        // least 5 leading days. A 31-day month starting on Friday has 5 + 31 = 36 days and gets 42
        // cells, while one starting on Thursday has 4 + 31 = 35 and fits in 35. lastDay comes from
        // rolling day 1 back by one, which wraps to the month's last day without changing the
        // month.
        if (lastDay > 29 && prefixDays >= 5) {
            dayCount = 7 * 6;
        } else {
            dayCount = 7 * 5;
        }
        // Days run on past the month end, so the last cells belong to the following month.
        while (cells.size() < dayCount) {
            CalenderBean bean = new CalenderBean();
            bean.setTimestr(sdf.format(calendar.getTime()));
            bean.setYear(calendar.get(Calendar.YEAR) + "");
            // Calendar.MONTH is zero-based; year, month and day are stored as unpadded decimal
            // strings.
            bean.setMonth(calendar.get(Calendar.MONTH) + 1 + "");
            bean.setDay(calendar.get(Calendar.DATE) + "");
            bean.setNum(0);
            cells.add(bean);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (mList != null) {
            if (mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    for (int j = 0; j < cells.size(); j++) {
                        // Matching compares those strings exactly, so entries in mList must use
                        // the same unpadded form. When two entries match one day, the later one
                        // wins.
                        if (mList.get(i).getYear().equals(cells.get(j).getYear()) && mList.get(i).getMonth().equals(cells.get(j).getMonth()) && mList.get(i).getDay().equals(cells.get(j).getDay())) {
                            cells.get(j).setNum(mList.get(i).getNum());
                        }
                    }
                }

            }
        }

        if (adapter != null) {
            // curDate goes with the cells so the adapter can tell which cells belong to the
            // displayed month.
            adapter.updateData(cells, curDate);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 获取当月最后一天
     */
    public int getCurrentMonthLastDay(Calendar cal) {
        // 拷贝当前日期
        Calendar calendar = (Calendar) cal.clone();
        // 将拷贝的日期设置为当月第一天
        calendar.set(Calendar.DATE, 1);
        // 日期往前推一天，变成当前月最后一天
        calendar.roll(Calendar.DATE, -1);
        // 获取当前日期
        return calendar.get(Calendar.DATE);
    }

    /**
     * Call again with another Calendar to show a different month. Any day of that month works,
     * since renderCalendar moves a copy to day 1.
     */
    public void setData(ArrayList<CalenderBean> list, Calendar calendars) {
        mList = list;
        renderCalendar(calendars);
    }

    public void setListener(OnCalenderListener listener) {
        mOnCalenderListener = listener;
    }

    /**
     * Receives the tapped day as yyyy-MM-dd text.
     */
    public interface OnCalenderListener {
        /**
         * 点击某天
         */
        public void onDateClick(String date);
    }


    private class CalendarAdapter extends BaseAdapter {

        public Calendar mCalendar;
        public ArrayList<CalenderBean> mCells;
        public Context mContext;

        public CalendarAdapter(Context context, ArrayList<CalenderBean> calendars) {
            this.mContext = context;
            this.mCells = calendars;
        }


        public void updateData(ArrayList<CalenderBean> calendars, Calendar cal) {
            this.mCells = calendars;
            this.mCalendar = cal;
            notifyDataSetChanged();
        }


        /**
         * month is 1-based while Calendar.MONTH is 0-based, hence the + 1. The comparison goes
         * year, then month, then day; isBefore and isToday follow the same order.
         */
        public boolean isFuture(int year, int month, int day, Calendar calendar) {
            if (year > calendar.get(Calendar.YEAR)) {
                return true;
            }
            if (year == calendar.get(Calendar.YEAR) && month > calendar.get(Calendar.MONTH) + 1) {
                return true;
            }
            if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) + 1 && day > calendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
            return false;
        }

        public boolean isBefore(int year, int month, int day, Calendar calendar) {
            if (year < calendar.get(Calendar.YEAR)) {
                return true;
            }
            if (year == calendar.get(Calendar.YEAR) && month < calendar.get(Calendar.MONTH) + 1) {
                return true;
            }
            if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) + 1 && day < calendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
            return false;
        }

        public boolean isToday(int year, int month, int day, Calendar calendar) {
            if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) + 1 && day == calendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            if (mCells.size() == 0) {
                return 0;
            }
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Cells are non-empty only after renderCalendar, which also sets mCalendar through
            // updateData, so mCalendar is set by the time a cell is drawn.
            final CalenderBean bean = mCells.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.calender_text_day, parent, false);
                holder.dayText = (TextView) convertView.findViewById(R.id.tv_text_day);
                holder.classText = (TextView) convertView.findViewById(R.id.tv_text_class);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final int year = Integer.parseInt(bean.getYear());
            final int month = Integer.parseInt(bean.getMonth());
            final int day = Integer.parseInt(bean.getDay());
            int finalColor;
            holder.dayText.setText(bean.getDay());
            // 判断是否为当前月
            boolean isCurrentMDay = (year == mCalendar.get(Calendar.YEAR) && month == mCalendar.get(Calendar.MONTH) + 1);
            // Every property is reset because convertView may be a recycled cell still carrying
            // the previous day's background, listener and count label.
            finalColor = mContext.getResources().getColor(R.color.pub_grey);
            holder.dayText.setBackground(null);
            holder.dayText.setOnClickListener(null);
            holder.dayText.setTextColor(finalColor);
            holder.classText.setVisibility(GONE);

            // Days outside the displayed month keep their cell but show no number.
            if (isCurrentMDay) {
                holder.dayText.setTextColor(finalColor);
            } else {
                //非当前月
                holder.dayText.setText("");
            }
            // A zero count leaves the plain grey day; a count on a day outside the displayed month
            // is drawn like zero.
            if (bean.getNum() == 0) {
            } else {
                if (isCurrentMDay) {
                    holder.dayText.setTextColor(Color.WHITE);
                    holder.classText.setVisibility(VISIBLE);
                    //课时数
                    holder.classText.setText(String.format("%s%s", bean.getNum(), mContext.getResources().getString(R.string.wx_classes)));
                    //过去
                    if (isBefore(year, month, day, mCurDate)) {
                        holder.dayText.setBackgroundResource(R.drawable.calender_item_before);
                    } else if (isToday(year, month, day, mCurDate)) {
                        holder.dayText.setBackgroundResource(R.drawable.calender_item_today);
                    } else if (isFuture(year, month, day, mCurDate)) {
                        holder.dayText.setBackgroundResource(R.drawable.calender_item_future);
                    }
                    //事件
                    holder.dayText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnCalenderListener != null) {
                                mOnCalenderListener.onDateClick(bean.getTimestr());
                            }
                        }
                    });
                }
            }
            // Today's cell is highlighted even without a count, overriding the colours chosen
            // above.
            if (isToday(year, month, day, mCurDate)) {
                holder.dayText.setTextColor(Color.WHITE);
                holder.dayText.setBackgroundResource(R.drawable.calender_item_today);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView classText, dayText;
        }
    }
}
