/*
 * Builds six icon widgets, each with its own click action, and fills a grid with those the user's
 * room role allows. A click runs the widget's action and then dismisses the toolbox popup. Answer,
 * photo and album forward to the room controller listener; timer, responder and dice call popup
 * singletons, and dice also publishes a room message. The widgets are built in the constructor,
 * but the grid stays empty until AddView is called. Without setRoomControllerListener, the three
 * forwarding icons only close the popup.
 */
package com.daldatia.view.toolview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;

import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.ToolboxAdapter;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.widget.CHIconWidget;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatLinearLayout;

public class CHToolboxView extends SkinCompatLinearLayout {

    public GridView mGvToolbox;
    /**
     * The list handed to the adapter; AddView appends without clearing it, so a second call lists
     * each widget twice.
     */
    public List<CHIconWidget> mWidgetList = new ArrayList<>();

    /**
     * Null until setRoomControllerListener; the answer, photo and album clicks check it before
     * use.
     */
    public RoomControllerView.OnRoomControllerListener mOnRoomControllerListener;
    public Context mContext;

    public CHIconWidget answerWidget;
    public CHIconWidget photoWidget;
    public CHIconWidget selectPhotoWidget;
    public CHIconWidget timerWidget;
    public CHIconWidget contestWidget;// 抢答器
    public CHIconWidget diceWidget; // 骰子

    public CHToolboxView(Context context) {
        this(context, null);
    }

    public CHToolboxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHToolboxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        initChildView();
    }

    private void init() {
        // Inflates pop_toolbox with attachToRoot true, so gv_toolbox is a child of this view and
        // findViewById finds it.
        LayoutInflater.from(mContext).inflate(R.layout.pop_toolbox, this, true);
        mGvToolbox = (GridView) findViewById(R.id.gv_toolbox);
    }

    /**
     * 初始化子视图
     */
    private void initChildView() {
        answerWidget = new CHIconWidget(mContext);
        answerWidget.setIconRes(R.mipmap.icon_answer);
        answerWidget.setText(mContext.getResources().getString(R.string.answer_panel));
        answerWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                if (null != mOnRoomControllerListener) {
                    mOnRoomControllerListener.answer();
                }
                // The popup closes even when no controller listener is set.
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });
        photoWidget = new CHIconWidget(mContext);
        photoWidget.setIconRes(R.mipmap.icon_upload_camera);
        photoWidget.setText(mContext.getResources().getString(R.string.photo_upload));
        photoWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                if (null != mOnRoomControllerListener) {
                    mOnRoomControllerListener.uploadCamera();
                }
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });
        selectPhotoWidget = new CHIconWidget(mContext);
        selectPhotoWidget.setIconRes(R.mipmap.icon_upload_album);
        selectPhotoWidget.setText(mContext.getResources().getString(R.string.select_photo));
        selectPhotoWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                if (null != mOnRoomControllerListener) {
                    mOnRoomControllerListener.uploadPhoto();
                }
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });
        timerWidget = new CHIconWidget(mContext);
        timerWidget.setIconRes(R.mipmap.icon_timer);
        timerWidget.setText(mContext.getResources().getString(R.string.timer));
        timerWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                // The timer icon skips the controller listener and goes straight to the
                // TimerRoomPopupWindow singleton.
                TimerRoomPopupWindow.getInstance().publishTimerStart();
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });
        contestWidget = new CHIconWidget(mContext);
        contestWidget.setIconRes(R.mipmap.icon_contest);
        contestWidget.setText(mContext.getResources().getString(R.string.pop_responder));
        contestWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                ResponderPopupWindow.getInstance().reset();
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });
        diceWidget = new CHIconWidget(mContext);
        diceWidget.setIconRes(R.mipmap.icon_dice);
        diceWidget.setText(mContext.getResources().getString(R.string.pop_dice));
        diceWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onIconClick() {
                // The dice popup opens locally before the room is told.
                DicePopupWindow.getInstance().show(mContext);
                CHToolboxPopupWindow.getInstance().dismiss();

                JSONObject jsonObject = new JSONObject();
                try {
                    // Sends {"state":0} as a "Dice" message to all users except the sender; if
                    // JSON building fails, the trace is printed and nothing is sent.
                    jsonObject.put("state", 0);
                    RoomInterface.getInstance().pubMsg("Dice", "Dice", MsgType.__allExceptSender.name(), jsonObject.toString(), true, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void AddView() {
        // Role 0 gets all six icons in this order, role 2 only the two photo icons, and any other
        // role an empty grid.
        int userRole = RoomInfo.getInstance().getRoomRole();
        // The field starts as a list, so this check matters only if a caller sets the public field
        // to null.
        if (mWidgetList != null) {
            if (userRole == 0) {
                mWidgetList.add(answerWidget);
                mWidgetList.add(photoWidget);
                mWidgetList.add(selectPhotoWidget);
                mWidgetList.add(timerWidget);
                mWidgetList.add(contestWidget);
                mWidgetList.add(diceWidget);
            } else if (userRole == 2) {
                mWidgetList.add(photoWidget);
                mWidgetList.add(selectPhotoWidget);
            }

        }
        // Each call installs a fresh adapter, replacing any earlier one.
        ToolboxAdapter adapter = new ToolboxAdapter();
        adapter.setWidgets(mWidgetList);
        mGvToolbox.setAdapter(adapter);
    }

    public void setRoomControllerListener(RoomControllerView.OnRoomControllerListener roomControllerListener) {
        mOnRoomControllerListener = roomControllerListener;
    }

}
