/*
 * Lists the users of a room, with each row showing a device icon, nickname, gift count and
 * publish, chat and kick controls. Each bind reads the user's properties map together with
 * RoomSession and RoomInfo state to decide which controls are active. The click listeners send
 * property changes or an eviction through the RoomInterface singleton instead of editing the row.
 * The list changes only through setUsers, which does not notify, so the caller must refresh the
 * view. propertyMap is scratch space shared by all rows for combined property updates.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.quabetra.manage.BaseDialog;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * Filled only by setUsers, which copies the given users into it.
     */
    public ArrayList<RoomUser> users = new ArrayList<>();

    /**
     * Reused and cleared before each combined publish request, so its contents hold only for one
     * click.
     */
    public HashMap<String, Object> propertyMap = new HashMap<>();

    public RosterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (users != null) {
            return users.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates FileViewHolder, so this cast always holds.
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        final RoomUser roomUser = users.get(position);
        // Nothing is bound or wired for a null user or for one whose properties map is null.
        if (roomUser != null && roomUser.properties != null) {
            setDeviceIcon(roomUser, fileViewHolder.typeIcon);
            fileViewHolder.name.setText(roomUser.nickName);

            // Read once per bind and captured by the chat listener below. The chat icon's alpha is
            // reset to full because the disabled branch dims it to 0.3 on a holder that may be
            // reused.
            final boolean disableChat = Tools.toBoolean(roomUser.properties.get("disablechat"));
            fileViewHolder.chatIcon.setAlpha(1f);
            if (disableChat) {
                fileViewHolder.chatIcon.setImageResource(R.mipmap.icon_no_speak);
            } else {
                fileViewHolder.chatIcon.setImageResource(R.mipmap.icon_speak);
            }

            // Controls are live only when the listed user's role is not 1 and the local room role
            // is not 4. Otherwise all three icons are dimmed to 0.3, disabled along with their
            // click areas, and the gift count is hidden.
            if (roomUser.role != 1 && RoomInfo.getInstance().getRoomRole() != 4) {
                // A reused holder may come from such a row, so its controls are turned back on.
                fileViewHolder.kickIcon.setAlpha(1f);
                fileViewHolder.publishIcon.setEnabled(true);
                fileViewHolder.chatIcon.setEnabled(true);
                fileViewHolder.kickIcon.setEnabled(true);
                fileViewHolder.kickLayout.setEnabled(true);
                fileViewHolder.chatLayout.setEnabled(true);
                fileViewHolder.publishLayout.setEnabled(true);
                fileViewHolder.giftCount.setVisibility(View.VISIBLE);
                // Before class begins, the publish icon is dimmed but its area stays enabled, and
                // the click handler returns early. After class begins, any positive publishstate
                // shows the publishing icon.
                if (RoomSession.classBegun) {
                    fileViewHolder.publishIcon.setAlpha(1f);
                    if (roomUser.publishstate > 0) {
                        fileViewHolder.publishIcon.setImageResource(R.mipmap.icon_publish);
                    } else {
                        fileViewHolder.publishIcon.setImageResource(R.mipmap.icon_unpublish);
                    }
                } else {
                    fileViewHolder.publishIcon.setAlpha(0.3f);
                }
                // A missing giftnumber counts as 0. Above 99 the text is capped, so 150 shows x
                // 99+ and 7 shows x 7.
                int giftCount = 0;
                if (roomUser.properties.containsKey("giftnumber")) {
                    giftCount = Tools.toInt(roomUser.properties.get("giftnumber"));
                }
                String displayCount;
                if (giftCount > 99) {
                    displayCount = "x 99+";
                } else {
                    displayCount = "x " + giftCount;
                }
                fileViewHolder.giftCount.setText(displayCount);
            } else {
                fileViewHolder.publishIcon.setAlpha(0.3f);
                fileViewHolder.chatIcon.setAlpha(0.3f);
                fileViewHolder.kickIcon.setAlpha(0.3f);

                fileViewHolder.publishIcon.setEnabled(false);
                fileViewHolder.chatIcon.setEnabled(false);
                fileViewHolder.kickIcon.setEnabled(false);

                fileViewHolder.kickLayout.setEnabled(false);
                fileViewHolder.chatLayout.setEnabled(false);
                fileViewHolder.publishLayout.setEnabled(false);
                fileViewHolder.giftCount.setVisibility(View.GONE);
            }

            // Publish toggle: it is ignored before class begins. A user with publishstate 0 is
            // refused with a toast once the number of camera users reaches the room's video limit,
            // for example 6 cameras against a limit of 6. A user already at PUBLISH_STATE is set
            // back to PUBLISH_STATE_NONE for everyone, and any other state is raised to
            // PUBLISH_STATE.
            fileViewHolder.publishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!RoomSession.classBegun) {
                        return;
                    }
                    if (roomUser.publishstate == 0 && RoomSession.cameraUsers.size() >= RoomInfo.getInstance().getMaxVideo()) {
                        ToastUtils.showToast(context, R.string.publish_tip);
                        return;
                    }

                    if (roomUser.publishstate == RoomUser.PUBLISH_STATE) {
                        RoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "publishstate", RoomUser.PUBLISH_STATE_NONE);
                    } else {
                        String from = "";
                        // In a big room the change is addressed to the user's own peer id;
                        // otherwise it goes to all.
                        if (RoomSession.bigRoom) {
                            from = roomUser.peerId;
                        } else {
                            from = MsgType.__all.name();
                        }
                        // With all audio muted, the publish state and a mic object holding mute 1
                        // and the user's current afail are sent together in one call.
                        if (RoomSession.allNoAudio) {
                            propertyMap.clear();
                            JSONObject mic = new JSONObject();
                            try {
                                mic.put("mute", 1);
                                mic.put("afail", roomUser.mic.afail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            propertyMap.put("publishstate", RoomUser.PUBLISH_STATE);
                            propertyMap.put("mic", mic);
                            RoomInterface.getInstance().changeUserProperty(roomUser.peerId, from, propertyMap);
                        } else {
                            RoomInterface.getInstance().changeUserProperty(roomUser.peerId, from, "publishstate", RoomUser.PUBLISH_STATE);
                        }
                    }
                }
            });

            // Sends the opposite of the disablechat value read at bind time, addressed to all. The
            // icon changes only when the row is bound again.
            fileViewHolder.chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (disableChat) {
                        RoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "disablechat", false);
                    } else {
                        RoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "disablechat", true);
                    }
                }
            });

            // Opens a confirmation dialog that touching outside does not dismiss. Its listener
            // evicts the user with code 1 for any result string it receives.
            fileViewHolder.kickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CHNoticeDialog dialog = new CHNoticeDialog(context);
                    dialog.setContent(context.getString(R.string.notice));
                    dialog.setTitle(context.getString(R.string.notice_kick));
                    dialog.setCancelOnTouchOutside(false);
                    dialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
                        @Override
                        public void onDialogResult(String result) {
                            RoomInterface.getInstance().evictUser(roomUser.peerId, 1);
                        }
                    });
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.item_roster, parent, false);
        return new FileViewHolder(root);
    }

    /**
     * Copies the users without notifying, so the caller must call a notify method afterwards. A
     * null argument throws from addAll.
     */
    public void setUsers(ArrayList<RoomUser> users) {
        this.users.clear();
        this.users.addAll(users);
    }

    /**
     * Caches the row's views once per holder, so binding does not repeat findViewById.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;
        public TextView name;
        public ImageView chatIcon;
        public ImageView publishIcon;
        public ImageView kickIcon;
        public FrameLayout kickLayout;
        public FrameLayout chatLayout;
        public FrameLayout publishLayout;
        public TextView giftCount;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            giftCount = itemView.findViewById(R.id.tv_gift);
            name = itemView.findViewById(R.id.tv_name);
            typeIcon = itemView.findViewById(R.id.iv_type);
            publishIcon = itemView.findViewById(R.id.iv_publish);
            chatIcon = itemView.findViewById(R.id.iv_chat);
            kickIcon = itemView.findViewById(R.id.iv_kick);
            kickLayout = itemView.findViewById(R.id.fl_kick);
            chatLayout = itemView.findViewById(R.id.fl_chat);
            publishLayout = itemView.findViewById(R.id.fl_publish);
        }
    }

    /**
     * Picks an icon from the devicetype property and falls back to the unknown icon when the user,
     * the map or the key is missing or the name is not listed. The value is cast to String, so it
     * must be a non-null String; a null would fail in the switch.
     */
    public final void setDeviceIcon(final RoomUser item, ImageView icon) {
        if (item != null && item.properties != null && item.properties.containsKey("devicetype")) {
            String type = (String) item.properties.get("devicetype");
            switch (type) {
                case "AndroidPad":
                    icon.setImageResource(R.mipmap.icon_androidphone);
                    break;
                case "iPad":
                    icon.setImageResource(R.mipmap.icon_ipad);
                    break;
                case "AndroidPhone":
                    icon.setImageResource(R.mipmap.icon_android_pad);
                    break;
                case "iPhone":
                    icon.setImageResource(R.mipmap.icon_iphone);
                    break;
                case "WindowClient":
                    icon.setImageResource(R.mipmap.icon_windowclient);
                    break;
                case "WindowPC":
                    icon.setImageResource(R.mipmap.icon_windowpc);
                    break;
                case "MacClient":
                    icon.setImageResource(R.mipmap.icon_macclient);
                    break;
                case "MacPC":
                    icon.setImageResource(R.mipmap.icon_macpc);
                    break;
                default:
                    icon.setImageResource(R.mipmap.icon_device_nuknow);
                    break;
            }
        } else {
            icon.setImageResource(R.mipmap.icon_device_nuknow);
        }
    }
}
