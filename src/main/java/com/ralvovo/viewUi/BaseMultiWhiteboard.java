/*
 * A floating whiteboard window that can be dragged and pinch-resized inside a FrameLayout parent,
 * and whose state is shared with the room. The constructor inflates the subclass layout and runs
 * the subclass hooks. setWhiteboardParentView must then be called: it sizes the window, places it
 * at a random spot, lays it out through show() and sends a CreateMoreWB room message. Size and
 * position are kept both in pixels and as ratios of the whiteboard area, so updateWhiteboardSize,
 * moveWindowsOfScale and setViewSizeOfScale can rebuild them. Drag and pinch gestures first move
 * or scale a translucent cache view, then apply the real layout on release and broadcast a
 * MoreWhiteboardState message.
 */
package com.ralvovo.viewUi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.tools.DocumentUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

/**
 * 这个类用于改成并发白板的自定义View，实现各自白板的交互操作
 */
public abstract class BaseMultiWhiteboard extends SkinCompatLinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Used for inflation and skin resources; release() does not clear it.
     */
    public Context mContext;

    /**
     * Not assigned in this class; clickFullscreen reads its id directly, so a subclass must set it
     * before the fullscreen icon can be used.
     */
    public WhiteBoard mWhiteBoard;//白板对象
    public WhiteBoardView mWhiteBoardView;//白板View

    /**
     * Key for GardaVexWhiteBoardKit.getShareDoc; if it names no doc, the title stays empty, no
     * extra icons are added and neither signalling method sends anything.
     */
    public String mCurrentfileId;
    /**
     * The value "default" is special-cased: focus() does not bring it to front, show() and
     * setShowPageBean treat it as a maximised board.
     */
    public String mWhiteInstanceId;//白板实例id

    /**
     * MP3 gets no border in setBackground; MP3 and MP4 get no title bar in show().
     */
    public DocumentUtil.DOCUMENT_TYPE document_type = DocumentUtil.DOCUMENT_TYPE.WHITEBOARD;//当前文档类型

    /**
     * Null until setWhiteboardParentView and again after release(); isFront, getHierarchy and
     * closeWindow fall back to false, 0 or no-op while null.
     */
    public FrameLayout mParentView;//当前窗口的父布局
    /**
     * Pixel bounds of the whiteboard area from ClassSizeInfo, used to clamp every move and resize.
     */
    public int mWhiteboardHeight;      //背景窗口大小
    public int mWhiteboardWidth;
    /**
     * Only the content height is read, as the vertical range for the random start position.
     */
    public int mContentHeight;//白板内容高度
    public int mContentWidth;//白板内容宽度
    /**
     * Starting value only; init() replaces it with R.dimen.dp_22 in pixels when resources exist,
     * and it is subtracted from the child height whenever the bar is shown.
     */
    public int mWindowActionbarHeight = 44;//tittle高度
    /**
     * Set by addWhiteboardActionbar; until then updateHierarchy does nothing.
     */
    public LinearLayout mWhiteboardActionbar;
    /**
     * LayoutInflater.inflate with attachToRoot true returns the root, so this field refers to this
     * window itself, not to the inflated layout.
     */
    public View mChildView;     //用于填充子View的View
    /**
     * Size handed to setChildViewSize; the height excludes the title bar when the bar is shown.
     */
    public int mChildViewWidth;
    public int mChildViewHeight;
    // 窗口需要用到的数据
    public int mOriginWindowHeight;
    /**
     * Default size from calculateSize; maxWindow(false) restores it and pinch scaling cannot go
     * below this width.
     */
    public int mOriginWindowWidth;
    /**
     * Current window size in pixels.
     */
    public int mWindowHeight;
    public int mWindowWidth;
    //记录窗口位置
    public int mPositionLeft, mPositionTop;

    //计算窗口缩放比例
    public double mScaleOfHeight, mScaleOfWidth;//宽高缩放比例
    /**
     * Left/top as a fraction of the free range; e.g. whiteboard 1000 wide, window 400, left 300
     * gives 300/600 = 0.5.
     */
    public double mScaleOfPositionLeft, mScaleOfPositionTop;//位置缩放比例

    //记录是否最大展示模式
    public boolean isMaxWindow;
    //控制窗口显示模式
    public boolean isFullScreen;
    /**
     * Read by setBackground and show(); changing it has no visible effect until the next show().
     */
    public boolean isdefaultWhiteboard;//记录是否为默认白板
    //触摸位置记录用于判断位移
    public float downX, downY;
    /**
     * Current drag offset of the cache view, clamped by calculateDxDy and reset to 0 on ACTION_UP.
     */
    public int dx, dy;

    //记录触摸放大缩小缓存
    public float mBeforeScaleLength;
    /**
     * Translucent outline in the parent that previews a drag or pinch; while it exists focus()
     * does nothing.
     */
    public View mCacheView;//缓存的View
    /**
     * -1 means no pending scale; scaleView and scaleWindow ignore -1.
     */
    public float mSelfScale = -1;
    public boolean isScale = false;
    public boolean isMove = false;
    /**
     * Type field of the next state message: "init", "full", "small", "resize" or "drag".
     */
    public String mPubMsgType = "init";//默认的事件类型
    public boolean mCanDraw;// 记录白板是否可以画

    /**
     * Told about maximise clicks and fullscreen requests; may be null.
     */
    public IWBStateCallBack mStateCallBack;//通知最大化

    /**
     * @param instanceId 实例id
     */
    public BaseMultiWhiteboard(Context context, String instanceId) {
        // init() calls the abstract initView/initData from here, so subclass field initialisers
        // have not yet run when those hooks execute.
        super(context);
        this.mWhiteInstanceId = instanceId;
        this.mContext = context;
        // Parent and size are still unknown here; layout waits for setWhiteboardParentView.
        init();
    }

    /**
     * 这个方法用于初始化子View的view
     */
    public abstract int getLayoutId();
    public abstract void initView();//初始化view
    public abstract void initData();//初始化数据

    public abstract void openDoc(final String fileId, final boolean isNotExist);//加载文档唯一ID

    public abstract void setStream(String streamId, Map<String, Object> info);//设置摄像头和用户信息

    /**
     * Empty default; closeWindow calls it after the window has left the parent.
     */
    public void removeMediaWindow(){};//移除视频窗口

    private void init() {
        // Vertical, so the title bar inserted at index 0 sits above the content.
        setOrientation(LinearLayout.VERTICAL);//设置竖向

        setFocusable(false);//不获取焦点

        //设置子布局
        mChildView = LayoutInflater.from(mContext).inflate(getLayoutId(), this, true);//解析实际布局文件
        // Since mChildView is this window, clicks anywhere on it reach onClick, whose id checks
        // ignore them.
        mChildView.setOnClickListener(this);//设置点击事件
        initView();
        // Both hooks run before the title-bar height below is resolved, so they still see the
        // default value.
        initData();

        if (getResources() != null) {
            // getDimension returns pixels, truncated to int here.
            mWindowActionbarHeight = (int) getResources().getDimension(R.dimen.dp_22);//设置自定义单位长度
        }
    }

    /**
     * 设置父布局
     */
    public void setWhiteboardParentView(FrameLayout mParentView) {
        // show() casts and writes getLayoutParams(), so this view must already be a child of a
        // FrameLayout carrying FrameLayout.LayoutParams.
        this.mParentView = mParentView;
        initWhiteboard();
        show();
        // Runs after show() so the message carries the ratios that show() and updatePosition just
        // computed.
        SignalingCreateWB(mWhiteInstanceId, true);
    }

    private void initWhiteboard() {
        initSize();//设置窗口大小
        // Provisional border; show() sets it again from isFront().
        setBackground(true);//设置背景
    }

    //添加新的白板的白板图标 需要
    @SuppressLint("ClickableViewAccessibility")
    public void addWhiteboardActionbar() {
        //加载自定义布局
        View actionbar = LayoutInflater.from(mContext).inflate(R.layout.layout_whiteboard_bar, null);
        mWhiteboardActionbar = actionbar.findViewById(R.id.wb_actionbar);//线性布局 标题
        TextView actionbar_title = actionbar.findViewById(R.id.tv_wb_title);//白板名称
        ImageView iv_window_close = actionbar.findViewById(R.id.iv_wb_close);//窗口关闭
        ImageView iv_window_max = actionbar.findViewById(R.id.iv_wb_max);//窗口最大化
        ImageView iv_window_min = actionbar.findViewById(R.id.iv_wb_min);//窗口最小化
        //设置触摸回调
        mWhiteboardActionbar.setOnTouchListener(this);
        iv_window_close.setOnClickListener(this);
        iv_window_max.setOnClickListener(this);
        iv_window_min.setOnClickListener(this);

        // Needs mCurrentfileId to be set; with no doc the title text is left as inflated.
        ShareDoc shareDoc = GardaVexWhiteBoardKit.getInstance().getShareDoc(mCurrentfileId);
        if (shareDoc != null && actionbar_title != null) {
            actionbar_title.setText(shareDoc.getFileName());
        }

        // 云课点文件显示重新加载图标和全屏按钮
        if (shareDoc != null && shareDoc.isKeyConfig()) {
            addYKDIcon(mWhiteboardActionbar);
        }
        //设置其他角色的两侧ICon
        if (RoomInfo.getInstance().getRoomRole() != 0) {
            iv_window_close.setVisibility(GONE);
            iv_window_max.setVisibility(GONE);
            iv_window_min.setVisibility(GONE);
        }
        // Bar height is the resolved mWindowActionbarHeight, which show() also subtracts from the
        // child height.
        addView(actionbar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mWindowActionbarHeight));
    }

    // 云课点相关的图标和监听事件
    private void addYKDIcon(LinearLayout mWhiteboardActionbar) {
        // One params object is shared by both icons; each addView stores it for its own child.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        //皮肤加载 重新加载
        ImageView reloadIcon = new ImageView(mContext);
        reloadIcon.setImageDrawable(SkinCompatResources.getDrawable(mContext, R.mipmap.icon_ykd_reload));
        reloadIcon.setAdjustViewBounds(true);//保持图片宽高比
        reloadIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//按比例，缩放到控件内部，居中显示
        reloadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadCurrDocument();
            }
        });
        // Index 1 and 2 place the icons right after the first child of the bar layout.
        mWhiteboardActionbar.addView(reloadIcon, 1, layoutParams);
        //皮肤加载 全屏
        ImageView fullScreenIcon = new ImageView(mContext);
        fullScreenIcon.setImageDrawable(SkinCompatResources.getDrawable(mContext, R.mipmap.icon_ykd_fullscreen));
        fullScreenIcon.setAdjustViewBounds(true);
        fullScreenIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fullScreenIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; layout follows when the owner reacts to
                // onWhiteBoardFullScreen and calls show() through some later path.
                setFullScreen(true);
                clickFullscreen(true);
            }
        });
        mWhiteboardActionbar.addView(fullScreenIcon, 2, layoutParams);
    }

    //重新加载
    public void reloadCurrDocument(){};

    //设置最大化
    public void doMaxWindow(boolean isDoc) {
    }

    //根据屏幕大小设置窗口变量
    private void calculateSize() {
        mContentWidth = ClassSizeInfo.getInstance().getContentWidth();
        mContentHeight = ClassSizeInfo.getInstance().getContentHeight();
        mWhiteboardWidth = ClassSizeInfo.getInstance().getWhiteboardWidth();
        mWhiteboardHeight = ClassSizeInfo.getInstance().getWhiteboardHeight();

        mWindowHeight = mWhiteboardHeight * 6 / 10;
        // 默认 5:3
        mWindowWidth = mWindowHeight * 5 / 3;
        // Also resets the restore size, so a later maxWindow(false) returns to this default.
        mOriginWindowWidth = mWindowWidth;
        mOriginWindowHeight = mWindowHeight;
    }

    //初始化窗口位置
    private void initSize() {
        // Order matters: position ranges need the size, and the ratios in updatePosition need the
        // final position.
        calculateSize();//根据屏幕大小设置窗口变量
        calculatePosition();//计算窗口位置变量
        updatePosition();//更新窗口位置变量
    }

    /**
     * 更新窗口位置
     */
    private void updatePosition() {
        //更新位置left
        if (mPositionLeft + mWindowWidth > mWhiteboardWidth) {
            mPositionLeft = mWhiteboardWidth - mWindowWidth;
        }
        //位置 top
        if (mPositionTop + mWindowHeight > mWhiteboardHeight) {
            mPositionTop = mWhiteboardHeight - mWindowHeight;
        }
        //设置位置缩放比
        mScaleOfPositionLeft = mPositionLeft / (double)(mWhiteboardWidth - mWindowWidth);
        mScaleOfPositionTop = mPositionTop / (double)(mWhiteboardHeight - mWindowHeight);
    }
    //计算出窗口在白板的位置
    private void calculatePosition() {
        //在可用范围内设置位置
        int maxLeftPosition = mWhiteboardWidth - mWindowWidth - 100;
        int maxTopPosition = mContentHeight - mWindowHeight - 100;
        if (maxLeftPosition > 0 && maxTopPosition > 0) {
            //随机设置位置
            mPositionLeft = Tools.randomInt(0, maxLeftPosition);
            mPositionTop = Tools.randomInt(0, maxTopPosition);
        }
    }

    //清除View背景
    private void cleanBackground() {
        // Null selects the View.setBackground(Drawable) overload, since a boolean cannot be null.
        setBackground(null);//设置背景
        setPadding(0, 0, 0, 0);//填充
    }

    //根据当前是否处于活动焦点的状态切换对应的边框背景
    public void setBackground(boolean isFront) {
        // mp3文件或者全屏\\窗口最大化\\公共白板 没有背景
        if (document_type == DocumentUtil.DOCUMENT_TYPE.MP3 || isMaxWindow || isFullScreen || isdefaultWhiteboard) {
            cleanBackground();
        } else {
            Drawable drawable = SkinCompatResources.getDrawable(mContext, R.drawable.win_border);
            if (isFront) {
                // Alpha 255 for the front window and 204 (about 80%) behind it; the title bar uses
                // the same 1.0/0.8 split in updateHierarchy.
                drawable.setAlpha(255);
            } else {
                drawable.setAlpha(204);
            }
            setBackground(drawable);//设置背景
            if (getResources() != null) {
                // A 1 dp padding keeps content from covering the border drawable.
                int padding = (int) getResources().getDimension(R.dimen.dp_1);//边框留白
                setPadding(padding, padding, padding, padding);
            }
        }
    }

    //根据焦点状态更新窗口样式
    public void updateHierarchy(final boolean hasFocus) {
        // Returns early until the title bar exists, so maximised or media windows get no border
        // update here.
        if (mContext == null || mWhiteboardActionbar == null) {
            return;
        }
        setBackground(hasFocus);
        int color = SkinCompatResources.getColor(mContext, R.color.ch_color2);
        mWhiteboardActionbar.setBackgroundColor(color);
        if (hasFocus) {
            mWhiteboardActionbar.setAlpha(1.0f);//透明度
        } else {
            mWhiteboardActionbar.setAlpha(0.8f);//透明度
        }
    }

    //设置是否为公共白板
    public void setdefaultWhiteboard(boolean isdefaultWhiteboard) {
        // Takes effect on the next show().
        this.isdefaultWhiteboard = isdefaultWhiteboard;
    }

    /**
     * 最大化窗口，重置时也会调用这个方法
     */
    public void maxWindow(boolean isMax) {
        // Restoring uses the original size, so any pinch-resized size is lost; the stored position
        // is reused as is.
        isMaxWindow = isMax;
        //设置窗口大小
        mWindowWidth = isMax ? mWhiteboardWidth : mOriginWindowWidth;
        mWindowHeight = isMax ? mWhiteboardHeight : mOriginWindowHeight;
        show();
        mPubMsgType = "full";
        // Publishes the "full" type; the message's "full" field carries the new isMaxWindow.
        pubMoreWhiteboardStateMsg();
    }

    //通知最大化窗口事件
    public void setStateCallBack(IWBStateCallBack mStateCallBack) {
        this.mStateCallBack = mStateCallBack;

    }

    public ShareDoc getCurrentDoc() {
        // Null when mCurrentfileId names no shared doc.
        return GardaVexWhiteBoardKit.getInstance().getShareDoc(mCurrentfileId);
    }

    /**
     * 重置最大又小窗口时调用此方法
     */
    public void resetMaxWindow() {
        // Also publishes a "full" state message through maxWindow.
        maxWindow(false);//设置窗口大小 处于小窗口
    }

    /**
     * 设置最大化或者小窗口
     */
    public void setMaxWindow(boolean isMaxWindow) {
        // Changes only the flag; no layout or message until the next show().
        this.isMaxWindow = isMaxWindow;
    }

    //判断当前视图是否为活动焦点
    public boolean isFront() {
        // Example: four children with one GONE give total 4-1-1 = 2, so the window is front only
        // at index 2; GONE children lower the target wherever they sit.
        if (mParentView == null) {
            return false;
        }
        int index = mParentView.indexOfChild(this);//获取坐标
        int total = mParentView.getChildCount() - 1;//View总数 -1
        for (int i = 0; i < mParentView.getChildCount(); i++) {
            if (mParentView.getChildAt(i).getVisibility() == View.GONE) {
                total -= 1;//数量修改
            }
        }
        return index == total;
    }

    //设置当前子View所展示的状态，并且抽离如何去展示当前View
    private void show() {
        // Picks one of three layouts: fullscreen, free window, or maximised/default filling the
        // whiteboard.
        int left, top, width, height;
        if (isFullScreen) {
            left = 0;
            top = 0;
            width = mWhiteboardWidth;
            height = mWhiteboardHeight;
            cleanBackground();
            doMaxWindow(false);
        } else if (!isMaxWindow && !isdefaultWhiteboard) {
            left = mPositionLeft;
            top = mPositionTop;
            width = mWindowWidth;
            height = mWindowHeight;
            setBackground(isFront());
            doMaxWindow(false);
            //更新比例
            mScaleOfWidth = mWindowWidth / (double)mWhiteboardWidth;
            mScaleOfHeight = mWindowHeight / (double)mWhiteboardHeight;
        } else {
            left = 0;
            top = 0;
            width = mWhiteboardWidth;
            height = mWhiteboardHeight;
            cleanBackground();
            // Only documents outside the "default" instance, or MP4 windows, get the maximised
            // document layout.
            if ((DocumentUtil.isWhiteboard(document_type) && !"default".equals(mWhiteInstanceId)) || DocumentUtil.isMp4(document_type)) {
                doMaxWindow(true);
            } else {
                doMaxWindow(false);
            }
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);

        // measure and layout are applied at once so getLeft/getTop, read by calculateDxDy and
        // calculateScale, match the new margins before the next layout pass.
        measure(width, height);
        layout(left, top, left + width, top + height);

        // Only free windows showing a non-media doc get a title bar, and the bar height is taken
        // from the child.
        if (!isFullScreen && !isMaxWindow && !isdefaultWhiteboard && !DocumentUtil.isMp3(document_type) && !DocumentUtil.isMp4(document_type)) {// 非全屏或最大化\\非默认白板\\非媒体
            removeWhiteboardActionbar();
            addWhiteboardActionbar();
            mChildViewWidth = width;
            mChildViewHeight = height - mWindowActionbarHeight;
        } else {
            removeWhiteboardActionbar();
            mChildViewWidth = width;
            mChildViewHeight = height;
        }

        // Subclasses size their content in this hook.
        setChildViewSize(mChildViewWidth, mChildViewHeight);
    }

    public void setChildViewSize(int width, int height) {
    }

    public int getChildViewWidth() {
        return mChildViewWidth;
    }

    public int getChildViewHeight() {
        return mChildViewHeight;
    }

    //获取当前View 是第几层 Z轴（用于切换置顶）
    public int getHierarchy() {
        // Index in the parent, where a higher index is drawn on top; 0 without a parent, the same
        // as the bottom child.
        if (mParentView == null) {
            return 0;
        }
        int hierarchy = mParentView.indexOfChild(this);

        return hierarchy;
    }

    //标题栏的关闭、最大化、最小化按钮
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_wb_close) {
            closeWindow();
        } else if (id == R.id.iv_wb_max) {
            // Toggles, so the same button both maximises and restores.
            clickMaxWindow(!isMaxWindow);
        } else if (id == R.id.iv_wb_min) {
            clickMinWindow();
        }
    }

    /**
     * 白板区域尺寸变化后更新窗口: the window keeps its share of the whiteboard's size and of the
     * free space around it.
     */
    public void updateWhiteboardSize() {
        // calculateSize also resets the default and restore sizes to the new area.
        calculateSize();
        // Before a windowed show() there are no ratios yet, so the default size stays.
        if (mScaleOfWidth > 0 && mScaleOfHeight > 0) {
            // E.g. a width ratio of 0.4 in a whiteboard now 1200 wide gives 480.
            mWindowWidth = (int) (mWhiteboardWidth * mScaleOfWidth);
            mWindowHeight = (int) (mWhiteboardHeight * mScaleOfHeight);
        }
        // Keeps the same share of free space; e.g. ratio 0.5 with 1200-480 = 720 free gives left
        // 360.
        mPositionLeft = (int) ((mWhiteboardWidth - mWindowWidth) * mScaleOfPositionLeft);
        mPositionTop = (int) ((mWhiteboardHeight - mWindowHeight) * mScaleOfPositionTop);
        show();
    }

    //最小化窗口
    public void clickMinWindow() {
        // Hidden first so the message reports "small" as true.
        setVisibility(GONE);//隐藏View
        mPubMsgType = "small";//小窗口状态
        pubMoreWhiteboardStateMsg();//发送状态
    }

    //最小化或恢复窗口时发送状态
    public void minOrResetWindow() {
        mPubMsgType = "small";
        pubMoreWhiteboardStateMsg();
    }

    //最大化窗口
    public void clickMaxWindow(boolean isMaxWindow) {
        maxWindow(isMaxWindow);
        // The callback is told of any maximise click, whether maximising or restoring.
        if (mStateCallBack != null) {
            mStateCallBack.onWindowlarge();//通知UI
        }
    }

    //移除窗口
    public void closeWindow() {
        // release() clears mParentView, so a second close returns here.
        if (mParentView == null) {
            return;
        }
        // Removal comes first; the media hook, manager and kit are told afterwards.
        mParentView.removeView(this);//移除
        removeMediaWindow();//移除视频
        MultiWhiteboardManager.getInstance().onDocRemoved(mCurrentfileId, mWhiteInstanceId);
        GardaVexWhiteBoardKit.getInstance().removeBoard(mWhiteInstanceId);
        release();//关闭
    }

    //点击全屏事件
    public void clickFullscreen(boolean isFullScreen) {
        if (mStateCallBack != null) {
            // Passes the board id, so mWhiteBoard must be set whenever a callback is registered.
            mStateCallBack.onWhiteBoardFullScreen(mWhiteBoard.getWhiteboardId(), isFullScreen);
        }
    }

    //退出全屏
    public void exitFullScreen() {
    }

    //移除标题头
    public void removeWhiteboardActionbar() {
        // Relies on the bar being at index 0 with the content after it; with a single child
        // nothing is removed.
        if (getChildCount() > 1) {
            removeViewAt(0);//一个窗口一个Actionbar
        }
    }

    //参与窗口的触摸事件 Touch
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Users whose RoomInterface role is not 0 get plain dispatch with no focus, drag or pinch
        // handling.
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (mySelf != null && mySelf.role != 0) {
            return super.dispatchTouchEvent(ev);
        }
        // Every touch from role 0 raises and activates the window, unless a cache view exists.
        focus(true);//设置焦点
        int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;//获取触摸动作
        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_DOWN:// 双指按下操作 缩放白板
                // No pinch resizing while maximised or fullscreen.
                if (isMaxWindow || isFullScreen) {
                    break;
                }
                isScale = true;
                mBeforeScaleLength = Tools.pointerDistance(ev);//获取缩放前的长度

                if (mCacheView == null) {
                    // Reuses a cache view already created by a title-bar drag.
                    mCacheView = createCacheView();//创建一个缓存页面
                }
                break;
            case MotionEvent.ACTION_MOVE://移动
                if (isScale) {
                    float currentLength = Tools.pointerDistance(ev);//获取当前缩放长度
                    double scaleLength = currentLength - mBeforeScaleLength;//获取缩放长度
                    // Scale relative to the current width; e.g. width 600 and fingers spread by 60
                    // px give 660/600 = 1.1, applied to both axes.
                    mSelfScale = (float)((double)mWindowWidth + scaleLength) / (float)mWindowWidth;
                    calculateScale();
                    scaleView(mCacheView, mSelfScale);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://离开事件
                if (isScale) {
                    calculateScale();
                    // Commits the clamped scale to the real window and publishes "resize".
                    scaleWindow(mSelfScale, true);
                    isScale = false;
                    mSelfScale = -1;
                    if (mCacheView != null) {
                        // Scale is reset before removing the preview from the parent.
                        mCacheView.setScaleX(1);
                        mCacheView.setScaleY(1);
                        mParentView.removeView(mCacheView);
                        mCacheView = null;
                    }
                }
                break;
            default:
                break;
        }
        if (isScale) {
            // During a pinch all events are consumed here and never reach the children.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 让窗口获取焦点
     *
     * @param can 是否可以取消 可以就true
     */
    public void focus(boolean can) {
        // Skipped in fullscreen and while a cache view exists, so the preview stays above the
        // window during a gesture.
        if (isFullScreen) {
            return;
        }
        if (mCacheView != null) {
            return;
        }
        if (!"default".equals(mWhiteInstanceId)) {
            // The "default" board stays at its own z-order.
            bringToFront();//显示焦点
        }
        // The manager is told even for "default"; can is passed through unchanged.
        MultiWhiteboardManager.getInstance().switchToWhiteboard(mWhiteInstanceId, can);//激活并更新白板窗口
    }

    /**
     * 计算缩放后的窗口大小是否合理
     */
    private void calculateScale() {
        //判断最大边界 High
        int maxHeight = mWhiteboardHeight - getTop();
        if (mWindowHeight * mSelfScale > maxHeight) {
            mSelfScale = maxHeight / (float)mWindowHeight;
        }
        //判断最大边界 Width
        int maxWidth = mWhiteboardWidth - getLeft();
        if (mWindowWidth * mSelfScale > maxWidth) {
            mSelfScale = maxWidth / (float)mWindowWidth;
        }
        //下限最小边界
        if (mOriginWindowWidth > mWindowWidth * mSelfScale) {
            mSelfScale = mOriginWindowWidth / (float)mWindowWidth;
        }
    }

    //返回缓存View  处理缓存事件 防止移动等直接设置对应参数后View出现抖动
    private View createCacheView() {
        //创建缓存view
        View view = new View(mContext);
        // Added to the parent as its last child, so it draws above every window.
        view.setBackgroundResource(R.drawable.win_border_translation);
        mParentView.addView(view);
        FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) getLayoutParams();

        // After addView the parent has already given the view FrameLayout.LayoutParams, so the
        // cast holds.
        FrameLayout.LayoutParams cacheParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        cacheParams.height = currentParams.height;
        cacheParams.width = currentParams.width;
        cacheParams.leftMargin = currentParams.leftMargin;
        cacheParams.topMargin = currentParams.topMargin;
        view.setLayoutParams(cacheParams);
        return view;
    }

    //缩放View
    private void scaleView(View view, float scale) {
        if (view != null && scale != -1) {
            // Pivot at the top-left, matching scaleWindow, which keeps the margins and grows right
            // and down.
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    //移动View
    private void translationView(View view, int dx, int dy) {
        if (view != null && (dx != 0 || dy != 0)) {
            // Translation is relative to the cache view's copied margins, so dx/dy are offsets
            // from the window's own position.
            view.bringToFront();
            view.setTranslationX(dx);
            view.setTranslationY(dy);
        }
    }

    /**
     * 缩放当前窗口
     *
     * @param scale       缩放比例
     * @param isPubRotate 是否需要广播
     */
    public void scaleWindow(float scale, boolean isPubRotate) {
        if (scale == -1) {
            return;
        }
        // Scale is applied to the current layout size, not to the mWindow fields; the margins stay
        // unchanged.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int positionLeft = params.leftMargin;
        int positionTop = params.topMargin;
        //设置新宽高
        mWindowHeight = (int)(params.height * scale);
        mWindowWidth = (int)(params.width * scale);
        // 窗口自适应边界
        if (positionLeft + mWindowWidth > mWhiteboardWidth) {
            mWindowWidth = mWhiteboardWidth - positionLeft;
        }

        if (positionTop + mWindowHeight > mWhiteboardHeight) {
            mWindowHeight = mWhiteboardHeight - positionTop;
        }

        mScaleOfWidth = mWindowWidth / (double)mWhiteboardWidth;
        mScaleOfHeight = mWindowHeight / (double)mWhiteboardHeight;

        FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) getLayoutParams();
        newParams.height = mWindowHeight;
        newParams.width = mWindowWidth;
        setLayoutParams(newParams);
        mChildViewWidth = mWindowWidth;
        // The bar height is subtracted whether or not a bar is shown.
        mChildViewHeight = mWindowHeight - mWindowActionbarHeight;
        setChildViewSize(mChildViewWidth, mChildViewHeight);

        if (isPubRotate) {
            mPubMsgType = "resize";//设置状态
            pubMoreWhiteboardStateMsg();
        }
    }

    /**
     * 移动窗口
     */
    public void moveWindows(int dx, int dy, final boolean isPubRotate) {
        if (dx == 0 && dy == 0) {
            return;
        }
        // Plays a relative slide for 300 ms; the real margins change only in onAnimationEnd.
        TranslateAnimation animation = new TranslateAnimation(0, dx, 0, dy);
        animation.setDuration(300);
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation before moving the margins stops the slide offset from
                // adding to the new position.
                clearAnimation();
                if (!isMaxWindow && !isFullScreen && !isdefaultWhiteboard) {//非全屏最大化默认白板
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    // dx and dy here are the method parameters, which shadow the drag fields.
                    int leftMargin = layoutParams.leftMargin + dx;
                    int topMargin = layoutParams.topMargin + dy;
                    //根据用户操作设置对应参数
                    int rightMargin = mWhiteboardWidth - mWindowWidth - leftMargin;
                    int bottomMargin = mWhiteboardHeight - mWindowHeight - topMargin;
                    // Each edge is clamped in turn; e.g. area 1000, window 400, left 500+200 = 700
                    // gives right -100, so right becomes 0 and left 600.
                    if (leftMargin <= 0) {
                        leftMargin = 0;
                        rightMargin = mWhiteboardWidth - mWindowWidth;
                    }

                    if (topMargin <= 0) {
                        topMargin = 0;
                        bottomMargin = mWhiteboardHeight - mWindowHeight;
                    }

                    if (rightMargin <= 0) {
                        rightMargin = 0;
                        leftMargin = mWhiteboardWidth - mWindowWidth;
                    }

                    if (bottomMargin <= 0) {
                        bottomMargin = 0;
                        topMargin = mWhiteboardHeight - mWindowHeight;
                    }
                    mPositionLeft = leftMargin;
                    mPositionTop = topMargin;
                    //更新比例
                    double leftRange = mWhiteboardWidth - mWindowWidth;
                    // Ratios are rebuilt from the clamped position so later size changes keep this
                    // placement.
                    mScaleOfPositionLeft = mPositionLeft / leftRange;
                    double topRange = mWhiteboardHeight - mWindowHeight;
                    mScaleOfPositionTop = mPositionTop / topRange;
                    //设置页面位置
                    layoutParams.leftMargin = leftMargin;
                    layoutParams.topMargin = topMargin;
                    layoutParams.rightMargin = rightMargin;
                    layoutParams.bottomMargin = bottomMargin;
                    layoutParams.width = mWindowWidth;
                    layoutParams.height = mWindowHeight;
                    setLayoutParams(layoutParams);

                    // Remote-driven moves pass false so they are not echoed back to the room.
                    if (isPubRotate) {
                        mPubMsgType = "drag";
                        pubMoreWhiteboardStateMsg();
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    //通过比例来调整白板位置
    public void moveWindowsOfScale(double[] scale, boolean ignoreAnim) {
        // Values below 0 mean no position; scale[0] and scale[1] are left/top ratios of the free
        // range.
        if (scale == null || scale[0] < 0 || scale[1] < 0) {
            return;
        }
        double x = scale[0];
        double y = scale[1];
        // E.g. area 1000, window 400, x 0.5 gives left 300.
        mPositionLeft = (int)((mWhiteboardWidth - mWindowWidth) * x);
        mPositionTop = (int)((mWhiteboardHeight - mWindowHeight) * y);
        //判断是否需要动画来进行移动
        if (ignoreAnim) {
            // Immediate path: show() places the window and rebuilds its bar.
            show();
        } else {
            //指定动画位移
            if (!isMaxWindow && !isFullScreen) {
                // Animated path: the slide starts from the current margins, and moveWindows clamps
                // and stores the final position; maximised or fullscreen windows only keep the new
                // values.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                int dx = mPositionLeft - params.leftMargin;//往右为正
                int dy = mPositionTop - params.topMargin;//往下为正
                // 动画移动
                moveWindows(dx, dy, false);
            }
        }
    }

    public void setViewSizeOfScale(double[] scale, boolean ignoreAnim) {
        if (scale == null || scale[0] < 0 || scale[1] < 0) {
            return;
        }
        // Only the height ratio is read; the width follows the 5:3 default.
        double y = scale[1];
        mWindowHeight = (int)(mWhiteboardHeight * y);
        // E.g. area height 600 and y 0.5 give 300 by 500.
        mWindowWidth = mWindowHeight * 5 / 3;
        //判断是否跟随变化
        if (ignoreAnim) {
            show();
        } else {
            if (!isMaxWindow && !isFullScreen) {
                //缩放窗口
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                // scaleWindow applies one height-based factor to both sides of the current size,
                // so here the width keeps the current aspect and the 5:3 width above is
                // overwritten.
                scaleWindow(mWindowHeight / (float)params.height, false);
            }
        }
    }

    //移动Mp3窗口同比例
    public void moveMp3WindowsOfScale(double[] scale) {
    }

    /**
     * Tool, undo, redo and clear operations do nothing in this class; subclasses supply them.
     */
    public void setToolsType(ToolsType toolsType) {
    }

    public void setToolsSize(int size) {
    }

    public void setToolsColor(int colorInt) {
    }

    public void undoEvent() {//撤销

    }

    public void redoEvent() {//重做

    }

    public void clearPaint() {//清除所有画笔
    }

    public void clearEvent() {//清除当前页面

    }

    public void clearSelectEvent() {//清除选中
    }

    public void refreshDrawView() {//重新绘制
        // Reloads the current page's strokes through the board when it exists.
        if (mWhiteBoard != null) {
            mWhiteBoard.reloadCurrentPaint();
        }
    }

    //设置白板背景
    public void setWhiteBoardDrawable(Drawable drawable) {
        if (mWhiteBoardView != null) {
            // The view gets the new value first so updateTheme can pick it up.
            mWhiteBoardView.setWhiteBoardDrawable(drawable);
        }
        if (mWhiteBoard != null) {
            mWhiteBoard.updateTheme();
        }
    }

    public void setWhiteBoardColor(int whiteBoardColor) {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setWhiteBoardColor(whiteBoardColor);
        }
        if (mWhiteBoard != null) {
            mWhiteBoard.updateTheme();
        }
    }

    public void setWhiteBoardWindowsBgColor(int bgColor) {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setWhiteWindowsBgColor(bgColor);
        }
        if (mWhiteBoard != null) {
            mWhiteBoard.updateTheme();
        }
    }

    public void onClassBegin() {
    }

    // 设置窗口显示标识、BaseSId参数、发送信令类型，由各子类根据实际情况，选择性设置
    public void setShowPageBean(DocumentUtil.DOCUMENT_TYPE document_type, boolean isMaxWindow) {
        this.document_type = document_type;
        // Before class starts the "default" board shows maximised.
        if ("default".equals(mWhiteInstanceId) && !WBSession.classStarted) {// 公共白板未上课最大化显示
            this.isMaxWindow = true;
        }
        // This is the parameter, which shadows the field; the method can only set the flag to
        // true, never clear it.
        if (isMaxWindow) {// 动态设置最大窗口标识
            this.isMaxWindow = true;
        }
    }

    public DocumentUtil.DOCUMENT_TYPE getDocument_type() {
        // Set through setShowPageBean.
        return document_type;
    }

    //判断当前是否是最大窗口
    public boolean isMaxWindow() {
        return isMaxWindow;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public String getWhiteInstanceId() {
        return mWhiteInstanceId;
    }

    //获取当前选择
    public WhiteBoard getWhiteBoard() {
        return mWhiteBoard;
    }

    //如果需要你必须重写
    public void setDocParams(Map<String, Object> docParams) {
    }

    //设置移动
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //判断是否足够权限
        if (RoomInfo.getInstance().getRoomRole() != 0) {
            return false;
        }
        // A pinch in progress takes precedence over dragging.
        if (isScale) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Coordinates are local to the title bar, which stays still during the drag, so
                // later getX minus downX is the total offset.
                downX = event.getX();//记录初始点
                downY = event.getY();//记录初始点
                if (mCacheView == null) {
                    mCacheView = createCacheView();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getX();//获取点
                float moveY = event.getY();//获取点
                dx = (int)(moveX - downX);//获取移动距离
                dy = (int)(moveY - downY);//获取移动距离
                // Any non-zero offset counts as a move; a plain tap does not move the window.
                if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                    isMove = true;
                    calculateDxDy();//限制面板不出边界
                    translationView(mCacheView, dx, dy);//移动
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (isMove) {
                    calculateDxDy();//计算移动距离 限制不出边界
                    // Commits the clamped offset with an animation and publishes "drag".
                    moveWindows(dx, dy, true);//移动到目标点
                    isMove = false;
                    dx = 0;
                    dy = 0;
                }
                // The preview is removed on every ACTION_UP, moved or not.
                if (mCacheView != null) {
                    mParentView.removeView(mCacheView);
                    mCacheView = null;
                }
            }
            break;
        }
        // Consumes the whole gesture so the bar keeps receiving move and up events.
        return true;
    }

    //修改移动边界 防止超出边界
    private void calculateDxDy() {
        int left, top, right, bottom;

        // Tests the window's current bounds shifted by the offset; e.g. left 50 with dx -80 gives
        // -30, so dx becomes -50, stopping at the edge.
        left = getLeft() + dx;
        top = getTop() + dy;
        right = getRight() + dx;
        bottom = getBottom() + dy;

        if (left <= 0) {
            dx = -getLeft();
        }

        if (right >= mWhiteboardWidth) {
            dx = mWhiteboardWidth - getRight();
        }

        if (top <= 0) {
            dy = -getTop();
        }

        if (bottom >= mWhiteboardHeight) {
            dy = mWhiteboardHeight - getBottom();
        }
    }

    //发送信令  创建当前页面
    //isConfirm为是否需要房间满足权限
    public void SignalingCreateWB(String wbInstanceId, boolean isConfirm) {
        // Sends only after class start and when RoomControler.hasFlag150() holds.
        if (WBSession.classStarted) {//白板处于打开状态
            //需要房间开启对应功能
            if (RoomControler.hasFlag150()) {
                //是管理者或不需要确认权限 才可以创建指令
                if (RoomInfo.getInstance().getRoomRole() != 0 && isConfirm) {
                    return;
                }
                // An instance already in the manager's ordered ids is not announced again.
                if (MultiWhiteboardManager.getInstance().getOrderedIds().contains(mWhiteInstanceId)) {//如果白板已经创建了
                    return;
                }
                final ShareDoc shareDoc = GardaVexWhiteBoardKit.getInstance().getShareDoc(mCurrentfileId);
                if (shareDoc == null) {//无效文档
                    return;
                }
                //view不可见则当前发送小窗口指令
                boolean isMinWindow = getVisibility() == GONE;//窗口是否可见

                try {
                    JSONObject fileInfo = Packager.toSummaryJson(shareDoc);//包装文档信息
                    JSONObject mJson = new JSONObject();
                    mJson.put("fileInfo", fileInfo);
                    mJson.put("type", "init");
                    mJson.put("small", isMinWindow);
                    mJson.put("full", isMaxWindow);
                    // Carries the ratios, not pixels, so receivers can rebuild the layout at their
                    // own size.
                    mJson.put("x", mScaleOfPositionLeft);
                    mJson.put("y", mScaleOfPositionTop);
                    mJson.put("width", mScaleOfWidth);
                    mJson.put("height", mScaleOfHeight);
                    mJson.put("instanceId", mWhiteInstanceId);

                    if (fileInfo != null) {
                        // The doc type comes from the packaged summary's filetype; a null summary
                        // sends nothing.
                        DocumentUtil.DOCUMENT_TYPE dt = DocumentUtil.typeFromName(Tools.optStringSafe(fileInfo, "filetype"));
                        switch (dt) {
                            case MP3:
                            case MP4: {
                                // Media docs add the sender's own peer id to the message; other
                                // docs send empty strings there.
                                String myUid = RoomInterface.getInstance().getMySelf().peerId;
                                // wbInstanceId is used only in the message id; the body always
                                // carries mWhiteInstanceId.
                                GardaVexWhiteBoardKit.getInstance().sendRoomMessage("CreateMoreWB", "CreateMoreWB_" + wbInstanceId, MsgType.__allExceptSender.name(), mJson.toString(), true, "", myUid, "");
                            }
                            break;
                            default:
                                GardaVexWhiteBoardKit.getInstance().sendRoomMessage("CreateMoreWB", "CreateMoreWB_" + wbInstanceId, MsgType.__allExceptSender.name(), mJson.toString(), true, "", "", "");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //发送状态
    public void pubMoreWhiteboardStateMsg() {
        // Publishes the stored type with the current position ratios as x and y.
        pubMoreWhiteboardStateMsg(mPubMsgType, mScaleOfPositionLeft, mScaleOfPositionTop);
    }


    //发送白板状态
    public void pubMoreWhiteboardStateMsg(final String type, final double scaleW, final double scaleH) {
        // Sends nothing before class start, or unless the flag check holds and the role is 0.
        if (!WBSession.classStarted) {
            return;
        }
        if (RoomControler.hasFlag150() && RoomInfo.getInstance().getRoomRole() == 0) {
            //如果此页面已经打开指定init 则不需要发送事件 重复效果
            if ("init".equals(type) && MultiWhiteboardManager.getInstance().getOrderedIds().contains(mWhiteInstanceId)) {
                return;
            }
            boolean isMinWindow = getVisibility() == GONE;//窗口是否可见
            try {
                ShareDoc shareDoc = GardaVexWhiteBoardKit.getInstance().getShareDoc(mCurrentfileId);//获取文档
                if (shareDoc == null) {
                    return;
                }
                JSONObject fileInfo = Packager.toSummaryJson(shareDoc);//包装文档信息
                JSONObject mJson = new JSONObject();
                mJson.put("fileInfo", fileInfo);
                mJson.put("type", type);
                mJson.put("small", isMinWindow);
                mJson.put("full", isMaxWindow);
                // scaleW and scaleH go into the x/y position fields; the size fields come from
                // mScaleOfWidth/mScaleOfHeight.
                mJson.put("x", scaleW);
                mJson.put("y", scaleH);
                mJson.put("width", mScaleOfWidth);
                mJson.put("height", mScaleOfHeight);
                mJson.put("instanceId", mWhiteInstanceId);
                // The CreateMoreWB_ id of this instance is passed alongside, linking this state to
                // the creation message.
                GardaVexWhiteBoardKit.getInstance().sendRoomMessage("MoreWhiteboardState", "MoreWhiteboardState_" + mWhiteInstanceId, MsgType.__allExceptSender.name(), mJson.toString(), true, "CreateMoreWB_" + mWhiteInstanceId, null, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //设置当前文档 唯一ID
    public void setCurrentFileID(String file) {
        Log.e("devlog", "setCurrentFileID: " + file);
        // Must be set before the title bar is built or any signal is sent, since all three read
        // it.
        mCurrentfileId = file;
    }

    public String getBaseFileID() {
        Log.e("devlog", "getBaseFileID: " + mCurrentfileId);
        return mCurrentfileId;
    }

    //设置允许使用画笔
    public void canDraw(boolean allowDraw) {
        // The flag is kept even if the view does not exist yet; an existing view is updated at
        // once.
        mCanDraw = allowDraw;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setCanDraw(allowDraw);
        }
    }

    public View getChildView() {
        return mChildView;
    }

    public void release() {//释放当前资源

        // Flags are cleared so a later show() would lay out a free window.
        isFullScreen = false;
        isMaxWindow = false;
        isScale = false;
        // Removes any live preview before the parent reference is dropped; this window itself is
        // not removed from the parent here.
        if (mCacheView != null && mParentView != null) {
            mParentView.removeView(mCacheView);
            mCacheView = null;
        }
        if (mParentView != null) {
            // With the parent gone, isFront returns false, getHierarchy returns 0 and closeWindow
            // does nothing.
            mParentView = null;
        }
        if(mChildView != null) {
            mChildView = null;
        }
    }
}
