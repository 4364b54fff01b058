/*
 * Binds a list of class records into RecyclerView rows that each show an image, three text labels,
 * a status badge and an enter button. The adapter keeps its own list of records, which the
 * constructor fills and updateItems replaces before asking for a full rebind. onBindViewHolder
 * derives a state number for each row from the record and the user type, picks the badge style and
 * button text from it, and wires both the row and the button to the listener given to setListener.
 * Clicks do nothing until a listener is set.
 */
package com.beltemex.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabetra.utils.Tools;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.bean.ClassListBean;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter owns this list: the constructor and updateItems copy the caller's entries into
     * it instead of keeping the caller's list, so later edits to that list show only after
     * updateItems.
     */
    public List<ClassListBean> items = new ArrayList<>();
    public Context context;
    /**
     * Both click handlers check this for null, so taps are ignored until setListener is called.
     */
    public OnClassListListener listener;

    public ClassListAdapter(Context context, List<ClassListBean> items) {
        this.context = context;
        this.items.clear();
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row take layout params from the
        // RecyclerView while the RecyclerView does the attaching itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.class_list_item, viewGroup,false);
        return new ClassListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns ClassListViewHolder.
        final ClassListViewHolder videoViewHolder = (ClassListViewHolder) viewHolder;
        final ClassListBean classListBean = items.get(position);

        Tools.loadRoundedImage(videoViewHolder.getImage(),classListBean.getUrl(), R.mipmap.image_placeholder, 8);
        videoViewHolder.getTitle().setText(classListBean.getDate());
        String teacherName;
        // Declared final so the enter-button click handler created below can capture it.
        final int finalState;
        // For user type 2 the teacher label comes from getTime and the state from getClassStatus,
        // remapped: 0 becomes 2 (finished), 2 becomes 0 (not started), and any other value becomes
        // 1 (in class). Other user types use getRoom and getStatus unchanged.
        if (Config.getUserType(context) == 2) {
            teacherName = classListBean.getTime();
            int status = classListBean.getClassStatus();
            // status values are mapped differently for this user type
            if (status == 0) {
                status = 2;
            } else if (status == 2) {
                status = 0;

            } else {
                status = 1;
            }
            finalState = status;
        } else {
            teacherName = classListBean.getRoom();
            finalState = classListBean.getStatus();
        }
        // Each label is a localized prefix, a colon and the value, so prefix "Teacher" and value
        // "A" give "Teacher: A".
        videoViewHolder.getTeacher().setText(String.format("%s: %s",context.getResources().getString(R.string.class_list_teacher), teacherName));
        videoViewHolder.getClassInfo().setText(String.format("%s: %s",context.getResources().getString(R.string.class_list_course), classListBean.getTitle()));
        videoViewHolder.getTime().setText(String.format("%s-%s",classListBean.getName(),classListBean.getTeacher()));
        // Cases 0 to 2 set the enter button back to VISIBLE because a recycled holder may still be
        // GONE from an earlier row that hit the default case.
        switch (finalState) {
            case 0:
                videoViewHolder.getState().setBackgroundResource(R.drawable.list_item_bg_not_start);
                videoViewHolder.getState().setText(context.getResources().getString(R.string.class_not_start));
                videoViewHolder.getEnterButton().setVisibility(View.VISIBLE);
                videoViewHolder.getEnterButton().setText(context.getResources().getString(R.string.class_enter));
                break;
            case 1:
                videoViewHolder.getState().setBackgroundResource(R.drawable.list_item_bg_classing);
                videoViewHolder.getState().setText(context.getResources().getString(R.string.class_classing));
                videoViewHolder.getEnterButton().setVisibility(View.VISIBLE);
                videoViewHolder.getEnterButton().setText(context.getResources().getString(R.string.class_enter));
                break;
            case 2:
            case 3:
                videoViewHolder.getState().setBackgroundResource(R.drawable.list_item_bg_finished);
                videoViewHolder.getState().setText(context.getResources().getString(R.string.class_finished));
                videoViewHolder.getEnterButton().setVisibility(View.VISIBLE);
                videoViewHolder.getEnterButton().setText(context.getResources().getString(R.string.replay));
                break;
            default:
                videoViewHolder.getState().setBackgroundResource(R.drawable.list_item_bg_finished);
                videoViewHolder.getState().setText(context.getResources().getString(R.string.class_finished));
                videoViewHolder.getEnterButton().setVisibility(View.GONE);
                break;
        }
        // Handlers are reassigned on every bind, so a recycled row never keeps the previous
        // record's handlers; position is the value captured at bind time.
        videoViewHolder.getRootLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        videoViewHolder.getEnterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // For states 2 and 3 the button reads "replay" and acts like a tap on the row;
                    // for other states onEnterClick receives the button view itself and the
                    // record.
                    if (finalState == 2 || finalState == 3) {
                        listener.onItemClick(position);
                    } else {
                        listener.onEnterClick(videoViewHolder.getEnterButton(), position, classListBean);
                    }
                }
            }
        });
    }

    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    class ClassListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView image;
        public TextView title;
        public TextView teacher;
        public TextView classInfo;
        public TextView enterButton;
        public TextView timeText;
        public TextView stateText;
        public ClassListViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.class_item_root);
            image = itemView.findViewById(R.id.class_item_img);
            title = itemView.findViewById(R.id.class_item_title);
            teacher =itemView.findViewById(R.id.class_item_teacher);
            classInfo = itemView.findViewById(R.id.class_item_class);
            enterButton = itemView.findViewById(R.id.class_item_enter);
            timeText = itemView.findViewById(R.id.class_item_time);
            stateText = itemView.findViewById(R.id.class_item_state);
        }
        private ImageView getImage() {
            return image;
        }
        private TextView getTitle() {
            return title;
        }
        private TextView getTeacher() {
            return teacher;
        }
        private TextView getClassInfo() {
            return classInfo;
        }
        private TextView getTime() {
            return timeText;
        }
        private TextView getState() {
            return stateText;
        }
        private TextView getEnterButton() {
            return enterButton;
        }
        private RelativeLayout getRootLayout() {
            return rootLayout;
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, with no per-item change animations.
     */
    public void updateItems(List<ClassListBean> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * onItemClick gets only the position, while onEnterClick also gets the button view and the
     * record bound to it.
     */
    public interface OnClassListListener{
        void onItemClick(int position);
        void onEnterClick(TextView view, int position, ClassListBean classListBean);
    }

    public void setListener(OnClassListListener listener) {
        this.listener = listener;
    }
}
