/*
 * Builds and shows the room's exit and room-end dialogs as static helpers that need only a
 * Context. Both exit dialogs call RoomInterface's leaveRoom when their listener fires, and so does
 * the forced room-end dialog. The advance room-end notice only dismisses itself. The room-end
 * helpers turn a notification type plus its payload, converted to JSON by Tools.toJsonObject, into
 * a localized tip, and show nothing when no tip is chosen.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.quabetra.manage.BaseDialog;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import org.json.JSONObject;

public class DialogTool {

    /**
     * 离开直播课堂
     */
    public static void showExitLiveDialog(Context context) {
        if (context != null) {
            CHExitLiveDialog mDialog = new CHExitLiveDialog(context);
            mDialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
                @Override
                public void onDialogResult(String data) {
                    RoomInterface.getInstance().leaveRoom();
                }
            });
            // A new dialog is built on every call, so this guard only stops a double show of this
            // one instance.
            if (!mDialog.isShowing()) mDialog.show();
        }
    }

    /**
     * 离开视频课堂
     */
    public static void showExitClassDialog(Context context) {
        if (context != null) {
            CHExitClassDialog mDialog = new CHExitClassDialog(context);
            mDialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
                @Override
                public void onDialogResult(String data) {
                    RoomInterface.getInstance().leaveRoom();
                }
            });
            if (!mDialog.isShowing()) mDialog.show();
        }
    }

    /**
     * 教室被关闭时提示，确认后离开教室
     * @param context context
     * @param type room end type
     * @param o 通知数据
     */
    public static void showRoomEndDialog(Context context, String type, Object o) {
        if (o == null || context == null) return;
        JSONObject jsonObject = Tools.toJsonObject(o);
        String reason = Tools.optStringSafe(jsonObject, "reason");
        String tips = null;
        // Only this type is handled, and the reason is matched against fixed English texts; any
        // other type or reason leaves tips null, so the method returns at the emptiness check
        // without showing anything.
        if ("Notice_EvictAllRoomUser".equals(type)) {
            if (reason.equals("30 minutes past the end of the reservation")) {
                tips = context.getString(R.string.room_end_30);
            } else if (reason.equals("All the teachers left the room for more than 10 minutes")) {
                // Only room types 3 and 4 have a message here; any other room type gets no dialog.
                int roomType = RoomInfo.getInstance().getRoomType();
                if (roomType == 3) {
                    tips = context.getString(R.string.room_end_tea);
                } else if (roomType == 4){
                    tips = context.getString(R.string.room_end_anchor);
                }
            }
        }
        if (TextUtils.isEmpty(tips)) return;

        CHRoomEndDialog mDialog = new CHRoomEndDialog(context);
        // Not cancelable, so the dialog closes only through the listener, which dismisses it and
        // then leaves the room.
        mDialog.setCancelable(false);
        mDialog.setContent(tips);
        mDialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
            @Override
            public void onDialogResult(String data) {
                mDialog.dismiss();
                RoomInterface.getInstance().leaveRoom();
            }
        });
        mDialog.show();
    }

    /**
     * 教室即将结束时提示
     * @param context context
     * @param type room end type
     * @param o 通知数据
     */
    public static void showPrepareRoomEndDialog(Context context, String type, Object o) {
        if (o == null || context == null) return;

        JSONObject jsonObject = Tools.toJsonObject(o);
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        int reasonClose = jsonObject.optInt("reason");
        String tips = null;
        boolean showed = false;
        // Defaults to 30 when the payload has no classDelay key, which selects the 30-minute tip
        // below.
        int classDelay = 30;
        if (jsonObject.has("classDelay")) {
            classDelay = jsonObject.optInt("classDelay");
        }
        switch (type) {
            case "Notice_PrepareRoomEnd":
                // The checks run in order and the last match wins. A classDelay of 30 always gives
                // room_end_tips_30, even for role 0. For role 0, a negative delay gives
                // room_end_time, and a delay of 15 gives room_end_time_custom formatted with "15".
                // A delay of 0, or a delay other than 30 for another role, leaves tips null.
                if (reasonClose == 2) {
                    showed = true;
                    if (classDelay < 0 && mySelf != null && mySelf.role == 0) {
                        tips = context.getString(R.string.room_end_time);
                    }
                    if (classDelay > 0 && mySelf != null && mySelf.role == 0) {
                        tips = String.format(context.getResources().getString(R.string.room_end_time_custom), String.valueOf(classDelay));
                    }
                    if (classDelay == 30) {
                        tips = context.getString(R.string.room_end_tips_30);
                    }
                } else if (reasonClose == 3) {
                    // Reason 3 leaves showed false, so role-2 users still see this tip.
                    tips = context.getString(R.string.room_end_tips_2);
                }
                break;
            // This type leaves tips null, so no dialog is shown for it.
            case "Notice_PrepareRoomEnd_TeacherLeaveTimeout":
                break;
        }
        if (TextUtils.isEmpty(tips)) return;

        // Role-2 users are skipped only for the reason-2 tips, because showed is set only there.
        if (showed && mySelf != null && mySelf.role == 2) return;
        CHRoomEndDialog mDialog = new CHRoomEndDialog(context);
        // Cancelable, and the listener only dismisses it; this notice never leaves the room.
        mDialog.setCancelable(true);
        mDialog.setContent(tips);
        mDialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
            @Override
            public void onDialogResult(String data) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
