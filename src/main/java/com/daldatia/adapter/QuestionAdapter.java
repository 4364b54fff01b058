/*
 * Feeds a RecyclerView with a mixed list of QuestionBean entries, drawing replies, questions and
 * all other entries (treated as tips) with three row layouts. getItemViewType turns each entry's
 * runtime subtype into a code, onCreateViewHolder uses that code to pick the layout and holder,
 * and onBindViewHolder branches on the holder class to fill the row. Tapping a row's translate
 * icon passes the entry's text, without emoji tags, and its position to a Translate instance that
 * has this adapter as its callback. onTranslateResult stores the returned text on the entry and
 * rebinds the row, which shows the translation panel and sizes it with adjustHeight.
 */
package com.daldatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.QuestionBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslateCallback {

    public Context context;
    /**
     * The adapter's own list. The constructor and setItems copy entries into it, so later edits to
     * the caller's list are not seen until setItems is called again.
     */
    public List<QuestionBean> items = new ArrayList<>();

    public Translate translate;

    public QuestionAdapter(Context context, List<QuestionBean> data){
        this.context = context;
        items.clear();
        this.items.addAll(data);
        // One Translate per adapter; registering this adapter as its callback routes each result
        // to onTranslateResult, along with the position it was requested for.
        translate = new Translate();
        translate.setCallback(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Replies get 3 and questions 2. Every other entry gets 1, and onBindViewHolder casts such
        // entries to TipsItem, so the list must hold no other subtype.
        if (items.get(position) instanceof QuestionBean.ReplyItem) {
            return 3;
        } else if (items.get(position) instanceof QuestionBean.QuestionItem){
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof TipsViewHolder) {
            TipsViewHolder tipsViewHolder = (TipsViewHolder)holder;
            final QuestionBean.TipsItem item = (QuestionBean.TipsItem)items.get(position);

            tipsViewHolder.time.setText(item.getTip());

            // The entry's content is wrapped in double quotes between two string resources, so
            // content abc yields the question_you text, then "abc", then the question_this text.
            String content = String.format("%s\"%s\"%s", context.getString(R.string.question_you), item.getContent(), context.getString(R.string.question_this));
            tipsViewHolder.content.setText(content);


        } else if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder questionViewHolder = (QuestionViewHolder)holder;
            final QuestionBean.QuestionItem item = (QuestionBean.QuestionItem)items.get(position);

            String c = String.format("%s · %s", item.getAuthor(), item.getCreateTime());
            questionViewHolder.persionTime.setText(c);
            questionViewHolder.content.setText(item.getContent());

            if (item.isSolved()){
                questionViewHolder.status.setText(context.getString(R.string.pass));
                questionViewHolder.status.setBackgroundResource(R.drawable.question_blue_db);
            } else {
                questionViewHolder.status.setText(context.getString(R.string.To_audit));
                questionViewHolder.status.setBackgroundResource(R.drawable.question_yellow_db);
            }

            // A non-empty remark holds a finished translation, so the panel is shown and fitted to
            // the text. Otherwise the panel is hidden, so a recycled row does not show another
            // entry's translation.
            if (!TextUtils.isEmpty(item.getRemark())) {
                questionViewHolder.translateLayout.setVisibility(View.VISIBLE);
                questionViewHolder.translateContent.setText(item.getRemark());
                adjustHeight(questionViewHolder.translateContent);
            } else {
                questionViewHolder.translateLayout.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind and captures this entry and the bind-time
            // position; no request is sent once a remark exists. The pattern strips only tags with
            // a single digit, so [em_3] is removed but [em_12] is sent as is.
            questionViewHolder.translateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.getRemark())){
                        return;
                    }
                    // strip emoji tags such as [em_1] before translating
                    translate.translateText(position, item.getContent().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            });


        } else {
            ReplyViewHolder replyViewHolder = (ReplyViewHolder)holder;
            final QuestionBean.ReplyItem item = (QuestionBean.ReplyItem)items.get(position);

            String rep = String.format("%s · %s", item.getReplierName(), item.getReplyDate());
            replyViewHolder.replyTime.setText(rep);
            replyViewHolder.replyContent.setText(item.getReplyContent());

            String question = String.format("%s:%s", context.getString(R.string.question), item.getContent());
            replyViewHolder.reply1.setText(question);

            // Replies keep their translation in note instead of remark; the show, hide and resize
            // rules match the question branch.
            if (!TextUtils.isEmpty(item.getNote())) {
                replyViewHolder.translateLayout.setVisibility(View.VISIBLE);
                replyViewHolder.translateContent.setText(item.getNote());
                adjustHeight(replyViewHolder.translateContent);
            } else {
                replyViewHolder.translateLayout.setVisibility(View.GONE);
            }

            // Only the reply text is sent for translation, and the question text in reply1 is not.
            // Taps are ignored once a note exists.
            replyViewHolder.translateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.getNote())){
                        return;
                    }
                    // strip emoji tags such as [em_1] before translating
                    translate.translateText(position, item.getReplyContent().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Codes must match getItemViewType: 1 is a tip, 2 a question, and any other value a reply.
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        if (viewType == 1) {
            View root = inflater.inflate(R.layout.item_question_tip, parent, false);
            viewHolder = new TipsViewHolder(root);
        } else if (viewType == 2) {
            View root = inflater.inflate(R.layout.item_question_1, parent, false);
            viewHolder = new QuestionViewHolder(root);
        } else {
            View root = inflater.inflate(R.layout.item_question_reply, parent, false);
            viewHolder = new ReplyViewHolder(root);
        }

        return viewHolder;
    }

    /**
     * Replaces all entries and redraws every row. A translation still pending is delivered by
     * position, so it lands on whatever entry now sits at that index, if that entry is a question
     * or reply.
     */
    public void setItems(List<QuestionBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onTranslateResult(int position, String output) {
        // The size check drops results for positions past the end, such as 5 after the list shrank
        // to 3 entries. Tips are ignored. For the other two types, storing the text and rebinding
        // shows the panel and makes later taps on that row do nothing.
        if (items.size() > position){
            if (items.get(position) instanceof QuestionBean.QuestionItem){
                ((QuestionBean.QuestionItem)items.get(position)).setRemark(output);
                notifyItemChanged(position);
            } else if (items.get(position) instanceof QuestionBean.ReplyItem){
                ((QuestionBean.ReplyItem)items.get(position)).setNote(output);
                notifyItemChanged(position);
            }
        }
    }

    // resizes the text view so that all of its lines fit
    public final void adjustHeight(final TextView textView){
        // Posting defers the measurement until the view has been laid out, because getLineCount
        // returns 0 before a text layout exists.
        textView.post(new Runnable() {
            @Override
            public void run() {
                int line = textView.getLineCount();
                int paddingTop = textView.getPaddingTop();
                int paddingBottom = textView.getPaddingBottom();
                Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
                // Line height is the font extent from top (negative) to descent, rounded up, plus
                // 2 pixels. For example, top -20.3 and descent 5.1 give ceil(25.4) + 2 = 28, so 3
                // lines with 8 pixels of padding on each side make 16 + 84 = 100.
                int textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
                int totalHeight = paddingBottom + paddingTop + (textHeight * line);

                // The text view's parent must be a FrameLayout, or this cast throws
                // ClassCastException.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)textView.getLayoutParams();
                params.height = totalHeight;
                textView.setLayoutParams(params);
            }
        });
    }

    class TipsViewHolder extends RecyclerView.ViewHolder{

        public TextView time;
        public TextView content;

        public TipsViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_question_time);
            content = itemView.findViewById(R.id.tv_question_content);
        }
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder{

        public TextView persionTime;
        public TextView content;
        public TextView status;
        public FrameLayout translateLayout;
        public TextView translateContent;
        public ImageView translateIcon;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            persionTime = itemView.findViewById(R.id.tv_question_name_time);
            content = itemView.findViewById(R.id.tv_question_1_content);
            translateIcon = itemView.findViewById(R.id.ys_qus_trans);
            translateLayout = itemView.findViewById(R.id.ys_ques_trans);
            translateContent = itemView.findViewById(R.id.ys_tv_ques_translater_content);

            status = itemView.findViewById(R.id.tv_statu);
        }
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder{

        public TextView replyTime;
        public TextView replyContent;
        public TextView reply1;
        public FrameLayout translateLayout;
        public TextView translateContent;
        public ImageView translateIcon;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            replyTime = itemView.findViewById(R.id.tv_question_reply_time);
            replyContent = itemView.findViewById(R.id.tv_question_reply_content);
            reply1 = itemView.findViewById(R.id.tv_question_reply_1);
            translateIcon = itemView.findViewById(R.id.ys_qus_trans);
            translateLayout = itemView.findViewById(R.id.ys_ques_trans);
            translateContent = itemView.findViewById(R.id.ys_tv_ques_translater_content);
        }

    }
}
