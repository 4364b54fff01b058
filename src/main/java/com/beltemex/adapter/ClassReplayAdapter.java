/*
 * Renders a class detail list in which position 0 is a header built from a ClassListBean and each
 * later position is one video from a ClassReplayBean. Positions map to videos with an offset of
 * one: position p shows getVideos().get(p - 1), and getItemCount returns the video count plus one,
 * or just 1 when the list is null or empty. For each video the adapter turns a duration text into
 * minutes and seconds and a byte count into megabytes. A tap on the play icon passes the composed
 * title and the video's getTitle to the listener. updateReplayBean swaps in new replay data and
 * rebinds every row.
 */
package com.beltemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.utils.Tools;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.bean.ClassListBean;
import com.beltemex.bean.ClassReplayBean;

import java.util.List;
import java.util.Locale;

public class ClassReplayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ClassListBean classBean;
    public ClassReplayBean replayBean;
    public Context context;
    public OnClassReplayListener listener;
    public ClassReplayAdapter(Context context, ClassListBean classBean, ClassReplayBean replayBean) {
        this.context = context;
        this.classBean = classBean;
        this.replayBean = replayBean;
    }

    /**
     * Type 1 marks the header and type 2 a video row; onCreateViewHolder picks the layout and
     * holder from it, and onBindViewHolder casts using the same position test.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final View view = LayoutInflater.from(context).inflate(R.layout.class_details_header, parent,false);
            return new HeaderViewHolder(view);
        } else {
            final View view = LayoutInflater.from(context).inflate(R.layout.class_details_item, parent,false);
            return new ClassListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            Tools.loadRoundedImage(viewHolder.getImage(), classBean.getUrl(), R.mipmap.image_placeholder, 8);
            viewHolder.getTitle().setText(classBean.getDate());
            String teacherName;
            // The teacher label depends on the user type in the same way as ClassListAdapter:
            // getTime for type 2 and getRoom otherwise.
            teacherName = Config.getUserType(context) == 2 ? classBean.getTime() : classBean.getRoom();
            viewHolder.getTeacher().setText(String.format("%s: %s",context.getResources().getString(R.string.class_list_teacher), teacherName));
            viewHolder.getClassInfo().setText(String.format("%s: %s",context.getResources().getString(R.string.class_list_course), classBean.getTitle()));
            viewHolder.getTime().setText(String.format("%s-%s",classBean.getName(),classBean.getTeacher()));
            // The header uses the list row's view ids but hides the enter button and the state
            // badge.
            viewHolder.getEnterButton().setVisibility(View.GONE);
            viewHolder.getState().setVisibility(View.GONE);
        } else {
            ClassListViewHolder videoViewHolder = (ClassListViewHolder) holder;
            // The minus one skips the header, so position 1 binds the first video.
            final ClassReplayBean.VideoBean videoBean = replayBean.getVideos().get(position - 1);
            // Final so the play-icon handler can capture it; a replay title "T" and a cover "c"
            // give "T_c".
            final String title = String.format("%s_%s",replayBean.getTitle(), videoBean.getCover());

            String time = videoBean.getUrl();
            // When the duration text is null or empty, the time view is not updated.
            if (!TextUtils.isEmpty(time)) {
                // duration text is in the form "<h>时<m>分<s>秒"
                String[] timeStrs = time.split("时");
                // Worked example: "1时5分30秒" splits into "1" and "5分30秒", so hour is 1. That rest
                // splits into "5" and "30秒", so minute is 5 + 60 = 65, and "30" gives second 30.
                // Text without the hour marker leaves all three at 0, and a non-numeric part makes
                // Integer.parseInt throw NumberFormatException.
                int hour = 0;
                int minute = 0;
                int second  = 0;
                if (timeStrs.length > 1) {
                    hour = Integer.parseInt(timeStrs[0]);
                    String[] minuteStrs = timeStrs[1].split("分");
                    if (minuteStrs.length > 1) {
                        minute = Integer.parseInt(minuteStrs[0]) + hour * 60;
                        String[] secondStrs = minuteStrs[1].split("秒");

                        if (secondStrs.length > 0) {
                            second = Integer.parseInt(secondStrs[0]);
                        }
                    }
                }

                // Hours are already folded into minutes, so the earlier example is shown as
                // 65'30''.
                time = minute + "'" + second + "''";
                videoViewHolder.getTime().setText(String.format("%s: %s",context.getString(R.string.class_details_duration), time));
            }

            videoViewHolder.getTitle().setText(title);
            // getDuration is divided by 1024 twice, so 5242880 becomes "5.00"; Locale.CHINA keeps
            // the decimal separator a dot.
            String size = String.format(Locale.CHINA, "%.2f",videoBean.getDuration() / 1024.0 / 1024);
            videoViewHolder.getSize().setText(String.format("%s: %sM",context.getString(R.string.class_details_size), size));

            videoViewHolder.getPlayIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The second argument is the video's getTitle, which the listener receives
                        // as its suffix parameter.
                        listener.onReplayClick(title, videoBean.getTitle());
                    }
                }
            });

            // Because of the header offset, the last video sits at a position equal to the video
            // count and gets the drawable background. Every other row is set to white explicitly,
            // since holders are recycled.
            if(position == replayBean.getVideos().size()){
                videoViewHolder.getReplayBg().setBackgroundResource(R.drawable.list_item_tv_bg);
            }else {
                videoViewHolder.getReplayBg().setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public int getItemCount() {
        List<ClassReplayBean.VideoBean> details = replayBean.getVideos();
         if (details == null || details.size() == 0) {
             return 1;
         } else {
             return details.size() + 1;
         }
    }

    class ClassListViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout replayBg;
        public ImageView playIcon;
        public TextView title;
        public TextView time;
        public TextView size;
        public ClassListViewHolder(@NonNull View itemView) {
            super(itemView);
            replayBg = itemView.findViewById(R.id.ys_details_replay_bg);
            playIcon = itemView.findViewById(R.id.ys_repaly_play);
            title = itemView.findViewById(R.id.ys_repaly_title);
            time =itemView.findViewById(R.id.ys_repaly_time);
            size = itemView.findViewById(R.id.ys_repaly_size);
        }
        private ImageView getPlayIcon() {
            return playIcon;
        }
        private FrameLayout getReplayBg() {
            return replayBg;
        }
        private TextView getTime() {
            return time;
        }
        private TextView getTitle() {
            return title;
        }
        private TextView getSize() {
            return size;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView teacher;
        public TextView classInfo;
        public TextView enterButton;
        public TextView time;
        public TextView stateText;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.class_item_img);
            title = itemView.findViewById(R.id.class_item_title);
            teacher =itemView.findViewById(R.id.class_item_teacher);
            classInfo = itemView.findViewById(R.id.class_item_class);
            enterButton = itemView.findViewById(R.id.class_item_enter);
            time = itemView.findViewById(R.id.class_item_time);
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
            return time;
        }
        private TextView getEnterButton() {
            return enterButton;
        }
        private TextView getState() {
            return stateText;
        }
    }

    /**
     * Only the replay data is replaced; the header's classBean stays the same, and
     * notifyDataSetChanged rebinds every row, header included.
     */
    public void updateReplayBean(ClassReplayBean replayBean){
        this.replayBean = replayBean;
        notifyDataSetChanged();
    }

    public interface OnClassReplayListener {
        void onReplayClick(String title, String suffix);
    }

    public void setListener(OnClassReplayListener listener) {
        this.listener = listener;
    }
}
