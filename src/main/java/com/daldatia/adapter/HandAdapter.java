/*
 * Lists HandRoomUser entries and lets a tap on a row's stage icon put that user on stage. Each
 * bound row is coloured by whether RoomSession.publishedUsers holds the user's peer id, and a tap
 * sets the user's publishstate property to 1 for all peers through RoomInterface. A tap is refused
 * with a toast once the published count reaches RoomInfo's max video, and when
 * RoomSession.allNoAudio is set the same update also sends a mic property that mutes the user.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.bean.HandRoomUser;
import com.daldatia.manage.RoomSession;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class HandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<HandRoomUser> handUsers;
    public Context context;

    public HandAdapter(Context context, ArrayList<HandRoomUser> handUsers) {
        this.context = context;
        this.handUsers = handUsers;
    }

    @Override
    public int getItemCount() {
        if (handUsers != null) {
            return handUsers.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hand_num_pop, viewGroup, false);
        return new HandViewHolder(view);
    }

    /**
     * Replacing the list redraws every row at once; the reference is kept, not copied.
     */
    public void setHandUsers(ArrayList<HandRoomUser> handUsers) {
        this.handUsers = handUsers;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder v, int i) {
        HandViewHolder holder = (HandViewHolder) v;
        HandRoomUser handUser = handUsers.get(i);
        if (handUser == null) {
            return;
        }
        holder.nameText.setText(handUser.getNickName());
        // Published users get the stage icon resource and ch_color3 text; others get ch_color4
        // text and a ch_color4 tint on whatever icon the holder already shows.
        if (RoomSession.publishedUsers.containsKey(handUser.getPeerId())) {
            holder.stageIcon.setImageResource(R.mipmap.icon_stage_but);
            holder.nameText.setTextColor(SkinCompatResources.getColor(context, R.color.ch_color3));
        }else{
            int resource = SkinCompatResources.getColor(context, R.color.ch_color4);
            ViewUtils.tintImageWithColor(holder.stageIcon, resource);
            holder.nameText.setTextColor(SkinCompatResources.getColor(context, R.color.ch_color4));
        }
        holder.stageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before the published test, so when the count is at or above
                // the max, even a tap on a user who is already published only shows publish_tip.
                if (RoomSession.publishedUsers.size() >= RoomInfo.getInstance().getMaxVideo()) {
                    ToastUtils.showToast(context, R.string.publish_tip);
                    return;
                }
                if (!RoomSession.publishedUsers.containsKey(handUser.getPeerId())) {
                    if (RoomSession.allNoAudio) {
                        // The full RoomUser is needed for its mic afail value; if the peer is not
                        // found, nothing is sent and the list is not redrawn.
                        RoomUser user = RoomInterface.getInstance().getUser(handUser.getPeerId());
                        if (user == null) {
                            return;
                        }
                        // Both properties go in one map, so the user gets publishstate 1 and a mic
                        // object of mute 1 plus the existing afail in a single change.
                        HashMap<String, Object> map = new HashMap<>();
                        JSONObject extend = new JSONObject();
                        try {
                            extend.put("mute", 1);
                            extend.put("afail", user.mic.afail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        map.put("publishstate", 1);
                        map.put("mic", extend);
                        RoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), map);
                    } else {
                        RoomInterface.getInstance().changeUserProperty(handUser.getPeerId(), MsgType.__all.name(), "publishstate", 1);
                    }

                }
                // Rebinding reads RoomSession.publishedUsers, so a row's look changes only once
                // that map holds the new state.
                notifyDataSetChanged();
            }
        });
    }

    class HandViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public ImageView stageIcon;

        public HandViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_hand_name);
            stageIcon = itemView.findViewById(R.id.iv_hand_stage);
        }
    }
}
