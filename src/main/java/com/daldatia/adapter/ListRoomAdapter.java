/*
 * Shows classroom notices with an icon chosen by title, a date, the content and an optional
 * translation panel. A tap on the translate icon either reveals a translation already stored on
 * the notice or asks the Translate helper for one, recording the request by row position;
 * onTranslateResult then stores the text on the notice and redraws the row. The notice's url field
 * holds the translated text, and its read flag decides whether the panel is shown.
 */
package com.daldatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.bean.ListRoomItemBean.NoticeItemBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公告适配器，支持翻译，使用普通textview来显示
 */

public class ListRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslateCallback {

    /**
     * 公告内容集合
     */
    public List<ListRoomItemBean> items = new ArrayList<>();

    public Context context;
    /**
     * Created with the adapter and given this adapter as its callback in the constructor, so
     * results come back to onTranslateResult.
     */
    public Translate translate = new Translate();

    /**
     * The notice each pending translation was requested for, keyed by row position.
     */
    private final Map<Integer, NoticeItemBean> pendingTranslations = new HashMap<>();

    /**
     * The given list's elements are copied into the adapter's own list, so later changes to the
     * caller's list are not seen until setItems is called.
     */
    public ListRoomAdapter(Context context, List<ListRoomItemBean> items) {
        translate.setCallback(this);
        this.context = context;
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NoticeViewHolder vh = (NoticeViewHolder) holder;
        // Every item must be a NoticeItemBean; any other object here throws ClassCastException.
        final ListRoomItemBean.NoticeItemBean item = (NoticeItemBean) items.get(position);
        if ("LiveNoticeBoard".equals(item.getTitle())) {
            vh.noticeIcon.setImageResource(R.mipmap.icon_notice_board);
        } else if ("LiveNoticeInform".equals(item.getTitle())) {
            vh.noticeIcon.setImageResource(R.mipmap.icon_notice_live);
        }
        vh.timeText.setText(item.getDate());
        vh.contentText.setText(item.getContent());
        // The panel shows only when the notice is marked read and already holds a translation, so
        // a recycled holder never keeps an earlier row's panel.
        if (item.isRead() && !TextUtils.isEmpty(item.getUrl())) {
            vh.translateLayout.setVisibility(View.VISIBLE);
            vh.translateText.setVisibility(View.VISIBLE);
            vh.translateText.setText(item.getUrl());
        } else {
            vh.translateLayout.setVisibility(View.GONE);
            vh.translateText.setVisibility(View.GONE);
        }
        vh.translateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored translation is reused without a new request; position is the value
                // captured at bind time and keys both the redraw and the pending request.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    item.setRead(true);
                    notifyItemChanged(position);
                } else {
                    pendingTranslations.put(position, item);
                    // Emoji tokens made of "[em_", one digit and "]" are removed before
                    // translating: "Hi[em_3] all" becomes "Hi all", while "[em_12]" is left
                    // untouched.
                    translate.translateText(position, item.getContent().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            }
        });
        vh.translateCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the read flag makes the next bind hide the panel too; only the outer
                // layout is hidden here, and no redraw is requested.
                item.setRead(false);
                vh.translateLayout.setVisibility(View.GONE);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_classroom_notice, viewGroup, false);
        return new NoticeViewHolder(view);
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        public ImageView noticeIcon;
        public LinearLayout noticeLayout;
        public TextView contentText;
        public TextView timeText;

        public ImageView translateIcon;

        public TextView translateText;

        public LinearLayout translateLayout;

        public ImageView translateCloseIcon;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            translateLayout = itemView.findViewById(R.id.ys_class_notion_trans);
            translateIcon = itemView.findViewById(R.id.notice_translate);
            contentText = itemView.findViewById(R.id.notice_content);
            noticeLayout = itemView.findViewById(R.id.ys_class_notion);
            translateText = itemView.findViewById(R.id.ys_tv_class_translater_content);
            translateCloseIcon = itemView.findViewById(R.id.ys_tv_class_translater_close);
            noticeIcon = itemView.findViewById(R.id.notice_icon);
            timeText = itemView.findViewById(R.id.tv_notice_time);
        }
    }

    /**
     * 设置公告数据
     *
     * @param items 新的公告
     */
    public void setItems(List<ListRoomItemBean> items) {
        // The same list instance is refilled, so a pending translation whose notice was replaced
        // fails the identity check in onTranslateResult.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 翻译结果回调
     *
     * @param position  公告位置
     * @param resultStr 翻译后的结果
     */
    @Override
    public void onTranslateResult(int position, String resultStr) {
        // Removing the entry lets each request apply at most once. The result is applied only if
        // the same notice object still sits at that position, so results for rows that moved or
        // were replaced are dropped. If the icon was tapped twice for one row, the later result
        // finds no entry and is ignored.
        NoticeItemBean requested = pendingTranslations.remove(position);
        if (requested != null && items.size() > position && items.get(position) == requested) {
            NoticeItemBean noticeItemBean = (NoticeItemBean) items.get(position);
            noticeItemBean.setUrl(resultStr);
            noticeItemBean.setRead(true);
            notifyItemChanged(position);
        }
    }
}
