/*
 * Implements a draggable page-control bar for a whiteboard. Button clicks go to the WhiteBoard
 * (page turns, zoom, document reload) or to the CustomWhiteView (full screen, restore, close).
 * Once setWhiteBoard registers this view as the board's page-status listener, the board's
 * callbacks update the page counter, the arrow buttons and the zoom buttons. Each arrow update
 * then runs isDisablePage, which can override it based on the local user's role, WBSession class
 * state and RoomControler flags. Dragging the bar moves it within the size given by
 * setPageParentViewSize, and a five-second timer throttles reloads until it is cancelled on
 * detach.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.listener.OnPageStatusListener;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.ralvovo.R;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;

import java.util.Timer;
import java.util.TimerTask;

import skin.support.widget.SkinCompatFrameLayout;

/**
 * 白板翻页控件
 */

public class PagesView extends SkinCompatFrameLayout implements View.OnClickListener, OnPageStatusListener {

    public ImageView iv_reload;
    public ImageView iv_left, iv_right, iv_large, iv_small, iv_full,iv_reset_window,iv_close_window;
    public TextView tv_nums;
    public IWBStateCallBack stateCallBack;
    /**
     * Flipped by the full-screen button; setFullScreen writes it before it is reported to
     * stateCallBack.
     */
    public boolean isFullScreen = false;
    public WhiteBoard mWhiteBoard;

    public WhiteBoardView mWhiteBoardView;


    public CustomWhiteView mCustomWhiteView;
    /**
     * Touch position at ACTION_DOWN in this view's own coordinates, used as the grab point for
     * every later move.
     */
    public float downX;
    public float downY;
    /**
     * Bounds used to clamp dragging; both stay zero until setPageParentViewSize is called.
     */
    public int mPageParentViewWidth, mPageParentViewHeight;
    public boolean isYKDDoc;
    /**
     * True for five seconds after a reload; while set, further reload requests are ignored.
     */
    public boolean mTimestatu = false;
    public Timer timer;
    public TimerTask task;
    public boolean isMaxWindow;// 当前桌面是否为最大化

    public PagesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pages_view, this, true);
        iv_reload = view.findViewById(R.id.page_iv_reload);
        iv_left = view.findViewById(R.id.page_iv_left);
        tv_nums = view.findViewById(R.id.page_tv_nums);
        iv_right = view.findViewById(R.id.page_iv_right);
        iv_large = view.findViewById(R.id.page_iv_large);
        iv_small = view.findViewById(R.id.page_iv_small);
        iv_full = view.findViewById(R.id.page_iv_full_screen);
        iv_reset_window = view.findViewById(R.id.page_iv_reset_max_window);
        iv_close_window = view.findViewById(R.id.page_iv_close_window);
        // Shows a placeholder count until the board reports real numbers through onPageNumber.
        tv_nums.setText(String.format("%s / %s", 1, 1));
        // Without flag 150 the restore and close buttons start hidden, and setMaxView keeps them
        // hidden in that case too.
        if(!RoomControler.hasFlag150()){
            iv_reset_window.setVisibility(GONE);
            iv_close_window.setVisibility(GONE);
        }
        initListener();
    }

    public Context mContext;

    //手动刷新课件
    public void reload() {
        // Time() runs even when no board is attached, so the throttle window starts either way.
        if (!mTimestatu) {
            if (mWhiteBoard != null) {
                // Marks the reload button as loading; onLoadFileFinish clears it when the board
                // finishes.
                loadStatus(true);
                mWhiteBoard.reloadDocument();
            }
            Time();
        }
    }

    /**
     * Cancels any earlier timer first, so repeated calls restart the window instead of stacking
     * tasks. The flag is cleared on the Timer's own thread after 5000 ms.
     */
    public void Time() {
        release();
        mTimestatu = true;
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                mTimestatu = false;
            }
        };
        timer.schedule(task, 5 * 1000);
    }

    /**
     * Cancels both the Timer and its task so no pending run clears mTimestatu later; safe to call
     * when nothing is scheduled.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void initListener() {
        iv_reload.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_large.setOnClickListener(this);
        iv_small.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        iv_reset_window.setOnClickListener(this);
        iv_close_window.setOnClickListener(this);
    }


    /**
     * Registers the page-status listener only when a board is given; with a null board the views
     * are stored but no page callbacks arrive.
     */
    public void setWhiteBoard(WhiteBoardView mWhiteBoardView, WhiteBoard WhiteBoard, CustomWhiteView mCustomWhiteView) {
        this.mWhiteBoardView = mWhiteBoardView;
        this.mWhiteBoard = WhiteBoard;
        this.mCustomWhiteView = mCustomWhiteView;
        if (mWhiteBoard != null) {
            mWhiteBoard.setPageStatusListener(this);
        }
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each board action is silently skipped while no
        // board is attached.
        int i = v.getId();
        if (i == R.id.page_iv_reload) {
            reload();

        } else if (i == R.id.page_iv_left) {
            if (mWhiteBoard != null) {
                mWhiteBoard.turnPageLeft();
            }

        } else if (i == R.id.page_iv_right) {
            if (mWhiteBoard != null) {
                mWhiteBoard.turnPageRight();
            }

        } else if (i == R.id.page_iv_large) {
            if (mWhiteBoard != null) {
                mWhiteBoard.scaleView(true);
            }

        } else if (i == R.id.page_iv_small) {
            if (mWhiteBoard != null) {
                mWhiteBoard.scaleView(false);
            }

        } else if (i == R.id.page_iv_full_screen) {
            // Toggles first, so the callback below receives the new state.
            setFullScreen(!isFullScreen);
            if (stateCallBack != null && mWhiteBoard != null) {
                // Reports only once setWhiteBoard has supplied a board, since the id comes from
                // it.
                stateCallBack.onWhiteBoardFullScreen(mWhiteBoard.getWhiteboardId(), isFullScreen);
            }
        } else if (i == R.id.page_iv_reset_max_window) {// 还原
            if (mCustomWhiteView != null) {
                mCustomWhiteView.maxWindow(false);
            }

        } else if (i == R.id.page_iv_close_window) {// 关闭
            if (mCustomWhiteView != null) {
                mCustomWhiteView.closeWindow();
            }
        }

    }

    /**
     * 全屏设置
     *
     * @param fullScreen
     */
    public void setFullScreen(boolean fullScreen) {
        // Entering full screen hides the restore and close buttons. Leaving it shows them again
        // only if setMaxWindow last marked the desktop maximized, and the CustomWhiteView is told
        // last.
        isFullScreen = fullScreen;
        if (fullScreen) {
            iv_full.setImageResource(R.drawable.selector_page_exit_fullscreen);
            setMaxView(false);
        } else {
            if(isMaxWindow){
                setMaxView(true);
            }
            iv_full.setImageResource(R.drawable.selector_page_fullscreen);
        }
        if (mCustomWhiteView != null)
            mCustomWhiteView.setFullScreen(fullScreen);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the reload timer so it does not outlive the view.
        release();
    }

    @Override
    public void onVisibilityZoom(boolean start) {
        // A true start hides both zoom buttons; false shows them again.
        if (start) {
            iv_large.setVisibility(GONE);
            iv_small.setVisibility(GONE);
        } else {
            iv_large.setVisibility(VISIBLE);
            iv_small.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageNumber(int position, int index) {
        // Produces, for example, "3 / 10" when position is 3 and index is 10.
        String v = position + " / " + index;
        tv_nums.setText(v);
        // Assumes tv_nums sits in a LinearLayout; resetting the width to wrap lets it follow the
        // new text length.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_nums.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        tv_nums.setLayoutParams(layoutParams);
    }

    @Override
    public void onLeftEnabled(boolean position) {
        if (position) {
            iv_left.setImageResource(R.drawable.selector_page_left);
            iv_left.setEnabled(true);
        } else {
            iv_left.setImageResource(R.mipmap.icon_page_left_disable);
            iv_left.setEnabled(false);
        }
        // The state just applied may be overridden here by the role-based rules.
        isDisablePage();

    }

    @Override
    public void onRightEnabled(boolean position) {
        if (position) {
            iv_right.setImageResource(R.drawable.selector_page_right);
            iv_right.setEnabled(true);
        } else {
            iv_right.setImageResource(R.mipmap.icon_page_right_disable);
            iv_right.setEnabled(false);
        }
        isDisablePage();
    }

    /**
     * 翻页栏是否可点击
     */
    public void isDisablePage() {
        // Only student and hidden roles are changed; other roles keep the state from the board
        // callbacks. Before class starts, a student has the arrows disabled when hasFlag38 is
        // false; otherwise document page sync is turned off. During class, sync is turned on only
        // with hasFlag38, drawing rights and no parentRoomLecture; every other case disables the
        // arrows. The method never re-enables arrows itself.
        RoomUser roomuser = RoomInterface.getInstance().getMySelf();
        if (roomuser != null) {
            if (roomuser.role == RoomUser.ROLE_TYPE_STUDENT) {
                if (!WBSession.classStarted) {
                    if (!RoomControler.hasFlag38()) {//不允许直播前翻页
                        disablePageTurning();
                    } else {//允许直播前翻页
                        if (mWhiteBoardView != null) {
                            mWhiteBoardView.setSyncPageDoc(false);
                        }
                    }
                } else {
                    if (RoomControler.hasFlag38()) {//允许直播时翻页
                        if (roomuser.canDraw && !WBSession.parentRoomLecture) {//有画笔权限且非讲课转播
                            if (mWhiteBoardView != null) {
                                mWhiteBoardView.setSyncPageDoc(true);
                            }
                        } else {
                            disablePageTurning();
                        }
                    } else {
                        disablePageTurning();
                    }
                }
            }
            // Hidden users get the arrows disabled regardless of class state or flags.
            if (roomuser.role == RoomUser.ROLE_TYPE_HIDDEN) {//旁听
                disablePageTurning();
            }
        }

    }

    /**
     * 翻页栏加载状态
     *
     * @param loading 是否加载完文件，false  加载完文件   true  未加载完文件
     */
    public void loadStatus(boolean loading) {
        // Posting to the view's queue applies the change on the UI thread, so this can be called
        // from board callbacks on other threads.
        iv_reload.post(new Runnable() {
            @Override
            public void run() {
                iv_reload.setSelected(loading);
            }
        });
    }

    /**
     * 加载完文件
     */
    public void onLoadFileFinish() {
        loadStatus(false);
    }

    /**
     * 禁用翻页栏操作
     */
    public void disablePageTurning() {
        // Both null checks guard calls made before initView has found the views.
        if (iv_left != null && iv_right != null) {
            iv_left.setImageResource(R.mipmap.icon_page_left_disable);
            iv_right.setImageResource(R.mipmap.icon_page_right_disable);
            iv_left.setEnabled(false);
            iv_right.setEnabled(false);
        }
    }

    /**
     * 启用翻页栏操作
     */
    public void enablePageTurning() {
        // Enables both arrows unconditionally, without the role checks in isDisablePage.
        if (iv_left != null && iv_right != null) {
            iv_left.setImageResource(R.drawable.selector_page_left);
            iv_left.setEnabled(true);
            iv_right.setImageResource(R.drawable.selector_page_right);
            iv_right.setEnabled(true);
        }
    }

    /**
     * 课件页面方法监听
     *
     * @param scale
     */
    @Override
    public void onScale(float scale) {
        // Compares the float exactly: 1.0 disables zoom-out and 3.0 disables zoom-in. Any other
        // value, such as 2.0, enables both buttons.
        if (scale == 1.0) {//最小
            iv_large.setImageResource(R.drawable.selector_page_large);
            iv_small.setImageResource(R.mipmap.icon_page_small_disable);
            iv_large.setEnabled(true);
            iv_small.setEnabled(false);
        } else if (scale == 3.0) {//最大
            iv_large.setImageResource(R.mipmap.icon_page_large_disable);
            iv_small.setImageResource(R.drawable.selector_page_small);
            iv_large.setEnabled(false);
            iv_small.setEnabled(true);
        } else {
            iv_large.setImageResource(R.drawable.selector_page_large);
            iv_small.setImageResource(R.drawable.selector_page_small);
            iv_large.setEnabled(true);
            iv_small.setEnabled(true);
        }
    }


    /**
     * 设置控件父View宽高
     *
     * @param width
     * @param height
     */
    public void setPageParentViewSize(int width, int height) {
        mPageParentViewWidth = width;
        mPageParentViewHeight = height;
    }

    /**
     * 触摸事件，实现移动位置功能
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, is what keeps the MOVE events of
        // a drag arriving. Pointer actions are not masked, so multi-touch codes fall through
        // unhandled.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Because the view moves under the finger, local coordinates measure the offset
                // from the original grab point. For example, a grab at x=20 with the finger now at
                // x=35 moves the bar 15 px right.
                moveWindows((int) (moveX - downX), (int) (moveY - downY));
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    /**
     * 移动白板窗口
     *
     * @param dx
     * @param dy
     */
    private void moveWindows(int dx, int dy) {
        // Clamps the shifted rectangle to the parent bounds while keeping the view's size. For
        // example, with a parent width of 800, a view width of 200, left at 650 and dx of 20, r
        // becomes 870; it is clamped to 800, and l becomes 600.
        int l = getLeft() + dx;
        int t = getTop() + dy;
        int r = getRight() + dx;
        int b = getBottom() + dy;
        //下面判断移动是否超出父View范围
        if (l < 0) {
            l = 0;
            r = l + getWidth();
        }
        if (t < 0) {
            t = 0;
            b = t + getHeight();
        }
        if (r > mPageParentViewWidth) {
            r = mPageParentViewWidth;
            l = r - getWidth();
        }
        if (b > mPageParentViewHeight) {
            b = mPageParentViewHeight;
            t = b - getHeight();
        }
        layout(l, t, r, b);
    }

    /**
     * 设置白板回调监听
     *
     * @param listener
     */
    public void setStateCallBack(IWBStateCallBack listener) {
        this.stateCallBack = listener;
    }

    /**
     * 标记当前为YKD课件
     */
    public void setYKDDoc() {
        isYKDDoc = true;
    }

    /**
     * 设置当前桌面为最大化
     * @param maxWindow
     */
    public void setMaxWindow(boolean maxWindow) {
        // Stored so that setFullScreen can restore the buttons when leaving full screen.
        isMaxWindow = maxWindow;
        setMaxView(maxWindow);
    }

    /**
     * Shows the restore and close buttons only when flag 150 is set, show is true and the local
     * user is a teacher; every other combination hides them.
     */
    private void setMaxView(boolean show){
        RoomUser roomuser = RoomInterface.getInstance().getMySelf();
        if(RoomControler.hasFlag150()){
            if (show && roomuser != null && roomuser.role == RoomUser.ROLE_TYPE_TEACHER) {// 仅老师显示
                iv_close_window.setVisibility(VISIBLE);
                iv_reset_window.setVisibility(VISIBLE);
            }else {
                iv_close_window.setVisibility(GONE);
                iv_reset_window.setVisibility(GONE);
            }
        }else {
            iv_close_window.setVisibility(GONE);
            iv_reset_window.setVisibility(GONE);
        }
    }

}
