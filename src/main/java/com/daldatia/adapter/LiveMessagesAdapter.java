/*
 * Turns a list of MessageBean chat items into list rows of six kinds: tips, others' text, own
 * text, gifts, others' images and own images. getItemViewType picks a row kind from the item's
 * subclass, and getView inflates the matching layout, wraps it in a holder and fills it. Text
 * bodies go through buildEmojiText, which swaps emoji tags for image spans. A translate click
 * stores the item in pendingTranslations under a counter tag and calls Translate;
 * onTranslateResult looks the tag up, marks the item translated and redraws. Images load through
 * Glide with a tap-to-retry path on failure.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daldatia.R;
import com.quabetra.utils.Tools;
import com.daldatia.bean.MessageBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TranslateCallback so the Translate instance it owns can hand results back to
 * onTranslateResult.
 */
public class LiveMessagesAdapter extends BaseAdapter implements TranslateCallback{

    /**
     * The adapter's own list. The constructor and setMessages copy the caller's items into it, so
     * later changes to the caller's list show only after setMessages is called again.
     */
    public List<MessageBean> messages = new ArrayList<>();
    public Context context;
    /**
     * One translator per adapter; the constructor registers this adapter as its callback before
     * any request can be sent.
     */
    public Translate translator = new Translate();
    public OnChatListImageClickListener imageClickListener;
    public OnChatUserClickListener userClickListener;
    /**
     * When true, titles use a plain space separator, the translate icon is shown, some image
     * titles get resource colors, and user-name clicks are not wired.
     */
    public boolean compactMode;
    /**
     * Maps each request tag to the item it was sent for. An entry is removed when its result
     * arrives, so each tag applies at most once.
     */
    private final Map<Integer, MessageBean> pendingTranslations = new HashMap<>();
    /**
     * Starts at 0 and grows by one per translation request, so tags within one adapter are
     * distinct until the int wraps.
     */
    private int nextTranslateTag;

    /**
     * The callback is set first so no result can reach a translator without a receiver.
     */
    public LiveMessagesAdapter(Context context,List<MessageBean> messages,boolean compactMode) {
        translator.setCallback(this);
        this.context=context;
        this.messages.clear();
        this.messages.addAll(messages);
        this.compactMode = compactMode;
    }

    public void setOnChatListImageClickListener(OnChatListImageClickListener listener){
        imageClickListener = listener;
    }

    public void setOnChatUserClickListener(OnChatUserClickListener listener){
        userClickListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, which is 0 to 5.
        return 6;
    }

    @Override
    public int getCount() {
        // Guards against a null list even though the field starts as an empty list.
        return messages==null?0:messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end falls back to the tip kind, which getView then returns as an
        // empty tip row.
        if(messages.size()<=position){
            return 0;
        }
        if(messages.get(position) instanceof MessageBean.MessageItemForTips){
            return 0; //提示
        }else if (messages.get(position) instanceof MessageBean.MessageItemForOthers){
            return 1; //对方
        }else if (messages.get(position) instanceof MessageBean.MessageItemForSelf){
            return 2; //自己
        }else if (messages.get(position) instanceof MessageBean.MessageItemForImages){
            return 4;
        }else if (messages.get(position) instanceof MessageBean.MessageItemForImagesSelf){
            // Every item that matches none of the checks above is treated as a gift, and getView
            // casts it to MessageItemForGifts, so only gift items may reach this branch.
            return 5;
        }else return 3; //赠花
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row for the item's kind and builds a new holder, so no row
        // state carries over from a previous call.
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final ViewHolder viewHolder;
        int type = getItemViewType(position);
        if(type==0){
            view = layoutInflater.inflate(R.layout.item_message_for_tip_live,null,false);
            viewHolder = new TipsViewHolder(view);
        }else if(type==1){
            view = layoutInflater.inflate(R.layout.item_message_for_other_live,null,false);
            viewHolder = new OtherViewHolder(view);
        }else if(type==2){
            view = layoutInflater.inflate(R.layout.item_message_for_self_live,null,false);
            viewHolder = new SelfViewHolder(view);
        }else if(type == 4){
            view = layoutInflater.inflate(R.layout.item_message_for_image_live,null,false);
            viewHolder = new ImageViewHolder(view);
        }else if (type == 5){
            view = layoutInflater.inflate(R.layout.item_message_for_image_self_live,null,false);
            viewHolder = new ImageViewSelfHolder(view);
        } else {
            view = layoutInflater.inflate(R.layout.item_message_for_gift_live,null,false);
            viewHolder = new GiftViewHolder(view);
        }

        // Out of range: the blank row inflated above is returned without data.
        if(messages.size() <= position){
            return view;
        }
        if(viewHolder instanceof TipsViewHolder){
            TipsViewHolder tipsViewHolder = (TipsViewHolder) viewHolder;
            MessageBean.MessageItemForTips msg=(MessageBean.MessageItemForTips) messages.get(position);
            if(msg.isTextTip()) {
                // Text tip: for time "10:05" and content "Welcome" the row reads " 10:05 Welcome".
                TipsViewHolder.getTipView(tipsViewHolder).setText(" " + msg.getTime() + " " + msg.getContent());
            }else if(!msg.isLeaving()){
                // Non-text tips are join or leave notices: the name followed by the message_in
                // string, or message_out when the user is leaving.
                TipsViewHolder.getTipView(tipsViewHolder).setText(" "+msg.getTime()+" "+msg.getUserName()+context.getString(R.string.message_in));
            }else{
                TipsViewHolder.getTipView(tipsViewHolder).setText(" "+msg.getTime()+" "+msg.getUserName()+context.getString(R.string.message_out));
            }

        }else if(viewHolder instanceof OtherViewHolder){
            OtherViewHolder otherViewHolder = (OtherViewHolder) viewHolder;
            final MessageBean.MessageItemForOthers item = (MessageBean.MessageItemForOthers) messages.get(position);
            if(item.isPrivate()){
                // The name is HTML-encoded before going into markup, so a name such as "a<b" shows
                // as written instead of being read as a tag, then Html.fromHtml renders it in
                // blue.
                String content = "<font color='#5A8CDC'>"+"\""+TextUtils.htmlEncode(item.getUserName())+"\""+"</font>"+context.getString(R.string.msg_tell_me)+" · "+item.getTime();
                OtherViewHolder.getTitleView(otherViewHolder).setText(Html.fromHtml(content));
            }else{
                // Compact public titles are "name time" and show the translate icon; the normal
                // form is "name · time".
                if(compactMode) {
                    OtherViewHolder.getTranslateIcon(otherViewHolder).setVisibility(View.VISIBLE);
                    OtherViewHolder.getTitleView(otherViewHolder).setText(item.getUserName() + " " + item.getTime());
                }else
                    OtherViewHolder.getTitleView(otherViewHolder).setText(item.getUserName()+" · "+item.getTime());
            }
            // An empty body leaves the content view as the layout set it.
            if(!TextUtils.isEmpty(item.getContent())){
                SpannableStringBuilder content = buildEmojiText(item.getContent());
                OtherViewHolder.getContentView(otherViewHolder).setText(content);
            }
            // A translated item reveals the control area and shows the stored translation under
            // the original.
            if (item.isTranslated()) {
                otherViewHolder.controlLayout.setVisibility(View.VISIBLE);
                otherViewHolder.translatedView.setVisibility(View.VISIBLE);
                otherViewHolder.translatedView.setText(item.getTranslation());
            }
            // Tapping the name reports the sender to userClickListener, but only outside compact
            // mode.
            if(!compactMode){
                OtherViewHolder.getTitleView(otherViewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(userClickListener!=null){
                            userClickListener.onUserClick(item.getUserId(),item.getUserName());
                        }
                    }
                });
            }
            OtherViewHolder.getTranslateIcon(otherViewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item already translated is not sent again; a second tap before the first
                    // result arrives sends another request under a new tag.
                    if (item.isTranslated()) return;  //已翻译则返回
                    // Emoji tags are removed with the same pattern used by buildEmojiText, so only
                    // the words are sent for translation. A new tag tied to this item goes along,
                    // and onTranslateResult receives it.
                    String textContent = item.getContent().replaceAll("(\\[em_)\\d{1}(\\])","");
                    // The item is stored under the current counter value, and that same value goes
                    // out as the tag before the counter grows; with the counter at 0 the item is
                    // stored at key 0, tag 0 is sent, and the counter becomes 1.
                    pendingTranslations.put(nextTranslateTag, item);
                    translator.translateText(nextTranslateTag++,textContent);
                }
            });
        }else if(viewHolder instanceof SelfViewHolder){
            SelfViewHolder selfViewHolder = (SelfViewHolder) viewHolder;
            final MessageBean.MessageItemForSelf item = (MessageBean.MessageItemForSelf) messages.get(position);
            if(item.isPrivate()){
                // Own private message: "time · " plus the msg_I_tell string, the quoted target
                // name and the msg_say string.
                SelfViewHolder.getTitleView(selfViewHolder).setText(item.getTime()+" · "+context.getString(R.string.msg_I_tell)+"\""+item.getTargetName()+
                        "\""+context.getString(R.string.msg_say));
            }else{
                if(compactMode){
                    SelfViewHolder.getTranslateIcon(selfViewHolder).setVisibility(View.VISIBLE);
                    SelfViewHolder.getTitleView(selfViewHolder).setText(item.getUserName()+" "+item.getTime());
                }else
                    SelfViewHolder.getTitleView(selfViewHolder).setText(item.getTime()+" · "+item.getUserName());
            }
            if(!TextUtils.isEmpty(item.getContent())){
                SpannableStringBuilder content = buildEmojiText(item.getContent());
                SelfViewHolder.getContentView(selfViewHolder).setText(content);
            }
            if (item.isTranslated()) {
                selfViewHolder.controlLayout.setVisibility(View.VISIBLE);
                selfViewHolder.translatedView.setVisibility(View.VISIBLE);
                selfViewHolder.translatedView.setText(item.getTranslation());
            }
            //翻译控件设置点击事件
            SelfViewHolder.getTranslateIcon(selfViewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isTranslated()) return;  //已翻译则返回
                    // Same stripping and tagging as the others' branch; results reach
                    // onTranslateResult through the same map.
                    String textContent = item.getContent().replaceAll("(\\[em_)\\d{1}(\\])","");
                    pendingTranslations.put(nextTranslateTag, item);
                    translator.translateText(nextTranslateTag++, textContent);
                }
            });
        }else if(viewHolder instanceof ImageViewHolder){
            final ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            final MessageBean.MessageItemForImages item = (MessageBean.MessageItemForImages) messages.get(position);
            if (item.isPrivate()){
                // Private image titles are green and name the sender with the msg_tell_me string,
                // for both others' and own image rows.
                ImageViewHolder.getTitleView(imageViewHolder).setTextColor(Color.parseColor("#40B76B"));
                ImageViewHolder.getTitleView(imageViewHolder).setText("\"" + item.getUserName() + "\"" + context.getString(R.string.msg_tell_me) + " · " + item.getTime());
            }else{
                if(compactMode){
                    // In compact mode the title takes the chat_item_color resource; outside it the
                    // color stays as the layout set it.
                    ImageViewHolder.getTitleView(imageViewHolder).setTextColor(context.getResources().getColor(R.color.chat_item_color));
                    ImageViewHolder.getTitleView(imageViewHolder).setText(item.getUserName()+" "+item.getTime());
                }else
                    ImageViewHolder.getTitleView(imageViewHolder).setText(item.getUserName() + " · " + item.getTime());
            }
            if(!compactMode){
                ImageViewHolder.getTitleView(imageViewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(userClickListener!=null){
                            userClickListener.onUserClick(item.getUserId(),item.getUserName());
                        }
                    }
                });
            }
            // With no URL no load starts and the image view keeps what the layout set.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                // The placeholder shows while loading and the error image shows after a failure.
                final RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.mipmap.icon_chat_load)
                        .error(R.mipmap.icon_chat_reload);
                RequestListener listener = new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the load label shows the reload string and a tap on the image
                        // starts the load again.
                        ImageViewHolder.getLoadView(imageViewHolder).setText(context.getString(R.string.msg_reload));
                        ImageViewHolder.getImageView(imageViewHolder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry loads the same model into the same target with the
                                // same options but no listener; notifyDataSetChanged then rebuilds
                                // the rows, and getView starts a fresh load that has the listener
                                // attached.
                                Glide.with(context).asBitmap().load(model).apply(requestOptions).into(target);
                                notifyDataSetChanged();
                            }
                        });
                        // Returning false lets Glide go on and place the error image in the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // On success the load label is hidden and a tap on the image passes the
                        // item's URL to imageClickListener when one is set.
                        ImageViewHolder.getLoadView(imageViewHolder).setVisibility(View.GONE);
                        ImageViewHolder.getImageView(imageViewHolder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (imageClickListener != null){
                                    imageClickListener.onChatListImageClick(item.getImageUrl());
                                }
                            }
                        });
                        // Returning false lets Glide set the bitmap into the image view itself.
                        return false;
                    }
                };
                // The listener must be attached before into(), which starts the request.
                Glide.with(context).asBitmap().load(item.getImageUrl()).apply(requestOptions).listener(listener).into(ImageViewHolder.getImageView(imageViewHolder));
            }
        }else if(viewHolder instanceof ImageViewSelfHolder){
            final ImageViewSelfHolder imageViewSelfHolder = (ImageViewSelfHolder) viewHolder;
            final MessageBean.MessageItemForImagesSelf item = (MessageBean.MessageItemForImagesSelf) messages.get(position);
            if (item.isPrivate()){
                ImageViewSelfHolder.getTitleView(imageViewSelfHolder).setTextColor(Color.parseColor("#40B76B"));
                ImageViewSelfHolder.getTitleView(imageViewSelfHolder).setText("\"" + item.getUserName() + "\"" + context.getString(R.string.msg_tell_me) + " · " + item.getTime());
            }else{
                if(compactMode){
                    // Own compact image titles take the items_bg color instead of chat_item_color.
                    ImageViewSelfHolder.getTitleView(imageViewSelfHolder).setTextColor(context.getResources().getColor(R.color.items_bg));
                    ImageViewSelfHolder.getTitleView(imageViewSelfHolder).setText(item.getUserName()+" "+item.getTime());
                }else
                    ImageViewSelfHolder.getTitleView(imageViewSelfHolder).setText(item.getUserName() + " · " + item.getTime());
            }
            if(!compactMode){
                ImageViewSelfHolder.getTitleView(imageViewSelfHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(userClickListener!=null){
                            userClickListener.onUserClick(item.getUserId(),item.getUserName());
                        }
                    }
                });
            }
            // Same load, failure and retry flow as the others' image branch, applied to the
            // own-image holder.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                final RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.mipmap.icon_chat_load)
                        .error(R.mipmap.icon_chat_reload);
                RequestListener listener = new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        ImageViewSelfHolder.getLoadView(imageViewSelfHolder).setText(context.getString(R.string.msg_reload));
                        ImageViewSelfHolder.getImageView(imageViewSelfHolder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Glide.with(context).asBitmap().load(model).apply(requestOptions).into(target);
                                notifyDataSetChanged();
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        ImageViewSelfHolder.getLoadView(imageViewSelfHolder).setVisibility(View.GONE);
                        ImageViewSelfHolder.getImageView(imageViewSelfHolder).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (imageClickListener != null){
                                    imageClickListener.onChatListImageClick(item.getImageUrl());
                                }
                            }
                        });
                        return false;
                    }
                };
                Glide.with(context).asBitmap().load(item.getImageUrl()).apply(requestOptions).listener(listener).into(ImageViewSelfHolder.getImageView(imageViewSelfHolder));
            }
        }else {
            GiftViewHolder giftViewHolder = (GiftViewHolder) viewHolder;
            MessageBean.MessageItemForGifts item = (MessageBean.MessageItemForGifts) messages.get(position);
            // For time "10:05", name "user1" the tip reads "10:05  user1" followed by the
            // msg_send_to_lecturer string, with two spaces after the time.
            GiftViewHolder.getTipView(giftViewHolder).setText(item.getTime() + "  "
                    + item.getUserName() + context.getString(R.string.msg_send_to_lecturer));
            // A count of 3 shows as "x3".
            GiftViewHolder.getNumView(giftViewHolder).setText("x" + item.getCount());
        }

        return view;
    }

    /**
     * Replaces the whole list and redraws it. Any translation result that arrives later still goes
     * to the item it was requested for.
     */
    public void setMessages(List<MessageBean> messages) {
        // Entries in pendingTranslations are kept, so a result set after this call still updates
        // the item object even if it is no longer in the list.
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * 翻译结果回调
     * @param tag 翻译的消息索引
     * @param result 翻译的结果
     */
    @Override
    public void onTranslateResult(int tag, String result) {
        // The tag maps to the item it was requested for. A result is applied only if that item is
        // known and is an Others or Self text message; any other result is ignored.
        MessageBean bean = pendingTranslations.remove(tag);
        // An unknown or already used tag gives null and the result is dropped.
        if (bean != null){
            if (bean instanceof MessageBean.MessageItemForOthers){
                MessageBean.MessageItemForOthers item = (MessageBean.MessageItemForOthers) bean;
                // The translation is stored on the item before the flag is set; the redraw then
                // shows it through the isTranslated branch in getView.
                item.setTranslation(result);
                item.setTranslated(true);
                notifyDataSetChanged();
            }else if (bean instanceof MessageBean.MessageItemForSelf){
                MessageBean.MessageItemForSelf item = (MessageBean.MessageItemForSelf) bean;
                item.setTranslation(result);
                item.setTranslated(true);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Replaces every [em_N] tag with the matching face image from the assets.
     */
    public final SpannableStringBuilder buildEmojiText(String text) {
        // Spans are laid over the original text without changing its length, so the matcher's
        // offsets into text stay valid for the builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // Matches "[em_" followed by exactly one digit and "]". For example, "[em_3]" becomes the
        // asset "gardavex_face/em_3.png". A tag such as "[em_12]" has two digits, is not matched,
        // and stays as plain text.
        Pattern pattern = Pattern.compile("(\\[em_)\\d{1}(\\])");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String str = matcher.group();

            try {
                // Drops the brackets and adds the extension: "[em_3]" becomes "em_3" and then
                // "em_3.png".
                String fileName= str.substring(1, str.length()-1)+".png";
                Bitmap mBitmap = Tools.decodeFaceAsset(context, fileName);

                Drawable d = new BitmapDrawable(mBitmap);
                // Each face is drawn as a square of the dp_20 dimension on each side.
                d.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.dp_20), (int) context.getResources().getDimension(R.dimen.dp_20));


                // ALIGN_BOTTOM lines the image's bottom up with the bottom of the text line.
                ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

                // The span covers the whole tag, so the image is shown in place of its six
                // characters; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
                // span.
                builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // Any failure for one tag leaves that tag as plain text, and the loop moves on to
                // the next match.
                e.printStackTrace();
            }


        }

        return builder;
    }

    /**
     * Empty common base so getView can hold any row holder in one variable and pick the fill code
     * with instanceof.
     */
    static class ViewHolder{

    }

    /**
     * Holds the single text view of a tip row, filled with join, leave or text tips.
     */
    static class TipsViewHolder extends ViewHolder{
        public TextView tipView;
        public TipsViewHolder(@NonNull View itemView) {
            super();
            tipView = (TextView)itemView.findViewById(R.id.tv_msg_tips);
        }

        /**
         * Static accessors take the holder as an argument and return its field unchanged.
         */
        public static TextView getTipView(TipsViewHolder holder){
            return holder.tipView;
        }

    }

    /**
     * Views of a row for another user's text message, looked up once by id from the inflated row.
     */
    static class OtherViewHolder extends ViewHolder{
        public TextView titleView;
        public TextView contentView;
        public LinearLayout otherLayout;
        public ImageView translateIcon;
        public LinearLayout controlLayout;
        public TextView translatedView;

        public OtherViewHolder(@NonNull View itemView) {
            super();
            titleView = (TextView)itemView.findViewById(R.id.tv_msg_other_title);
            contentView = (TextView)itemView.findViewById(R.id.tv_msg_other_content);
            // The translate icon, control area and translation text use the same ids in both text
            // layouts, so both branches of getView handle translation the same way.
            translateIcon = (ImageView)itemView.findViewById(R.id.iv_translater);
            controlLayout = (LinearLayout)itemView.findViewById(R.id.ll_msg_control_show);
            translatedView = (TextView)itemView.findViewById(R.id.tv_msg_translater_content);
            otherLayout = (LinearLayout)itemView.findViewById(R.id.ll_msg_other);
        }

        public static TextView getTitleView(OtherViewHolder holder){
            return holder.titleView;
        }

        public static ImageView getTranslateIcon(OtherViewHolder holder){
            return holder.translateIcon;
        }

        public static TextView getContentView(OtherViewHolder holder){
            return holder.contentView;
        }
    }

    /**
     * Views of a row for the user's own text message; its title and content ids differ from the
     * others' layout.
     */
    static class SelfViewHolder extends ViewHolder{
        public TextView titleView;
        public TextView contentView;
        public LinearLayout selfLayout;
        public ImageView translateIcon;
        public LinearLayout controlLayout;
        public TextView translatedView;

        public SelfViewHolder(@NonNull View itemView) {
            super();
            titleView = (TextView)itemView.findViewById(R.id.tv_msg_self_title);
            contentView = (TextView)itemView.findViewById(R.id.tv_msg_self_content);
            selfLayout = (LinearLayout)itemView.findViewById(R.id.ll_msg_self);
            translateIcon = (ImageView)itemView.findViewById(R.id.iv_translater);
            controlLayout = (LinearLayout)itemView.findViewById(R.id.ll_msg_control_show);
            translatedView = (TextView)itemView.findViewById(R.id.tv_msg_translater_content);
        }

        public static TextView getTitleView(SelfViewHolder holder){
            return holder.titleView;
        }

        public static ImageView getTranslateIcon(SelfViewHolder holder){
            return holder.translateIcon;
        }

        public static TextView getContentView(SelfViewHolder holder){
            return holder.contentView;
        }
    }

    /**
     * Views of a gift row; getView fills only the tip text and the count.
     */
    static class GiftViewHolder extends ViewHolder{
        public TextView tipView;
        public TextView numView;
        public ImageView flowerView;

        public GiftViewHolder(@NonNull View itemView) {
            super();
            tipView = (TextView) itemView.findViewById(R.id.tv_msg_gift_tip);
            numView = (TextView) itemView.findViewById(R.id.tv_msg_gift_num);
            flowerView = (ImageView) itemView.findViewById(R.id.iv_msg_gift_flower);
        }

        public static TextView getTipView(GiftViewHolder holder){
            return holder.tipView;
        }

        public static TextView getNumView(GiftViewHolder holder){
            return holder.numView;
        }
    }

    /**
     * Views of an own-image row; it looks up the same ids as ImageViewHolder, so both image
     * layouts must define them.
     */
    static class ImageViewSelfHolder extends ViewHolder{
        public TextView titleView;
        public TextView loadView;
        public ImageView imageView;
        public LinearLayout imageBackground;

        public ImageViewSelfHolder(@NonNull View itemView) {
            super();
            titleView = (TextView)itemView.findViewById(R.id.tv_msg_image_title);
            loadView = (TextView)itemView.findViewById(R.id.tv_msg_image_load);
            imageView = (ImageView)itemView.findViewById(R.id.iv_msg_image);
            imageBackground = (LinearLayout)itemView.findViewById(R.id.ll_other_image_bg);
        }

        public static TextView getTitleView(ImageViewSelfHolder holder){
            return holder.titleView;
        }

        public static TextView getLoadView(ImageViewSelfHolder holder){
            return holder.loadView;
        }

        public static ImageView getImageView(ImageViewSelfHolder holder){
            return holder.imageView;
        }
    }

    /**
     * Views of another user's image row; getView sets the title, the load label and the image.
     */
    static class ImageViewHolder extends ViewHolder{
        public TextView titleView;
        public TextView loadView;
        public ImageView imageView;
        public LinearLayout imageBackground;

        public ImageViewHolder(@NonNull View itemView) {
            super();
            titleView = (TextView)itemView.findViewById(R.id.tv_msg_image_title);
            loadView = (TextView)itemView.findViewById(R.id.tv_msg_image_load);
            imageView = (ImageView)itemView.findViewById(R.id.iv_msg_image);
            imageBackground = (LinearLayout)itemView.findViewById(R.id.ll_other_image_bg);
        }

        public static TextView getLoadView(ImageViewHolder holder){
            return holder.loadView;
        }

        public static ImageView getImageView(ImageViewHolder holder){
            return holder.imageView;
        }

        public static TextView getTitleView(ImageViewHolder holder){
            return holder.titleView;
        }
    }

    /**
     * Receives the URL of an image tapped after it has loaded.
     */
    public interface OnChatListImageClickListener{
        void onChatListImageClick(String url);
    }

    /**
     * Receives the id and name of a sender whose title was tapped; titles are wired only outside
     * compact mode.
     */
    public interface OnChatUserClickListener{
        void onUserClick(String userId,String userName);
    }
}
