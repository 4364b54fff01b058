/*
 * Shows a month calendar of scheduled classes and lets the user move between months. The shared
 * calendar field holds the shown month; the arrows, the month spinner and the refresh action
 * change or reuse it and then call loadCalender. That call posts a signed form request and, on the
 * main thread, hands the data array to fillCalender for the CalenderView. monthOffset tracks how
 * far the arrows have moved from the starting month and drives the arrow icons; tapping a day
 * opens ClassListActivity.
 */
package com.beltemex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.utils.SignUtils;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.activity.ClassListActivity;
import com.beltemex.base.BaseFragment;
import com.beltemex.bean.CalenderBean;
import com.beltemex.utils.AppManager;
import com.beltemex.view.CalenderDropSpinner;
import com.beltemex.view.CalenderView;
import com.ralvovo.utils.NetUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassFragment extends BaseFragment implements View.OnClickListener {

    public CalenderView calendarView;
    public TitleBar titleBar;

    public ImageView refreshButton;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public CalenderDropSpinner spinner;

    /**
     * Reused across loads: fillCalender clears and refills this same list and passes it to the
     * CalenderView each time.
     */
    public ArrayList<CalenderBean> calenderBeans = new ArrayList<>();

    /**
     * Starts at the current date and time, and each request sends it as yyyy-MM-dd. The day
     * carries over when months change, so Mar 31 minus one month becomes Feb 28 or 29.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * onClick keeps it within -3..3; the spinner sets it to the chosen index 0..3.
     */
    public int monthOffset = 0;    //月数偏移


    public CalenderDropSpinner.OnItemSelectedListener dateSelectedListener = new CalenderDropSpinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(Date date, int pos) {
            // The calendar is set before loading because loadCalender reads it for the date
            // parameter.
            calendar.setTime(date);
            loadCalender();
            // The spinner's first entry is the starting month, so its index serves directly as the
            // offset; picking the third entry sets 2.
            monthOffset = pos;
            updateArrows();
        }

    };

    public CalenderView.OnCalenderListener calenderListener = new CalenderView.OnCalenderListener() {
        @Override
        public void onDateClick(String date) {
            // The date string from CalenderView is forwarded unchanged under the key "data".
            Intent intent = new Intent(getActivity(), ClassListActivity.class);
            intent.putExtra("data", date);//放入参数
            startActivity(intent);
        }
    };

    public final void loadCalender() {
        // Returns silently when detached; with no network it only shows a toast, so the calendar
        // keeps its previous data.
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        if (NetUtils.isNetworkDisconnected(context)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.unable_connect_network));
            return;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        HashMap<String, Object> map = new HashMap<>();
        // User type 2 is sent as teacherid with the teacher course list URL; any other type is
        // sent as studentid with the student URL.
        if (Config.getUserType(context)==2){
            map.put("teacherid", Config.getUid(context));
        }else {
            map.put("studentid", Config.getUid(context));
        }
        map.put("organid", Config.getOrganId(context));
        map.put("date",simpleDateFormat.format(calendar.getTime()));
        String url  ;
        if (Config.getUserType(context)==2){
            url = Config.getTeachCourseListUrl(context);
        }else  {
            url = Config.getStudentCourseListUrl(context);
        }


        String time = String.valueOf(System.currentTimeMillis());
        // The sign is computed over map with the same timestamp and token that go into the headers
        // below; params repeats map's entries as strings for the form body.
        String sign = SignUtils.getSign(map, Config.getKey(context), time, Config.getToken(context));
        Map<String, String> params = new HashMap<>();
        if (Config.getUserType(context)==2){
            params.put("teacherid", String.valueOf(Config.getUid(context)));
        }else {
            params.put("studentid", String.valueOf(Config.getUid(context)));
        }
        params.put("organid", Config.getOrganId(context));
        params.put("date",simpleDateFormat.format(calendar.getTime()));

        Map<String, String> headers = new HashMap<>();
        headers.put("sign", sign);
        headers.put("starttime", time);
        headers.put("token", Config.getToken(context));
        OkHttpUtil.getInstance().enqueuePostFormWithHeaders(url,params, headers, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Toasts and view updates are posted to the main thread, whatever thread the
                // callback arrives on.
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "get calender: failure: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("@@@", "get calender success: " + response);
                        JSONObject jsonObject = Tools.parseJsonResponse(response);
                        if (jsonObject == null) {
                            ToastUtils.showToast(context, "get calender:  no response");
                            return;
                        }
                        int code = jsonObject.optInt("code");
                        String message = Tools.optStringSafe(jsonObject, "info");
                        // This code is checked before the generic non-zero test: it shows the
                        // kickout message and logs out through AppManager.
                        if (code==-40666){
                            ToastUtils.showToast(context, context.getString(R.string.kickout));
                            AppManager.getInstance().logout();
                            return;
                        }
                        if (code != 0) {
                            ToastUtils.showToast(context, "get calender: " + code + " _ " + message);
                            return;
                        }
                        JSONArray data = jsonObject.optJSONArray("data");
                        // A success response without a data array leaves the current calendar
                        // unchanged.
                        if (data != null) {
                            fillCalender(data);
                        }

                    }
                });

            }
        });
    }

    public ClassFragment() {
    }

    /**
     * Inside -3 < offset < 3 both arrows get default icons; at -3 only the left icon changes and
     * at 3 only the right, so the other arrow keeps its last icon. Going from 2 to 3 sets the
     * right arrow to not_select and leaves the left at default.
     */
    public void updateArrows() {
        if (monthOffset > -3 && monthOffset < 3) {
            leftArrow.setImageResource(R.mipmap.icon_class_left_default);
            rightArrow.setImageResource(R.mipmap.icon_class_right_default);
        } else if (monthOffset == -3) {
            leftArrow.setImageResource(R.mipmap.icon_class_left_not_select);
        } else if (monthOffset == 3) {
            rightArrow.setImageResource(R.mipmap.icon_class_right_not_select);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_calender_left) {
            // Each tap moves offset and calendar together by one month, then refreshes icons,
            // reloads and syncs the spinner; at the limit the tap does nothing.
            if (monthOffset > -3) {
                monthOffset--;
                calendar.add(Calendar.MONTH, -1);
                updateArrows();
                loadCalender();
                spinner.setValue(calendar.getTime());
            }
        } else if (id == R.id.iv_calender_right) {
            if (monthOffset < 3) {
                monthOffset++;
                calendar.add(Calendar.MONTH, 1);
                updateArrows();
                loadCalender();
                spinner.setValue(calendar.getTime());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before loadCalender, so the arrows, spinner and calendarView exist when
        // results arrive.
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        initViews(view);
        loadCalender();
        return view;
    }

    public final void initViews(View root) {
        calendarView = (CalenderView) root.findViewById(R.id.calender);
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        // Needs titleBar found first and the fragment attached to an activity.
        applyImmersiveBar(titleBar);
        titleBar.setTitle(getResources().getString(R.string.wx_schedule));
        titleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        //箭头部分
        leftArrow = (ImageView) root.findViewById(R.id.iv_calender_left);
        rightArrow = (ImageView) root.findViewById(R.id.iv_calender_right);
        spinner = (CalenderDropSpinner) root.findViewById(R.id.calender_spinner);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        // A clone is advanced so the shared calendar stays on the starting month. The spinner gets
        // this month and the next three, each step adding to the previous clamped date: Jan 31
        // gives Jan 31, Feb 28 (or 29), Mar 28, Apr 28.
        Calendar clone = (Calendar) calendar.clone();
        List<Date> dateList = new ArrayList<Date>();
        for (int i = 0; i < 4; i++) {
            dateList.add(clone.getTime());
            clone.add(Calendar.MONTH, 1);
        }

        spinner.setData(dateList);
        // The first entry matches calendar, which is why monthOffset starts at 0.
        spinner.setValue(dateList.get(0));
        spinner.setOnItemSelectedListener(dateSelectedListener);

        refreshButton = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.mipmap.icon_refresh) {
            @Override
            public void performAction(View view) {
                loadCalender();
            }
        });
        calendarView.setListener(calenderListener);

    }

    /**
     * Expects an array of arrays of day objects; rows that are not arrays and entries that are not
     * objects are skipped.
     */
    public final void fillCalender(JSONArray data) {
        calenderBeans.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONArray dayOfWeek = data.optJSONArray(i);
            if (dayOfWeek != null) {
                for (int j = 0; j < dayOfWeek.length(); j++) {
                    JSONObject dayObj = dayOfWeek.optJSONObject(j);
                    if (dayObj != null) {
                        // 只保留 num 不为 0 的日期
                        if (dayObj.optInt("num") != 0) {
                            CalenderBean cBean = new CalenderBean();
                            cBean.setTimestr(Tools.optStringSafe(dayObj,"timestr"));
                            cBean.setYear(Tools.optStringSafe(dayObj,"year"));
                            // Round-tripping through int drops leading zeros, so "03" becomes "3";
                            // text that is not a decimal integer makes parseInt throw
                            // NumberFormatException.
                            int month = Integer.parseInt(Tools.optStringSafe(dayObj,"month"));
                            int day = Integer.parseInt(Tools.optStringSafe(dayObj,"day"));

                            cBean.setMonth(String.valueOf(month));
                            cBean.setDay(String.valueOf(day));
                            cBean.setNum(dayObj.optInt("num"));

                            calenderBeans.add(cBean);
                        }
                    }
                }
            }
        }
        // Without a bound calendarView the parsed beans stay only in calenderBeans; otherwise they
        // are passed along with the shared calendar.
        if (calendarView != null) {
            calendarView.setData(calenderBeans, calendar);
        }

    }
}
