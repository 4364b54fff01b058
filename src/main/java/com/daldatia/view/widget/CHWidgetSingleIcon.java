/*
 * Concrete one-shot widget for the 1000-range types. It maps the type set on the widget to an icon
 * and a label and, on click, runs that type's room action. switchWidget handles only the backout
 * and gift types; the other types just flip state and notify the listener held by the base class.
 */
package com.daldatia.view.widget;

import android.content.Context;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;

import java.util.HashMap;

public class CHWidgetSingleIcon extends CHWidget {
    /**
     * These are the class's own copies of the ids, filled by buildFinish; mSourceId here hides the
     * base field of the same name, so ids set after build() are not seen by the actions below.
     */
    public String mPeerID;
    public String mSourceId;

    public CHWidgetSingleIcon(Context context) {
        super(context);
    }

    @Override
    public int setIconRes() {
        int icon;
        // Read during build(), so setType must come first; unknown types fall back to the answer
        // icon, and both gift types share the trophy icon.
        switch (getType()) {
            case TYPE_WIDGET_SINGLE_ANSWER:
                icon = R.mipmap.icon_answer;
                break;
            case TYPE_WIDGET_SINGLE_UPLOAD_ALBUM:
                icon = R.mipmap.icon_upload_album;
                break;
            case TYPE_WIDGET_SINGLE_UPLOAD_CAMERA:
                icon = R.mipmap.icon_upload_camera;
                break;
            case TYPE_WIDGET_SINGLE_GIFT:
                icon = R.mipmap.icon_gift_trophy;
                break;
            case TYPE_WIDGET_SINGLE_GIFT_ALL:
                icon = R.mipmap.icon_gift_trophy;
                break;
            case TYPE_WIDGET_SINGLE_BACKOUT:
                icon = R.mipmap.icon_backout;
                break;
            case TYPE_WIDGET_SINGLE_BACKOUT_ALL:
                icon = R.mipmap.icon_all_backout;
                break;
            case TYPE_WIDGET_SINGLE_TIMER:
                icon = R.mipmap.icon_timer;
                break;
            case TYPE_WIDGET_SINGLE_CONTEST:
                icon = R.mipmap.icon_contest;
                break;
            default:
                icon = R.mipmap.icon_answer;
                break;
        }
        return icon;
    }

    @Override
    public String setText() {
        String text;
        // Unknown types get an empty label.
        switch (getType()) {
            case TYPE_WIDGET_SINGLE_ANSWER:
                text = getResources().getString(R.string.clicker);
                break;
            case TYPE_WIDGET_SINGLE_UPLOAD_ALBUM:
                text = getResources().getString(R.string.select_photo);
                break;
            case TYPE_WIDGET_SINGLE_UPLOAD_CAMERA:
                text = getResources().getString(R.string.photo_upload);
                break;
            case TYPE_WIDGET_SINGLE_GIFT:
                text = getResources().getString(R.string.award);
                break;
            case TYPE_WIDGET_SINGLE_GIFT_ALL:
                text = getResources().getString(R.string.all_award);
                break;
            case TYPE_WIDGET_SINGLE_BACKOUT:
                text = getResources().getString(R.string.restore);
                break;
            case TYPE_WIDGET_SINGLE_BACKOUT_ALL:
                text = getResources().getString(R.string.all_restore);
                break;
            case TYPE_WIDGET_SINGLE_TIMER:
                text = getResources().getString(R.string.timer);
                break;
            case TYPE_WIDGET_SINGLE_CONTEST:
                text = getResources().getString(R.string.pop_responder);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }


    @Override
    public String setSwitchText() {
        // Returning null means the base updateView never changes the text, so the label stays
        // fixed when the widget is clicked.
        return null;
    }

    @Override
    public void switchWidget(boolean isSwitch, String peerId, String sourceId) {
        // isSwitch is not consulted: every click runs the action again, whatever the toggle state.
        // Type codes not listed do nothing here.
        switch (getType()) {
            case TYPE_WIDGET_SINGLE_BACKOUT:
                // 撤下视频
                videoRecoveryLocation();
                break;
            case TYPE_WIDGET_SINGLE_BACKOUT_ALL:
                allVideoRecoveryLocation();
                break;
            case TYPE_WIDGET_SINGLE_GIFT:
                sendGift(1);
                break;
            case TYPE_WIDGET_SINGLE_GIFT_ALL:
                sendGift(2);
                break;
        }
    }

    @Override
    public void buildFinish(String peerId, String sourceId) {
        mPeerID = peerId;
        mSourceId = sourceId;
    }

    private void allVideoRecoveryLocation() {
    }

    private void videoRecoveryLocation() {
        // The key joins peer and source around ":video:"; for example, peer p1 and source s1 give
        // p1:video:s1.
        SendingSignalling.getInstance().removeVideoAttribute(mPeerID + ":video:" + mSourceId);
    }


    /**
     * Type 1 targets only the bound peer and returns early if the room has no such user. Type 2
     * collects every published user whose role is 2, keyed by peerId; for example, published users
     * with roles 2, 2 and 0 yield a two-entry map. An empty map, which any other type also gives,
     * sends nothing.
     */
    private void sendGift(int type) {
        HashMap<String, RoomUser> hashMap = new HashMap<>();
        if (type == 1) {
            // 单个用户
            RoomUser user = RoomInterface.getInstance().getUser(mPeerID);
            if (user == null) {
                return;
            }
            hashMap.put(mPeerID, user);
        } else if (type == 2) {
            // 所有用户
            for (RoomUser user : RoomSession.publishedUsers.values()) {
                if (user.role == 2) {
                    hashMap.put(user.peerId, user);
                }
            }
        }
        if (hashMap.size() > 0) {
            RoomOperation.getInstance().sendGift(hashMap);
        }
    }
}
