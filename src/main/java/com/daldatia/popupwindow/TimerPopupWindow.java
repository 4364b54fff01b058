/*
 * Shows a bottom-anchored check-in countdown described by a JSON message, and posts a check-in
 * form when the user taps the sign button. show reads the call-roll id and duration type,
 * optionally subtracts time already elapsed, closes any earlier popup, then builds a fresh one
 * over the activity's decor view and starts the countdown. The popup closes when the countdown
 * ends or after the tap, both through dismiss, which also releases the timer view. One shared
 * instance is reached through getInstance and cleared by releaseInstance.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.daldatia.R;
import com.daldatia.common.BuildVars;
import com.daldatia.manage.RoomOperation;
import com.daldatia.view.toolview.CHTimerView;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerPopupWindow {

    public static TimerPopupWindow instance;
    public Context context;
    /**
     * Kept between calls, so a stateType outside 0 to 4 reuses whatever value the previous show
     * left here.
     */
    public int durationSeconds = 300; // 默认签到时间5分钟
    public PopupWindow popupWindow;
    public CHTimerView timerView;
    public TextView signText;

    public static synchronized TimerPopupWindow getInstance() {
        if (instance == null) {
            instance = new TimerPopupWindow();
        }
        return instance;
    }

    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Only clears the static reference; a popup that is showing is not dismissed.
     */
    public void releaseInstance() {
        instance = null;
    }


    /**
     * The context must be an Activity. Malformed JSON or a missing callRollId leaves any current
     * popup untouched and shows nothing new.
     */
    public void show(Context context, int width, int height, long passSeconds, String msgExt, boolean b) {
        this.context = context;
        int position = 80; // Gravity.BOTTOM
        try {
            JSONObject jsonObject = new JSONObject(msgExt);
            if (!jsonObject.has("callRollId")) {
                return;
            }
            String callRollId = Tools.optStringSafe(jsonObject, "callRollId");
            int callRollType = jsonObject.optInt("stateType");
            // Type 0 is one minute, 1 is three, 2 is five, 3 is ten and 4 is thirty.
            switch (callRollType) {
                case 0:
                    durationSeconds = 1 * 60;
                    break;
                case 1:
                    durationSeconds = 3 * 60;
                    break;
                case 2:
                    durationSeconds = 5 * 60;
                    break;
                case 3:
                    durationSeconds = 10 * 60;
                    break;
                case 4:
                    durationSeconds = 30 * 60;
                    break;
            }

            if (b) {
                // When b is set the countdown resumes: with stateType 2 (300 s), passSeconds 940
                // and an elapsed count of 1000, 60 seconds have passed and 240 remain.
                durationSeconds = durationSeconds - (int) (RoomOperation.getElapsedSeconds() - passSeconds);
            }
            if (popupWindow != null) {
                // The earlier popup is closed and its timer released before the new one replaces
                // it.
                dismiss();
            }
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.pop_timer, null);
            timerView = contentView.findViewById(R.id.sign_timer);
            signText = contentView.findViewById(R.id.tv_sign);
            timerView.setSignStyle();

            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(contentView);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            // A finishing activity gets no popup, yet the countdown below still starts.
            if (!((Activity) this.context).isFinishing() && !popupWindow.isShowing()) {
                popupWindow.showAtLocation(((Activity) this.context).getWindow().getDecorView(), position, 0, 0);
            }
            timerView.starCountTimer(durationSeconds);
            timerView.setListener(new CHTimerView.OnYSTimerViewListener() {
                @Override
                public void onCountTimerFinished() {
                    dismiss();
                }
            });
            signText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportCallRollId(callRollId);
                    dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 签到上报接口
     */
    public final void reportCallRollId(String callRollId) {
        // Sends the room serial, the local user's id and nickname, and the call-roll id as a form
        // to the check-in URL; a failed request is ignored.
        Map<String, String> params = new HashMap<>();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("user_id", RoomInterface.getInstance().getMySelf().peerId);
        params.put("nickname", RoomInterface.getInstance().getMySelf().nickName);
        params.put("call_roll_id", callRollId);
        OkHttpUtil.getInstance().enqueuePostForm(BuildVars.getCheckInUrl(), params, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonBody = Tools.parseJsonResponse(response);
                if (jsonBody != null) {
                    int result = jsonBody.optInt("result");
                }
            }
        });
    }


    /**
     * 销毁
     */
    public void dismiss() {
        // The popup reference is kept, so isShowing turns false and the next show replaces the
        // popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (timerView != null) {
            timerView.release();
        }
    }

}
