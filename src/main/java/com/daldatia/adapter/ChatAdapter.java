/*
 * Shows a single-choice list of chats in a RecyclerView. Tapping a row clears the first selected
 * bean, marks the tapped bean as selected, passes its id and name to the OnItemClickListener and
 * rebinds every row. Row 0 always gets a highlight colour, and other rows get back the background
 * their layout had when the holder was created. The selected marker of each row follows its bean's
 * selected flag.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.ChatBean;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ChatBean> chats;
    public OnItemClickListener listener;

    public ChatAdapter(Context context, List<ChatBean> chats) {
        this.context = context;
        this.chats = chats;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null; it is used by reference, so changes
        // made by the caller show up on the next redraw.
        return chats.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ChatViewHolder holderChat = (ChatViewHolder) holder;
        final ChatBean chat = chats.get(position);
        // The background is set here for row 0 and restored for other rows. The selected state is
        // reset just below from the bean.
        if (position == 0) {
            holderChat.getContainer().setBackgroundColor(context.getResources().getColor(R.color.vote_result_bg_color));
            holderChat.getSelectedView().setSelected(true);
        } else {
            // A recycled holder may have shown row 0's colour, so the background saved at creation
            // time is put back.
            holderChat.getContainer().setBackgroundDrawable(holderChat.defaultBackground);
        }
        holderChat.getNameView().setText(chat.getName());
        // The bean's flag decides the final marker state, overriding the selection set for row 0
        // above.
        if (chat.isSelected()) {
            holderChat.getSelectedView().setSelected(true);
        } else {
            holderChat.getSelectedView().setSelected(false);
        }

        holderChat.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, and the selection stays as it was.
                if (listener != null) {
                    // The loop stops at the first selected bean; since this handler keeps at most
                    // one bean selected, clearing that one and marking the tapped one leaves
                    // exactly one selected.
                    for (ChatBean chatBean : chats) {
                        if (chatBean.isSelected()) {
                            chatBean.setSelected(false);
                            break;
                        }
                    }
                    chat.setSelected(true);
                    listener.setSelected(chat.getId(), chat.getName());
                    // A full redraw is used because both the row that was deselected and the
                    // tapped row need their markers rebound.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params.
        return new ChatViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_list, parent, false));
    }
    class ChatViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;
        private TextView nameView;
        private ImageView selectedView;
        private Drawable defaultBackground;

        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.fl_chat_item);
            // Captured once per holder, before any binding changes it, so rebinding can restore
            // it.
            defaultBackground = container.getBackground();
            nameView = (TextView) itemView.findViewById(R.id.tv_chat_name);
            selectedView = (ImageView) itemView.findViewById(R.id.im_chat_selected);
        }

        public FrameLayout getContainer() {
            return container;
        }

        public ImageView getSelectedView() {
            return selectedView;
        }

        public TextView getNameView() {
            return nameView;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the id and name of the chat that was just tapped, after the selection flags have
     * been updated.
     */
    public interface OnItemClickListener {
        void setSelected(String id, String name);
    }
}
