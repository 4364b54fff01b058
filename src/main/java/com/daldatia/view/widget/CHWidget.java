/*
 * Abstract base for toolbar buttons drawn as an icon over a label. A subclass supplies the icon,
 * the normal and switched labels and the click action. Callers set the type and ids, then call
 * build, which applies the icon and text and passes the ids to buildFinish. Every click flips
 * isSwitch, refreshes the view, runs switchWidget and finally reports the widget type to the
 * listener.
 */
package com.daldatia.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.listener.OnWidgetClickListener;

import skin.support.widget.SkinCompatLinearLayout;

public abstract class CHWidget extends SkinCompatLinearLayout implements View.OnClickListener {

    /**
     * Codes in the 1000s are one-shot actions and codes in the 2000s are on/off switches; setType
     * stores one, and each click reports it to the listener.
     */
    public static final int TYPE_WIDGET_SINGLE_ANSWER = 1001;         // 答题器
    public static final int TYPE_WIDGET_SINGLE_UPLOAD_CAMERA = 1002;  // 上传照片
    public static final int TYPE_WIDGET_SINGLE_UPLOAD_ALBUM = 1003;   // 上传相册
    public static final int TYPE_WIDGET_SINGLE_GIFT = 1004;           // 奖杯
    public static final int TYPE_WIDGET_SINGLE_GIFT_ALL = 1005;       // 集体奖杯
    public static final int TYPE_WIDGET_SINGLE_BACKOUT = 1006;        // 撤下
    public static final int TYPE_WIDGET_SINGLE_BACKOUT_ALL = 1007;    // 集体撤下
    public static final int TYPE_WIDGET_SINGLE_TIMER = 1008;          // 计时器
    public static final int TYPE_WIDGET_SINGLE_CONTEST = 1009;        // 抢答器

    public static final int TYPE_WIDGET_SWITCH_AUDIO = 2001;          // 上麦或下麦
    public static final int TYPE_WIDGET_SWITCH_AUDIO_ALL = 2002;      // 所有用户上麦或者下麦
    public static final int TYPE_WIDGET_SWITCH_CHAT = 2003;           // 禁言或解禁
    public static final int TYPE_WIDGET_SWITCH_CHAT_ALL = 2004;       // 禁言或解禁
    public static final int TYPE_WIDGET_SWITCH_VIDEO = 2005;           // 摄像和不摄像
    public static final int TYPE_WIDGET_SWITCH_DRAW = 2006;           // 授权画笔
    public static final int TYPE_WIDGET_SWITCH_STAGE = 2007;          // 上台或下台
    public static final int TYPE_WIDGET_SWITCH_FOCUS = 2008;          // 围观切换
    public static final int TYPE_WIDGET_SWITCH_TRANSFORM = 2009;     // 转换




    public ImageView mImageView;
    public TextView mTextView;
    public Context mContext;
    public int mType;
    //拥有者Id
    public String mPeerId;
    public String mSourceId;
    public String mStreamId;
    /**
     * Starts false; the icon is drawn selected while false and unselected once switched.
     */
    public boolean isSwitch;

    public OnWidgetClickListener mOnYSWidgetClickListener;

    public CHWidget(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_widget, this, true);
        mImageView = findViewById(R.id.ys_widget_iv);
        mTextView = findViewById(R.id.ys_widget_tv);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM);
        setOnClickListener(this);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The icon is marked selected to match the initial isSwitch == false.
     */
    private void setIcon() {
        mImageView.setImageResource(setIconRes());
        mImageView.setSelected(true);
    }

    private void setTextView() {
        mTextView.setText(setText());
    }

    private void updateView() {
        mImageView.setSelected(!isSwitch);
        // The label changes only when both texts are non-empty; a subclass returning null or empty
        // switch text keeps the build-time label on every click.
        if (!TextUtils.isEmpty(setSwitchText()) && !TextUtils.isEmpty(setText())) {
            mTextView.setText(isSwitch ? setSwitchText() : setText());
        }
    }

    public abstract int setIconRes();

    public abstract String setText();

    public abstract String setSwitchText();

    public abstract void switchWidget(boolean isSwitch, String peerId, String sourceId);

    public abstract void buildFinish(String peerId, String sourceId);


    /**
     * setType, setPeerId and setSourceId must be called first: the subclass picks the icon and
     * text from the type, and buildFinish receives the ids as they are at this moment.
     */
    public void build() {
        setIcon();
        setTextView();
        buildFinish(mPeerId, mSourceId);
    }

    @Override
    public void onClick(View v) {
        // The state flips first, so switchWidget and the listener both see the new value.
        isSwitch = !isSwitch;
        updateView();
        switchWidget(isSwitch, mPeerId, mSourceId);
        if (mOnYSWidgetClickListener != null) {
            mOnYSWidgetClickListener.onWidgetClick(mType);
        }
    }

    public void setPeerId(String peerId) {
        this.mPeerId = peerId;
    }

    public void setStreamId(String streamId) {
        this.mStreamId = streamId;
    }

    public void setSourceId(String sourceId) {
        this.mSourceId = sourceId;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setOnYSWidgetClickListener(OnWidgetClickListener onYSWidgetClickListener) {
        this.mOnYSWidgetClickListener = onYSWidgetClickListener;
    }

    /**
     * Changes the state and the view without running switchWidget or notifying the listener.
     */
    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
        updateView();
    }


    /**
     * When disabled, the icon is forced selected and dimmed to 30% alpha; when enabled, selection
     * follows !isSwitch at full alpha. The label is replaced by widgetText in both cases, so
     * callers pass the text to show.
     */
    public void setWidgetEnabled(boolean enabled, String widgetText) {
        mImageView.setSelected(!enabled || !isSwitch);
        mImageView.setAlpha(enabled ? 1.0f : 0.3f);
        mTextView.setText(widgetText);
        setEnabled(enabled);
    }


}
