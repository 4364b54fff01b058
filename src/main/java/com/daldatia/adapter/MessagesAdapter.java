/*
 * Turns a list of chat message beans into rows for an Android list view, picking one of six row
 * layouts by the bean's concrete class and filling that row from the bean. Text messages get
 * inline face images and an optional translation: a tap on the translate icon sends the text to
 * the Translate helper, whose callback writes the result back into the bean and redraws the list.
 * Image messages load through Glide; a tap retries after a failure, and a tap after success
 * reports the URL. The adapter owns its message list, which is replaced only through the
 * constructor or updateMessages.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own translation callback, so each Translate result comes back through
 * onTranslateResult, keyed by the row position that asked for it.
 */
public class MessagesAdapter extends BaseAdapter implements TranslateCallback {


    /**
     * Created in the constructor with this adapter as its callback; the translate icon listeners
     * in getView call it with the row position and the message text.
     */
    public Translate translator;

    /**
     * Copies the given items into the adapter's own list instead of keeping the caller's list,
     * then redraws; passing null makes addAll throw after the old items have already been cleared.
     */
    public void updateMessages(List<MessageBean> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Receives a translation for the row at position. The size check drops results for positions
     * the list no longer has, for example position 7 after updateMessages shrank the list to 5
     * items. Only text beans from others or from self take a translation; other bean types are
     * left untouched and no redraw happens.
     */
    @Override
    public void onTranslateResult(int position, String result) {
        if (messages.size() > position) {
            MessageBean messageBean = messages.get(position);
            if (messageBean instanceof MessageBean.MessageItemForOthers) {
                MessageBean.MessageItemForOthers messageItemForOthers = (MessageBean.MessageItemForOthers) messages.get(position);
                messageItemForOthers.setTranslation(result);
                messageItemForOthers.setTranslated(true);
                // Redraws so that getView sees isTranslated and shows the control layout with the
                // translated text.
                notifyDataSetChanged();
            } else if (messageBean instanceof MessageBean.MessageItemForSelf) {
                MessageBean.MessageItemForSelf messageItemForSelf = (MessageBean.MessageItemForSelf) messages.get(position);
                messageItemForSelf.setTranslation(result);
                messageItemForSelf.setTranslated(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Set through setImageClickListener; receives the URL of an image message once that image has
     * loaded and the user taps it.
     */
    public interface OnChatListImageClickListener {
        void onChatListImageClick(String url);
    }

    public interface OnChatUserClickListener {

    }

    /**
     * Owned by the adapter: filled by copying in the constructor and in updateMessages, and
     * changed in place by onTranslateResult through the beans it holds.
     */
    public List<MessageBean> messages = new ArrayList<>();
    public Context context;

    /**
     * When true, getView makes the translate icon visible on non-private text rows; private rows
     * skip this step.
     */
    public boolean showControls;

    public OnChatListImageClickListener imageClickListener;

    /**
     * The translator is wired to this adapter before any row can be drawn, so a translate tap
     * always has a callback to report to.
     */
    public MessagesAdapter(Context context, List<MessageBean> messages, boolean showControls) {
        translator = new Translate();
        translator.setCallback(this);
        this.context = context;
        this.messages.clear();
        this.messages.addAll(messages);
        this.showControls = showControls;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }


    @Override
    public Object getItem(int position) {
        // Throws for an out-of-range position, unlike getItemViewType, which falls back to type 0.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list order stays
        // the same.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Six types cover the values 0 to 5 returned by getItemViewType; the list view needs every
        // returned type to be below this count.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position falls back to the tips type 0; getView then skips binding
        // because of its own size check.
        if (messages.size() <= position) {
            return 0;
        }
        // Checks run in this fixed order and the first match wins; each number must match the
        // layout and holder chosen for it in getView.
        if (messages.get(position) instanceof MessageBean.MessageItemForTips) {
            return 0;
        }
        if (messages.get(position) instanceof MessageBean.MessageItemForOthers) {
            return 1;
        }
        if (messages.get(position) instanceof MessageBean.MessageItemForSelf) {
            return 2;
        }
        if (messages.get(position) instanceof MessageBean.MessageItemForImages) {
            return 4;
        }
        if (messages.get(position) instanceof MessageBean.MessageItemForImagesSelf) {
            return 5;
        }
        // Type 3 is the fallback for every other bean class: getView inflates the gift layout for
        // it and casts the bean to MessageItemForGifts, so every bean not matched above must be a
        // gift bean.
        return 3;
    }

    /**
     * Each call inflates a fresh layout and holder for the row's type, then binds the bean at
     * position by testing the holder's class. convertView is not consulted, so every row starts
     * from its layout's defaults.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        int type = getItemViewType(position);
        if (type == 0) {
            // Inflating with a null parent and no attach returns the row root itself, which is
            // handed back to the list view unchanged.
            view = inflater.inflate(R.layout.item_message_for_tip, null, false);
            holder = new TipsViewHolder(view);
        } else if (type == 1) {
            view = inflater.inflate(R.layout.item_message_for_other, null, false);
            holder = new OtherViewHolder(view);
        } else if (type == 2) {
            view = inflater.inflate(R.layout.item_message_for_self, null, false);
            holder = new SelfViewHolder(view);
        } else if (type == 4) {
            view = inflater.inflate(R.layout.item_message_for_image, null, false);
            holder = new ImageViewHolder(view);
        } else if (type == 5) {
            view = inflater.inflate(R.layout.item_message_for_image_self, null, false);
            holder = new ImageViewSelfHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_message_for_gift, null, false);
            holder = new GiftViewHolder(view);
        }

        // Guards the casts below; an out-of-range position still returns the inflated but unfilled
        // tip row.
        if (messages.size() > position) {
            if (holder instanceof TipsViewHolder) {
                MessageBean.MessageItemForTips item = (MessageBean.MessageItemForTips) messages.get(position);
                // A tip either carries its own message text or reports a user leaving or joining;
                // every variant starts with a space and the time, followed by the message, or by
                // the user name plus the leave or join string.
                if (item.isMessage()) {
                    TipsViewHolder.getTips((TipsViewHolder) holder).setText(" " + item.getTime() + " " + item.getMessage());
                } else {
                    if (item.isLeave()) {
                        TipsViewHolder.getTips((TipsViewHolder) holder).setText(" " + item.getTime() + " " + item.getUserName() + context.getString(R.string.message_out));
                    } else {
                        TipsViewHolder.getTips((TipsViewHolder) holder).setText(" " + item.getTime() + " " + item.getUserName() + context.getString(R.string.message_in));
                    }
                }
            } else if (holder instanceof OtherViewHolder) {
                final MessageBean.MessageItemForOthers item = (MessageBean.MessageItemForOthers) messages.get(position);
                if (item.isPrivate()) {
                    // A private message from someone else shows the sender's name in quotes inside
                    // an HTML font tag, parsed by Html.fromHtml so that only the name is coloured.
                    String message = "<font color='#5A8CDC'>\"" + item.getUserName() + "\"</font>" + context.getString(R.string.msg_tell_me) + " · " + item.getTime();
                    OtherViewHolder.getTitle((OtherViewHolder) holder).setText(Html.fromHtml(message));
                } else {
                    // Only made visible here; otherwise the freshly inflated row keeps the
                    // layout's own default for the icon.
                    if (showControls) {
                        OtherViewHolder.getTranslateIcon((OtherViewHolder) holder).setVisibility(View.VISIBLE);
                    }
                    OtherViewHolder.getTitle((OtherViewHolder) holder).setText(item.getUserName() + " " + item.getTime());
                }

                // Empty or null content leaves the content view as the layout inflated it.
                if (!TextUtils.isEmpty(item.getContent())) {
                    SpannableStringBuilder spanText = buildFaceText(item.getContent());
                    OtherViewHolder.getContent((OtherViewHolder) holder).setText(spanText);
                }

                // The control layout holding the translation is shown only when the bean is marked
                // translated and has non-null text; a translated bean with null text leaves it at
                // the layout default.
                if (item.isTranslated()) {
                    if (item.getTranslation() != null) {
                        OtherViewHolder.getTranslatedContent((OtherViewHolder) holder).setText(item.getTranslation());
                        OtherViewHolder.getControlLayout((OtherViewHolder) holder).setVisibility(View.VISIBLE);
                    }
                } else {
                    OtherViewHolder.getControlLayout((OtherViewHolder) holder).setVisibility(View.GONE);
                }

                // The listener captures this call's position and bean. Already-translated beans
                // are ignored; otherwise the face tags are stripped before sending, so "hi [em_3]"
                // goes out as "hi ".
                OtherViewHolder.getTranslateIcon((OtherViewHolder) holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isTranslated()) {
                            return;
                        }
                        translator.translateText(position, item.getContent().replaceAll(("(\\[em_)\\d{1}(\\])"), ""));
                    }
                });
            } else if (holder instanceof SelfViewHolder) {
                // Mirrors the other-user branch, but a private message from self names the
                // recipient from getToUserName and uses plain text rather than HTML.
                final MessageBean.MessageItemForSelf item = (MessageBean.MessageItemForSelf) messages.get(position);
                if (item.isPrivate()) {
                    SelfViewHolder.getTitle((SelfViewHolder) holder).setText(item.getTime() + " · " + context.getString(R.string.msg_I_tell) + "\"" + item.getToUserName() + "\"" + context.getString(R.string.msg_say));
                } else {
                    if (showControls) {
                        SelfViewHolder.getTranslateIcon((SelfViewHolder) holder).setVisibility(View.VISIBLE);
                    }
                    SelfViewHolder.getTitle((SelfViewHolder) holder).setText(item.getUserName() + " " + item.getTime());
                }

                if (!TextUtils.isEmpty(item.getContent())) {
                    SpannableStringBuilder spanText = buildFaceText(item.getContent());
                    SelfViewHolder.getContent((SelfViewHolder) holder).setText(spanText);
                }

                if (item.isTranslated()) {
                    if (item.getTranslation() != null) {
                        SelfViewHolder.getTranslatedContent((SelfViewHolder) holder).setText(item.getTranslation());
                        SelfViewHolder.getControlLayout((SelfViewHolder) holder).setVisibility(View.VISIBLE);
                    }
                } else {
                    SelfViewHolder.getControlLayout((SelfViewHolder) holder).setVisibility(View.GONE);
                }

                // Same translate flow as the other-user row; onTranslateResult stores the result
                // on this bean through its position.
                SelfViewHolder.getTranslateIcon((SelfViewHolder) holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isTranslated()) {
                            return;
                        }
                        translator.translateText(position, item.getContent().replaceAll(("(\\[em_)\\d{1}(\\])"), ""));
                    }
                });
            } else if (holder instanceof ImageViewHolder) {
                // Image rows from others: each branch sets its own title colour, a parsed hex
                // colour for private messages and the ch_color3 resource otherwise.
                final ImageViewHolder imageHolder = (ImageViewHolder) holder;
                final MessageBean.MessageItemForImages item = (MessageBean.MessageItemForImages) messages.get(position);
                if (item.isPrivate()) {
                    ImageViewHolder.getTitle(imageHolder).setTextColor(Color.parseColor("#40B76B"));
                    ImageViewHolder.getTitle(imageHolder).setText("\"" + item.getUserName() + "\"" + context.getString(R.string.msg_tell_me) + " · " + item.getTime());
                } else {
                    ImageViewHolder.getTitle(imageHolder).setTextColor(context.getResources().getColor(R.color.ch_color3));
                    ImageViewHolder.getTitle(imageHolder).setText(item.getUserName() + " " + item.getTime());
                }

                // An empty URL skips loading and leaves the layout's image and load text as
                // inflated.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    // The placeholder shows while the image loads, and the error drawable replaces
                    // it if the load fails.
                    final RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_chat_load)
                            .error(R.mipmap.icon_chat_reload);
                    // Declared with a raw type so it can be passed to the Bitmap request;
                    // returning false from both callbacks lets Glide go on to place the error or
                    // loaded image in the view itself.
                    final RequestListener requestListener = new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure the load text switches to the reload string, and the
                            // image becomes a retry button. The retry loads the same model into
                            // the same target with the same options, without this listener, then
                            // calls notifyDataSetChanged.
                            ImageViewHolder.getLoadText(imageHolder).setText(context.getString(R.string.msg_reload));
                            ImageViewHolder.getImage(imageHolder).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Glide.with(context).asBitmap().load(model).apply(options).into(target);
                                    notifyDataSetChanged();
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Once the image has loaded, the load text is hidden, and a tap on the
                            // image reports the bean's URL if an image click listener has been
                            // set.
                            ImageViewHolder.getLoadText(imageHolder).setVisibility(View.GONE);
                            ImageViewHolder.getImage(imageHolder).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (imageClickListener != null) {
                                        imageClickListener.onChatListImageClick(item.getUrl());
                                    }
                                }
                            });
                            return false;
                        }
                    };
                    // Loads as a Bitmap so that the listener's typed callbacks receive the decoded
                    // image.
                    Glide.with(context).asBitmap().load(item.getUrl()).apply(options).listener(requestListener).into(ImageViewHolder.getImage(imageHolder));
                }
            } else if (holder instanceof ImageViewSelfHolder) {
                // Same flow as the other-user image row, using the self layout;
                // ImageViewSelfHolder looks up the same view ids, so that layout must define them
                // too.
                final ImageViewSelfHolder imageHolder = (ImageViewSelfHolder) holder;
                final MessageBean.MessageItemForImagesSelf item = (MessageBean.MessageItemForImagesSelf) messages.get(position);
                if (item.isPrivate()) {
                    ImageViewSelfHolder.getTitle(imageHolder).setTextColor(Color.parseColor("#40B76B"));
                    ImageViewSelfHolder.getTitle(imageHolder).setText("\"" + item.getUserName() + "\"" + context.getString(R.string.msg_tell_me) + " · " + item.getTime());
                } else {
                    ImageViewSelfHolder.getTitle(imageHolder).setTextColor(context.getResources().getColor(R.color.ch_color3));
                    ImageViewSelfHolder.getTitle(imageHolder).setText(item.getUserName() + " " + item.getTime());
                }

                if (!TextUtils.isEmpty(item.getUrl())) {
                    final RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_chat_load)
                            .error(R.mipmap.icon_chat_reload);
                    final RequestListener requestListener = new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            ImageViewSelfHolder.getLoadText(imageHolder).setText(context.getString(R.string.msg_reload));
                            ImageViewSelfHolder.getImage(imageHolder).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Glide.with(context).asBitmap().load(model).apply(options).into(target);
                                    notifyDataSetChanged();
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            ImageViewSelfHolder.getLoadText(imageHolder).setVisibility(View.GONE);
                            ImageViewSelfHolder.getImage(imageHolder).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (imageClickListener != null) {
                                        imageClickListener.onChatListImageClick(item.getUrl());
                                    }
                                }
                            });
                            return false;
                        }
                    };
                    Glide.with(context).asBitmap().load(item.getUrl()).apply(options).listener(requestListener).into(ImageViewSelfHolder.getImage(imageHolder));
                }
            } else if (holder instanceof GiftViewHolder) {
                MessageBean.MessageItemForGifts item = (MessageBean.MessageItemForGifts) messages.get(position);
                // Gift line: user name, gift name and the send-to-lecturer string; the count is
                // prefixed with x, so a count of 3 shows as "x3".
                GiftViewHolder.getTip((GiftViewHolder) holder).setText(item.getUserName() + "  " + item.getGiftName() + context.getString(R.string.msg_send_to_lecturer));
                GiftViewHolder.getNum((GiftViewHolder) holder).setText("x" + item.getGiftCount());
            }
        }
        return view;
    }

    // Replaces "[em_N]" tags with the matching face image from the assets folder
    public final SpannableStringBuilder buildFaceText(String message) {

        // Each match of "[em_" plus one digit plus "]" gets an image span over the same
        // characters, so the text keeps the tag but draws the image in its place. The file name is
        // the tag without brackets plus ".png", so "[em_3]" becomes "em_3.png". A two-digit tag
        // such as "[em_12]" does not match and stays as text.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        String expressionStr = "(\\[em_)\\d{1}(\\])";

        Pattern pattern = Pattern.compile(expressionStr);
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            String key = matcher.group();
            try {
                key = key.substring(1, key.length() - 1) + ".png";

                Bitmap bitmap = Tools.decodeFaceAsset(context, key);
                Drawable drawable = new BitmapDrawable(bitmap);
                // The drawable is sized to the dp_20 dimension in both directions so faces line up
                // with the text, and ALIGN_BOTTOM sets them on the line's bottom.
                drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.dp_20), (int) context.getResources().getDimension(R.dimen.dp_20));
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                // A failure on one face is printed and skipped, leaving that tag as plain text
                // while later tags are still tried.
                e.printStackTrace();
            }
        }
        return spannableString;
    }

    /**
     * Empty base type, so getView can hold any row's holder in one variable and pick the binding
     * branch with instanceof.
     */
    static class ViewHolder {

    }

    /**
     * Holds the single tip text view of the tip row layout.
     */
    static class TipsViewHolder extends ViewHolder {
        public TextView tips;

        public TipsViewHolder(@NonNull View view) {
            super();
            tips = view.findViewById(R.id.tv_msg_tips);
        }

        public static TextView getTips(TipsViewHolder tipsViewHolder) {
            return tipsViewHolder.tips;
        }
    }

    /**
     * Looks up the other-user text row's views once, at construction; getView reaches them through
     * the static getters.
     */
    static class OtherViewHolder extends ViewHolder {
        public TextView title;
        public TextView content;
        public TextView translatedContent;
        public ImageView translateIcon;
        public LinearLayout controlLayout;
        public LinearLayout container;

        public static TextView getContent(OtherViewHolder otherViewHolder) {
            return otherViewHolder.content;
        }

        public static ImageView getTranslateIcon(OtherViewHolder otherViewHolder) {
            return otherViewHolder.translateIcon;
        }

        public static TextView getTranslatedContent(OtherViewHolder otherViewHolder) {
            return otherViewHolder.translatedContent;
        }

        public static LinearLayout getControlLayout(OtherViewHolder otherViewHolder) {
            return otherViewHolder.controlLayout;
        }

        public static TextView getTitle(OtherViewHolder otherViewHolder) {
            return otherViewHolder.title;
        }

        public OtherViewHolder(@NonNull View view) {
            super();
            title = view.findViewById(R.id.tv_msg_other_title);
            content = view.findViewById(R.id.tv_msg_other_content);
            // The translate icon, control layout and translated text ids are shared with the self
            // row layout.
            translateIcon = view.findViewById(R.id.iv_translater);
            controlLayout = view.findViewById(R.id.ll_msg_control_show);
            translatedContent = view.findViewById(R.id.tv_msg_translater_content);
            container = view.findViewById(R.id.ll_msg_other);
        }
    }

    static class SelfViewHolder extends ViewHolder {
        public TextView title;
        public TextView translatedContent;
        public TextView content;
        public LinearLayout container;
        public ImageView translateIcon;
        public LinearLayout controlLayout;

        public static TextView getTranslatedContent(SelfViewHolder selfViewHolder) {
            return selfViewHolder.translatedContent;
        }

        public static LinearLayout getControlLayout(SelfViewHolder selfViewHolder) {
            return selfViewHolder.controlLayout;
        }

        public static ImageView getTranslateIcon(SelfViewHolder selfViewHolder) {
            return selfViewHolder.translateIcon;
        }

        public static TextView getTitle(SelfViewHolder selfViewHolder) {
            return selfViewHolder.title;
        }

        public static TextView getContent(SelfViewHolder selfViewHolder) {
            return selfViewHolder.content;
        }

        public SelfViewHolder(@NonNull View view) {
            super();
            this.title = view.findViewById(R.id.tv_msg_self_title);
            content = view.findViewById(R.id.tv_msg_self_content);
            container = view.findViewById(R.id.ll_msg_self);
            translateIcon = view.findViewById(R.id.iv_translater);
            controlLayout = view.findViewById(R.id.ll_msg_control_show);
            translatedContent = view.findViewById(R.id.tv_msg_translater_content);
        }
    }

    /**
     * ImageViewHolder and ImageViewSelfHolder look up identical ids, so both image layouts must
     * provide the title, load text and image views.
     */
    static class ImageViewHolder extends ViewHolder {
        public TextView title;
        public TextView loadText;
        public ImageView image;
        public LinearLayout background;

        public static TextView getTitle(ImageViewHolder imageHolder) {
            return imageHolder.title;
        }

        public static TextView getLoadText(ImageViewHolder imageHolder) {
            return imageHolder.loadText;
        }

        public static ImageView getImage(ImageViewHolder imageViewHolder) {
            return imageViewHolder.image;

        }

        public ImageViewHolder(@NonNull View view) {
            super();
            title = view.findViewById(R.id.tv_msg_image_title);
            loadText = view.findViewById(R.id.tv_msg_image_load);
            image = view.findViewById(R.id.iv_msg_image);
            background = view.findViewById(R.id.ll_other_image_bg);
        }
    }

    static class ImageViewSelfHolder extends ViewHolder {
        public TextView title;
        public TextView loadText;
        public ImageView image;
        public LinearLayout background;

        public static TextView getTitle(ImageViewSelfHolder imageHolder) {
            return imageHolder.title;
        }

        public static TextView getLoadText(ImageViewSelfHolder imageHolder) {
            return imageHolder.loadText;
        }

        public static ImageView getImage(ImageViewSelfHolder imageViewHolder) {
            return imageViewHolder.image;

        }

        public ImageViewSelfHolder(@NonNull View view) {
            super();
            title = view.findViewById(R.id.tv_msg_image_title);
            loadText = view.findViewById(R.id.tv_msg_image_load);
            image = view.findViewById(R.id.iv_msg_image);
            background = view.findViewById(R.id.ll_other_image_bg);
        }
    }

    /**
     * Gift row views; getView fills only the tip and count texts.
     */
    static class GiftViewHolder extends ViewHolder {
        public TextView tip;
        public TextView num;
        public ImageView flower;

        public static TextView getTip(GiftViewHolder giftViewHolder) {
            return giftViewHolder.tip;
        }

        public static TextView getNum(GiftViewHolder giftViewHolder) {
            return giftViewHolder.num;
        }

        public GiftViewHolder(@NonNull View view) {
            super();
            tip = view.findViewById(R.id.tv_msg_gift_tip);
            num = view.findViewById(R.id.tv_msg_gift_num);
            flower = view.findViewById(R.id.iv_msg_gift_flower);
        }
    }

    /**
     * The listener is read when an image is tapped, so changing it also applies to images that
     * have already loaded.
     */
    public void setImageClickListener(OnChatListImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
}
