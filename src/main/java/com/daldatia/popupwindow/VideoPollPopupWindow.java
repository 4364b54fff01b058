/*
 * Shows a singleton popup where the user picks a video polling interval between 10 and 99 seconds,
 * then rotates role-2 room users on and off video on a timer. Confirming the popup calls
 * applyTimeInput and then startPoll. startPoll starts a MyTimeTask whose task collects users into
 * published and unpublished lists, takes one user down when the video slots are full, and puts one
 * waiting user up when a slot is free. While polling is on, onUserAdded, onUserUpdated and
 * onUserRemoved keep those two lists in step with room events, and polling stops itself once no
 * unpublished user is left. The static pollDuration and instance are shared state that release
 * resets, and show must be given an Activity context because it casts it to find the window to
 * attach to.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.MyTimeTask;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class VideoPollPopupWindow implements View.OnClickListener {

    /**
     * Told true when the popup is shown and false when it is dismissed; dismiss reports false
     * itself and the popup's own dismiss listener reports it again, so a listener may receive
     * false twice.
     */
    public interface onPollingStatus {
        void onPollingChanged(boolean pollingState);
    }

    public Context context;
    public PopupWindow popupWindow;
    public EditText timeEdit;
    public ImageView arrowRight, arrowLeft, closeButton;
    public Button sureButton;
    public ViewGroup contentView;
    public static VideoPollPopupWindow instance;

    /**
     * Writes the shared interval without clamping and returns it, so callers must keep the 10 to
     * 99 range themselves, as the editor listener does.
     */
    public static int setPollDuration(int pollDuration) {
        VideoPollPopupWindow.pollDuration = pollDuration;
        return VideoPollPopupWindow.pollDuration;
    }

    public onPollingStatus statusListener;

    //轮询
    public boolean polling = false;
    /**
     * Null whenever no poll is running; startPoll builds a new task each time rather than reusing
     * this one.
     */
    public MyTimeTask pollTimer = null;

    /**
     * Static, so it is shared across instances and survives dismiss; only release puts it back to
     * 20.
     */
    public static int pollDuration = 20;//轮询间隔秒数，周期
    public List<RoomUser> publishedUsers = Collections.synchronizedList(new ArrayList<RoomUser>());//已上台的用户
    public List<RoomUser> unpublishedUsers = Collections.synchronizedList(new ArrayList<RoomUser>());//未上台的用户
    /**
     * Peers that unpublishOne never takes down; addPollPeerId adds them, and onUserUpdated drops a
     * peer once that user is seen unpublished.
     */
    public List<String> pollPeerIds = Collections.synchronizedList(new ArrayList<>());//被轮询到的peerId集合

    /**
     * Returns the live list itself, not a copy; the lock is held only while returning it.
     */
    public List<RoomUser> getUnpublishedUsers() {
        synchronized (unpublishedUsers) {
            return unpublishedUsers;
        }
    }

    public List<RoomUser> getPublishedUsers() {
        synchronized (publishedUsers) {
            return publishedUsers;
        }
    }

    //采集视频用户去新轮询
    public final void collectUsers() {
        // Lists are filled only when both are empty, so a running poll keeps its current lists;
        // stopPoll empties them to force a fresh collection on the next tick.
        boolean needCollection = false;

        if (getPublishedUsers().size() == 0 && getUnpublishedUsers().size() == 0) {
            needCollection = true;
        }

        if (!needCollection) {
            return;
        }

        for (RoomUser user : RoomInterface.getInstance().getUsers().values()) {
            if (user == null) {
                continue;
            }

            // Only role 2 users take part; any positive publishstate counts as published, anything
            // else as waiting.
            if (user.role == 2) {
                if (user.publishstate > 0) {
                    getPublishedUsers().add(user);
                } else {
                    getUnpublishedUsers().add(user);
                }
            }
        }
    }

    //初始化PopupWindow的View
    public final void initView() {
        // A new view tree and a new PopupWindow are built on every call, so show always replaces
        // the previous window.
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pop_poll, null);
        //测量View的宽高
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        timeEdit = contentView.findViewById(R.id.edit_time);
        arrowRight = contentView.findViewById(R.id.iv_arrow_right);
        arrowLeft = contentView.findViewById(R.id.iv_arrow_left);
        sureButton = contentView.findViewById(R.id.but_sure);
        closeButton = contentView.findViewById(R.id.iv_close);

        arrowRight.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        final int colorArrow = SkinCompatResources.getColor(context, R.color.polling_arrow);
        ViewUtils.tintImageWithColor(arrowRight, colorArrow);
        ViewUtils.tintImageWithColor(arrowLeft, colorArrow);

        timeEdit.setText(String.valueOf(pollDuration));

        timeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's done key the typed value is clamped to 10..99 and written
                // back, e.g. 5 becomes 10 and 150 becomes 99, while unparsable text keeps the
                // current interval; returning false leaves the default editor action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int time = readTime();
                    setPollDuration(time);
                    if (time > 99) {
                        setPollDuration(99);
                        timeEdit.setText(String.valueOf(pollDuration));
                    }
                    if (time < 10) {
                        setPollDuration(10);
                        timeEdit.setText(String.valueOf(pollDuration));
                    }
                }
                return false;
            }
        });

        //创建PopupWindow对象
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed sizes from dimension resources replace the WRAP_CONTENT passed to the constructor.
        popupWindow.setHeight((int) context.getResources().getDimension(R.dimen.dp_180));
        popupWindow.setWidth((int) context.getResources().getDimension(R.dimen.dp_256));

        popupWindow.setContentView(contentView);
        //设置此参数获得焦点，否则无法点击
        //必须设置！否则没有焦点
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (statusListener != null) {
                    statusListener.onPollingChanged(false);
                }
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);

    }

    public final void decrementTime() {
        if (timeEdit != null) {
            int time = readTime();
            // Steps down by one and wraps below 10 to 99, e.g. 10 gives 99; the interval is then
            // read back from the field.
            --time;
            if (time < 10) {
                timeEdit.setText(String.valueOf(99));
            } else {
                timeEdit.setText(String.valueOf(time));
            }

            pollDuration = Integer.parseInt(timeEdit.getText().toString().trim());
        }
    }

    public final void incrementTime() {
        if (timeEdit != null) {
            int time = readTime();
            // Steps up by one and wraps above 99 to 10, e.g. 99 gives 10.
            ++time;
            if (time > 99) {
                timeEdit.setText(String.valueOf(10));
            } else {
                timeEdit.setText(String.valueOf(time));
            }

            pollDuration = Integer.parseInt(timeEdit.getText().toString().trim());
        }
    }

    /**
     * Stops and drops the timer and empties both user lists, but leaves pollPeerIds, which only
     * release clears.
     */
    public void stopPoll() {
        if (pollTimer != null) {
            pollTimer.stopTask();
            pollTimer = null;
        }
        getPublishedUsers().clear();
        getUnpublishedUsers().clear();
        polling = false;
    }

    /**
     * Resets all shared state and drops the singleton, so the next getInstance builds a fresh
     * object.
     */
    public void release() {
        stopPoll();
        pollDuration = 20;
        getPollPeerIds().clear();
        instance = null;
    }

    //开始轮询
    public final void startPoll() {
        //单次点击也开启轮询
        if (!polling) {
            // When not yet polling, old lists are cleared so the first tick collects anew; when
            // already polling, only the old timer is stopped, so a new interval applies while the
            // current lists stay.
            stopPoll();
        } else if (pollTimer != null) {
            pollTimer.stopTask();
        }
        // The interval in seconds is multiplied by 1000, e.g. the default 20 gives 20000; each run
        // gathers users if needed, takes one down, waits, then puts one up.
        pollTimer = new MyTimeTask(pollDuration * 1000, new TimerTask() {
            @Override
            public void run() {
                //采集视频用户
                collectUsers();
                unpublishOne();
                // unpublishOne acts only when the camera count equals the video limit and
                // publishOne only when it is below, so this pause on the timer thread gives the
                // count time to drop before the publish step checks it.
                SystemClock.sleep(300);

                publishOne();
            }
        });
        pollTimer.startTask();
        polling = true;

        // Announces the poll to all users as a VideoPolling message from the local peer;
        // deleteVoteMsg removes it again.
        RoomInterface.getInstance().pubMsg("VideoPolling", "VideoPolling", MsgType.__all.name(), "", true, null, RoomInterface.getInstance().getMySelf().peerId);

        dismiss();
    }

    //下台一个视频达人
    public final void unpublishOne() {
        // Acts only when every video slot is taken and there is both someone waiting and someone
        // who can be taken down.
        if (RoomSession.cameraUsers.size() == RoomInfo.getInstance().getMaxVideo()
                && getUnpublishedUsers().size() > 0
                && getPublishedUsers().size() > 0) {
            // A copy is iterated so room callbacks changing the list do not disturb the loop, and
            // each user is looked up again to read their current publish state.
            for (RoomUser u : new ArrayList<>(getPublishedUsers())) {
                RoomUser tmp = RoomInterface.getInstance().getUser(u.peerId);
                if (tmp == null) {
                    continue;
                }

                if (getPollPeerIds().contains(tmp.peerId)) {
                    continue;
                }

                // Only the first eligible user is taken down per tick.
                if (tmp.publishstate > 0) {
                    RoomInterface.getInstance().changeUserProperty(tmp.peerId,
                            MsgType.__all.name(), "publishstate", 0);
                    break;
                }
            }
        }
    }

    //上台一个未上台的视频用户
    public final void publishOne() {
        //上台一个
        if (RoomSession.cameraUsers.size() < RoomInfo.getInstance().getMaxVideo()) {
            if (getUnpublishedUsers().size() > 0) {
                // Takes the first waiting user still at publishstate 0, looked up again for their
                // current state, and stops after that one.
                for (RoomUser u : new ArrayList<>(getUnpublishedUsers())) {
                    RoomUser tmp = RoomInterface.getInstance().getUser(u.peerId);
                    if (tmp == null) {
                        continue;
                    }

                    if (tmp.publishstate == 0) {
                        // With room audio off for everyone, the user goes up in one property
                        // change carrying a mic object with mute 1 and their own afail value.
                        if (RoomSession.allNoAudio) {
                            HashMap<String, Object> properties = new HashMap<>();
                            JSONObject mic = new JSONObject();
                            try {
                                mic.put("mute", 1);
                                mic.put("afail", tmp.mic.afail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            properties.put("publishstate", 1);
                            properties.put("mic", mic);
                            RoomInterface.getInstance().changeUserProperty(tmp.peerId, MsgType.__all.name(), properties);
                        } else {
                            RoomInterface.getInstance().changeUserProperty(tmp.peerId,
                                    MsgType.__all.name(), "publishstate", 1);
                        }

                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.iv_arrow_right) {
            incrementTime();
        } else if (id == R.id.iv_arrow_left) {
            decrementTime();
        } else if (id == R.id.but_sure) {
            // The field is clamped and saved first because startPoll reads pollDuration to build
            // the timer.
            applyTimeInput();
            //开始轮询
            startPoll();
        }
    }

    public final void applyTimeInput() {
        if (timeEdit != null) {
            // Clamps to 10..99 and writes the result back, e.g. 7 gives 10 and 120 gives 99.
            int time = readTime();
            pollDuration = time;
            if (time > 99) {
                pollDuration = 99;
            }
            if (time < 10) {
                pollDuration = 10;
            }
            timeEdit.setText(String.valueOf(pollDuration));
        }
    }

    /**
     * Parses the trimmed field text; if it is not a valid integer the current pollDuration is
     * returned instead.
     */
    private int readTime() {
        try {
            return Integer.parseInt(timeEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return pollDuration;
        }
    }

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public static synchronized VideoPollPopupWindow getInstance() {
        if (instance == null) {
            instance = new VideoPollPopupWindow();
        }
        return instance;
    }

    /**
     * Ignores null or empty ids and ids already present, so each peer appears at most once.
     */
    public void addPollPeerId(String peerId) {
        if (!TextUtils.isEmpty(peerId)) {
            if (!getPollPeerIds().contains(peerId)) {
                getPollPeerIds().add(peerId);
            }
        }
    }

    public List<String> getPollPeerIds() {
        synchronized (pollPeerIds) {
            return pollPeerIds;
        }
    }

    /**
     * Reports false before closing; the window is cleared only if it was showing.
     */
    public void dismiss() {
        if (statusListener != null) {
            statusListener.onPollingChanged(false);
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Closes any previous window first, then builds a new one and reports true before showing it
     * centred over the activity's decor view.
     */
    public void show(Context context, onPollingStatus statusListener) {
        this.context = context;
        this.statusListener = statusListener;

        dismiss();
        initView();

        if (!popupWindow.isShowing()) {
            if (statusListener != null) {
                statusListener.onPollingChanged(true);
            }
            popupWindow.showAtLocation(((Activity) VideoPollPopupWindow.this.context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void onUserUpdated(RoomUser user) {
        // Ignored unless polling; the user is removed from whichever list holds their peerId and
        // re-added to the one matching their new publishstate.
        if (polling && user != null) {
            Iterator<RoomUser> iterator1 = getPublishedUsers().iterator();
            while (iterator1.hasNext()) {
                RoomUser u = iterator1.next();
                if (user.peerId.equals(u.peerId)) {
                    iterator1.remove();
                    break;
                }
            }

            Iterator<RoomUser> iterator2 = getUnpublishedUsers().iterator();
            while (iterator2.hasNext()) {
                RoomUser u2 = iterator2.next();
                if (user.peerId.equals(u2.peerId)) {
                    iterator2.remove();
                    break;
                }
            }

            if (user.publishstate > 0) {
                getPublishedUsers().add(user);
            } else {
                getUnpublishedUsers().add(user);

                // A user who has gone back to unpublished loses their protection from being taken
                // down.
                removePollPeerId(user.peerId);
            }

            // deleteVoteMsg must run before stopPoll because it only sends while polling is still
            // true.
            if (getUnpublishedUsers().size() == 0) {
                deleteVoteMsg();
                stopPoll();
            }
        }
    }

    public void onUserRemoved(RoomUser user) {
        if (polling && user != null) {
            // Removes only from the list matching the user's current publishstate, so an entry
            // left in the other list stays.
            if (user.publishstate > 0) {
                Iterator<RoomUser> iterator1 = getPublishedUsers().iterator();
                while (iterator1.hasNext()) {
                    RoomUser u = iterator1.next();
                    if (user.peerId.equals(u.peerId)) {
                        iterator1.remove();
                        break;
                    }
                }
            } else {
                Iterator<RoomUser> iterator2 = getUnpublishedUsers().iterator();
                while (iterator2.hasNext()) {
                    RoomUser u2 = iterator2.next();
                    if (user.peerId.equals(u2.peerId)) {
                        iterator2.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the first matching entry; addPollPeerId keeps ids unique, so that is the only one.
     */
    public void removePollPeerId(String peerId) {
        if (!TextUtils.isEmpty(peerId)) {
            if (getPollPeerIds().size() > 0) {
                if (getPollPeerIds().contains(peerId)) {
                    Iterator<String> iterator = getPollPeerIds().iterator();
                    while (iterator.hasNext()) {
                        String u = iterator.next();
                        if (u.equals(peerId)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onUserAdded(RoomUser user) {
        // Adds the user to a list without a duplicate check, unlike onUserUpdated.
        if (polling && user != null) {
            if (user.publishstate > 0) {
                getPublishedUsers().add(user);
            } else {
                getUnpublishedUsers().add(user);
            }
        }
    }

    public void deleteVoteMsg(){
        // Does nothing once polling has stopped.
        if(polling){
            RoomInterface.getInstance().delMsg("VideoPolling","VideoPolling", MsgType.__all.name(),"");
        }
    }
}
