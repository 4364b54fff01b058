/*
 * Hand-raise button with an icon, a count label and a countdown label, all from one inflated
 * layout. For roles 0 and 1, a click opens a popup listing the users from the latest sort result,
 * and the count reads raised/total. For other roles, a press sends a raise signal and sets the
 * raisehand property at once. Release then starts a three-step countdown: ticks on a private
 * looper thread update the UI thread and finish by sending the lowering signal. The looper is
 * stopped on detach and rebuilt on attach.
 */
package com.daldatia.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.bean.HandRoomUser;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.popupwindow.HandPopupWindow;
import com.daldatia.popupwindow.HandTipPopupWindow;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import skin.support.widget.SkinCompatRelativeLayout;

public class CHHandView extends SkinCompatRelativeLayout{
    public ImageView mIvHand;
    public TextView mTvNum;
    public TextView mTime;
    public Context mContext;

    /**
     * Press timestamps come from System.currentTimeMillis. isLongClick is cleared on each
     * touch-down and set only by a move more than 3000 ms after it.
     */
    public boolean isLongClick;
    public long timeDown;
    public long timeUp;
    public long timeMove;
    /**
     * This is the what value of the countdown tick. release and the final tick remove queued
     * messages by this value.
     */
    public final int EVENT_MES = 998;
    /**
     * Seconds left in the countdown. It is reset to 3 whenever a countdown starts and decremented
     * once per tick on the UI thread.
     */
    public int mCountDownNum = 3;

    /**
     * Users with raised hands, in the order of the last sort result. acceptSortResult rebuilds it
     * and setHandView clears it, and the same list object is handed to the popup.
     */
    public ArrayList<HandRoomUser> studengsHand = new ArrayList<>();
    /**
     * Handler bound to the private looper thread. It is null after release until the view attaches
     * again.
     */
    public Handler mHandler;


    public CHHandView(@NonNull Context context) {
        super(context);
    }

    public CHHandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CHHandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
        // Inflating into this view creates the three children looked up below. The single-argument
        // constructor does not run init, so there they stay null, and setNum and setImageResource
        // check for that.
        LayoutInflater.from(mContext).inflate(R.layout.layout_hand_view,this,true);
        mIvHand = findViewById(R.id.ys_hand_cliclk);
        mTvNum = findViewById(R.id.ys_hand_text);
        mTime = findViewById(R.id.tv_hand_time);
        // Room type 4 uses the live icon set. Every other type uses the default icons.
        if (RoomInfo.getInstance().getRoomType() == 4){
            setImageResource(R.mipmap.icon_hand_grey_live);
        }else {
            setImageResource(R.mipmap.icon_hand_grey);
        }

        // Countdown ticks are timed on this dedicated thread and posted back to the UI thread for
        // drawing.
        HandlerThread thread = new HandlerThread("thread_hand");
        thread.start();
        mHandler = new ResponderHandler(thread.getLooper());
    }

    private void onClickStart() {
        if (RoomInfo.getInstance().getRoomType() == 4){
            setImageResource(R.mipmap.icon_hand_grey_live);
            mTime.setBackgroundResource(R.drawable.shape_class_begin_bg_live);
        }else {
            setImageResource(R.mipmap.icon_hand_selection);
            mTime.setBackgroundResource(R.drawable.shape_class_begin_bg);
        }
        // The tip popup stays up while the hand is held and is dismissed by the last countdown
        // tick.
        HandTipPopupWindow.getInstance().show(mContext,this);
    }

    private void onEndLongClick() {
        if (RoomInfo.getInstance().getRoomType() == 4){
            setImageResource(R.mipmap.icon_hand_grey_live);
        }else {
            setImageResource(R.mipmap.icon_hand_selection);
        }
        mIvHand.setVisibility(View.INVISIBLE);
        mTime.setVisibility(View.VISIBLE);
        mTime.setText(String.valueOf(3));
        // A disabled view does not pass touches to its touch listener, so no new press can start
        // until the last tick re-enables the view.
        setEnabled(false);
        mCountDownNum = 3;
        // The first tick is handled right away; ResponderHandler paces the rest one second apart.
        mHandler.sendEmptyMessage(EVENT_MES);
    }

    private void onStartLongClick() {
        if (RoomInfo.getInstance().getRoomType() == 4){
            setImageResource(R.mipmap.icon_hand_selection_live);
        }else {
            setImageResource(R.mipmap.icon_hand_selection);
        }
    }

    /**
     * Starts the same countdown as onEndLongClick, but leaves the icon as it is.
     */
    private void showCount(){
        mIvHand.setVisibility(View.INVISIBLE);
        mTime.setVisibility(View.VISIBLE);
        mTime.setText(String.valueOf(3));
        setEnabled(false);
        mCountDownNum = 3;
        mHandler.sendEmptyMessage(EVENT_MES);
    }

    /**
     * Rebuilds the raised-hand list from the sortResult array, pushes it to the popup and updates
     * the count. A null object changes nothing.
     */
    public void acceptSortResult(JSONObject jtestObject, int roomStudentsSize) {
        if (jtestObject != null) {
            studengsHand.clear();
            RoomUser peerUser = RoomInterface.getInstance().getMySelf();
            // When the local user is unknown, role stays 4, so no entries are parsed and the popup
            // and count receive an empty list.
            int role = 4;
            if (peerUser != null) {
                role = peerUser.role;
            }
            if (role == 0 || role == 1) {
                JSONArray array = jtestObject.optJSONArray("sortResult");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject roomJson = array.optJSONObject(i);
                        if (roomJson !=null) {
                            // Each entry is a single-key object mapping peer id to nickname, so
                            // only its first key is read. For example, {"p7":"Ann"} becomes user
                            // p7 with nickname Ann.
                            String peerId = roomJson.keys().next();
                            String nickname = Tools.optStringSafe(roomJson,peerId);
                            studengsHand.add(new HandRoomUser(peerId,nickname));
                        }
                    }
                }
            }
            HandPopupWindow.getInstance().setRoomUsers(studengsHand);
            // In a big room the total comes from the caller; otherwise it is the size of the
            // sorted user list.
            if (RoomSession.bigRoom) {
                setNum(studengsHand.size(), roomStudentsSize);
            } else {
                setNum(studengsHand.size(), RoomInfo.getInstance().getSortedUsers(false).size());
            }
        }
    }

    public void bindClick(View anchor) {
        int role = RoomInfo.getInstance().getRoomRole();
        // For roles 0 and 1 a null anchor leaves no click listener attached, because the popup
        // needs an anchor to show against.
        if (role == 0 || role == 1){
            if (anchor == null){
                return;
            }
            handActionTeacher(this,mContext,studengsHand,anchor);
        }else {
            handAction(this);// 学生动作
        }
    }

    public void handActionTeacher(final CHHandView handView, final Context context, final ArrayList<HandRoomUser> students,final View anchor){
        handView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HandPopupWindow.getInstance().show(context,students,anchor,handView);
            }
        });
    }

    public void handAction(final CHHandView handView) {
        handView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch even when it is ignored, so the view handles
                // no clicks before class begins.
                if (!RoomSession.classBegun){
                    return true;
                }
                RoomUser peerUser = RoomInterface.getInstance().getMySelf();
                if (peerUser == null) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        timeDown = System.currentTimeMillis(); // 记录开始按下时间
                        isLongClick = false;
                        // The raise signal and the raisehand property are sent at touch-down,
                        // before the length of the press is known.
                        SendingSignalling.getInstance().sendRaiseHand(peerUser.peerId, true);
                        RoomInterface.getInstance().changeUserProperty(RoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(),"raisehand",true);
                        onClickStart();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        timeMove = System.currentTimeMillis(); // 记录结束 移动时间
                        // Only a move event after 3000 ms marks a long press. A release at 3000 ms
                        // or later without such a move starts the plain countdown.
                        if (timeMove - timeDown > 3000) {
                            isLongClick = true;
                            onStartLongClick();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        timeUp = System.currentTimeMillis(); // 记录结束时间
                        // A release at 1200 ms starts the countdown at once. A release at 3500 ms
                        // after a move at 3100 ms ends a long press instead. Both paths end in the
                        // same countdown.
                        if (timeUp - timeDown < 3000) {
                            showCount();
                            return true;
                        }
                        if (isLongClick) {
                            onEndLongClick();
                        } else {
                            showCount();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Runs on the private looper. Each tick posts UI work that either shows the current count or,
     * once it reaches 0, ends the countdown.
     */
    private class ResponderHandler extends Handler {
        private ResponderHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_MES){
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 3, the ticks show 3, 2 and 1. The fourth tick, about three
                        // seconds after the countdown starts, restores the icon, re-enables the
                        // view, dismisses the tip and sends the lowering signal.
                        if (mCountDownNum <= 0 && mHandler != null){
                            mIvHand.setVisibility(View.VISIBLE);
                            mTime.setVisibility(View.GONE);
                            setEnabled(true);
                            HandTipPopupWindow.getInstance().dismiss();
                            sendHandMsg();
                            mHandler.removeMessages(EVENT_MES);
                        }else {
                            mTime.setText(String.valueOf(mCountDownNum));
                            mCountDownNum--;
                        }
                    }
                });
                // Each tick queues the next one a second later from the looper thread.
                sendEmptyMessageDelayed(EVENT_MES,1000);
            }
            super.handleMessage(msg);
        }
    }



    // 发送取消举手指令
    public void sendHandMsg(){
        // Nothing is sent before class begins or while the local user is unknown.
        if (!RoomSession.classBegun){
            return;
        }
        RoomUser peerUser = RoomInterface.getInstance().getMySelf();
        if (peerUser == null) {
            return;
        }
        SendingSignalling.getInstance().sendRaiseHand(peerUser.peerId, false);
        RoomInterface.getInstance().changeUserProperty(RoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(),"raisehand",false);

    }

    /**
     * For example, 2 raised out of 30 shows "2/30" at full opacity with the selected icon. With 0
     * raised, the grey icon is shown and the label fades to 0.3 alpha.
     */
    public void setNum(int num,int max){
        if (mTvNum != null){
            mTvNum.setVisibility(VISIBLE);
            if (num == 0){
                setImageResource(R.mipmap.icon_hand_grey);
                mTvNum.setAlpha(0.3f);
            }else {
                setImageResource(R.mipmap.icon_hand_selection);
                mTvNum.setAlpha(1f);
            }
            mTvNum.setText(num+ "/" + max);
        }
    }

    public void setImageResource(int resId){
        if (mIvHand != null){
            mIvHand.setImageResource(resId);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A looper is created only if none exists and init has run, which is what sets mContext.
        if (mHandler == null && mContext != null){
            HandlerThread thread = new HandlerThread("thread_hand");
            thread.start();
            mHandler = new ResponderHandler(thread.getLooper());
        }
    }

    /**
     * Run on detach so pending ticks are dropped and the background looper stops. Attaching again
     * starts a new one.
     */
    public void release(){
        if (mHandler != null){
            mHandler.removeMessages(EVENT_MES);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    public void upDate(RoomUser peerUser) {
        boolean refresh = false;
        // Re-sends the list to the popup only if the given user is in it. peerUser must be
        // non-null whenever the list has entries.
        if (studengsHand.size() > 0){
            for (HandRoomUser hand : studengsHand){
                if (hand.getPeerId().equals(peerUser.peerId)){
                    refresh = true;
                }
            }
        }
        if (refresh) {
            HandPopupWindow.getInstance().setRoomUsers(studengsHand);
        }
    }

    public void setHandView() {
        int role = RoomInfo.getInstance().getRoomRole();
        // Before class the view is hidden. After class begins the list is emptied, and only roles
        // 0 and 2 are made visible.
        if (RoomSession.classBegun){
            studengsHand.clear();
            if (role == 0){
                // With the list just cleared, role 0 sees "0/N" with the grey icon, N being the
                // sorted user count.
                setNum(studengsHand.size(),RoomInfo.getInstance().getSortedUsers(false).size());
                setVisibility(VISIBLE);
            } else if (role == 2){
                if (RoomInfo.getInstance().getRoomType() == 4){
                    setImageResource(R.mipmap.icon_hand_grey_live);
                }else {
                    setImageResource(R.mipmap.icon_hand_selection);
                }
                setVisibility(VISIBLE);
            }
        }else{
            setVisibility(GONE);
        }
    }
}
