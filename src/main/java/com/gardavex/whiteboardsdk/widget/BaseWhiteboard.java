/*
 * Abstract FrameLayout base for whiteboard implementations. It declares the drawing, document,
 * media and peer operations that subclasses must provide. It also holds the state they share: the
 * parent WhiteBoardView, the current ShareDoc, the content size and the page listener.
 * Construction runs init, which calls the subclass's initView and then initData. Page navigation
 * goes through two concrete helpers: calPageData turns the ShareDoc's page and step counters into
 * a serialized page bean, and setPageViewState reads a "page" object and pushes button and
 * page-number state to the listener on the UI thread.
 */
package com.gardavex.whiteboardsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnPageStatusListener;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.DocumentActionBean;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWhiteboard extends FrameLayout implements View.OnClickListener {

    public Context mContext;

    public OnPageStatusListener onPageListener;

    /**
     * init sets this to the view itself, and the sizing and getChildView code work on it as the
     * whiteboard's own frame.
     */
    public FrameLayout mFrameLayout;
    public WhiteBoardView mParentView;

    public String instanceId;


    /**
     * Filled from the parent's size by calculateWhiteboardSize, and zero until that posted task
     * runs.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * calPageData reads its page and step counters from here. While it is null, calPageData
     * returns an empty string.
     */
    public ShareDoc mShareDoc;

    public BaseWhiteboard(Context context) {
        this(context, null);
    }

    public BaseWhiteboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWhiteboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init runs inside the superclass constructor. So when a subclass's initView and initData
        // execute, that subclass's field initializers and constructor body have not run yet.
        init();
    }

    private void init() {
        setFocusable(false);
        mFrameLayout = this;
        setFocusable(false);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(false);
        // initView comes before initData, so data setup can rely on the views already being
        // created.
        initView();
        initData();
    }


    public abstract void initView();


    public abstract int getLayoutId();


    public abstract void initData();


    public abstract void setToolsSize(int size);

    /**
     * 设置画笔颜色
     *
     * @param colorRes 颜色
     */
    public abstract void setToolsColor(int colorRes);

    /**
     * 设置划笔类型
     *
     * @param type
     */
    public abstract void setToolsType(ToolsType type);

    public abstract void clearLocalPaint();

    public abstract void setSyncInterface(WhiteBoard wb);

    public abstract void setCompleteText(String text);

    public abstract void setDocParams(Map<String, Object> map);

    public abstract void setInputText(String text);

    public abstract void onChangeActionPen(LaserPenBean pen);

    public abstract void setVirtualWbId(String id);

    public abstract void refreshImage(Bitmap bmp, ShareDoc shareDoc);

    public abstract void leftOrRightPage(boolean next);

    public abstract void updatePaintData(ArrayList<TL_PadAction> padActionList, boolean isPPT);

    public abstract Object getChooseEvent();

    public abstract void setOnTextEventListener(OnTextEventListener listener);

    @Override
    public void onClick(View view) {

    }

    /**
     * 白板文档重新加载
     */
    public abstract void reloadCurrDocument();

    public abstract void setShareDoc(ShareDoc mShareDoc);

    public abstract void setPdfPath(File file, String mDocPath, ShareDoc mShareDoc);

    public abstract void scaleView(boolean b);

    public void calculateWhiteboardSize() {
        if (mParentView != null) {
            // Posting defers the size read until the parent's queued work runs after layout. With
            // no parent view set, nothing happens.
            mParentView.post(new Runnable() {
                @Override
                public void run() {
                    contentWidth = mParentView.getWidth();
                    contentHeight = mParentView.getHeight();
                    // The cast needs this view to already have FrameLayout-type layout params from
                    // its parent; otherwise it throws.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
                    lp.width = contentWidth;
                    lp.height = contentHeight;
                    mFrameLayout.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * 设置当前和总页数
     */
    public String calPageData() {
        if (mShareDoc == null) {
            return "";
        }

        DocumentActionBean mDocumentActionBean = new DocumentActionBean();
        DocumentActionBean.Page page = new DocumentActionBean.Page();

        int currentPage = mShareDoc.getCurrentPage();
        int totalPage = mShareDoc.getPageNum();

        page.setCurrentPage(currentPage);
        page.setTotalPage(totalPage);

        // Going back is possible only past page 1. For page 3 of 5, prev and next are both true,
        // while page 1 of 5 gives prev false.
        if (currentPage <= 1) {
            page.setPrevPage(false);
        } else {
            page.setPrevPage(true);
        }

        if (currentPage < totalPage) {
            page.setNextPage(true);
        } else {
            // On the last page, next stays enabled only when the file id is "0". So page 5 of 5
            // with id "0" still reports nextPage true.
            if (mShareDoc.getFileId().equals("0")) {
                page.setNextPage(true);
            } else {
                page.setNextPage(false);
            }
        }

        page.setPptstep(mShareDoc.getPptStep());
        page.setSteptotal(mShareDoc.getStepTotal());

        mDocumentActionBean.setPage(page);
        return mDocumentActionBean.toString();
    }

    public abstract void repeaterH5docSignal(String event, JSONObject obj, boolean repeatTransaction);

    public abstract void repeaterH5(String event, JSONObject obj);

    public abstract void peerJoin(String wbId, int sourceType, String deviceDes, int userId);

    public abstract void peerLeave(String wbId);

    public abstract void resetWhiteboardSize();

    /**
     * Returns this view, since init assigns mFrameLayout to this.
     */
    public View getChildView() {
        return mFrameLayout;
    }

    public int getGravity() {
        if (mParentView != null) {
            return mParentView.getGravity();
        } else {
            return Gravity.CENTER;
        }
    }

    public abstract void h5DocRecvRecord(String id, String url, long startTime);

    public abstract String getVideoIdFromStreamId(String streamId);

    public abstract String getIdFromClipBaseName(String clip_base_name);

    public void setWhiteBoardView(WhiteBoardView parentView) {
        mParentView = parentView;
    }

    /**
     * 设置当前播放的位置
     *
     * @param fileId
     * @param timeMs
     */
    public abstract void setCurrentPos(String fileId, long timeMs);

    public abstract void updateVideoAttr(String fileId, String attr, String value, String videoId);

    public abstract void h5DocRecvAudio(String id, String url, String audioNickname, long startTime);

    public abstract String getAudioIdFromAudioUrl(String url);

    /**
     * 主题切换
     */
    public abstract void updateTheme();

    public abstract void onDocAdd();

    // 根据 "page" 数据在主线程刷新左右翻页按钮状态和页码
    public void setPageViewState(String obj) {
        // Does nothing unless both a parent view and a page listener are set. The listener is
        // reached through runOnUiThread, so mContext must be an Activity. A malformed string is
        // caught and only logged.
        if (mParentView != null && onPageListener != null) {
            try {
                JSONObject page = new JSONObject(obj).optJSONObject("page");
                if (page != null) {
                    final boolean nextPage = page.optBoolean("nextPage");
                    final boolean prevPage = page.optBoolean("prevPage");
                    final boolean nextStep = page.optBoolean("nextStep");
                    final boolean prevStep = page.optBoolean("prevStep");
                    // Absent keys read as false or 0. For example,
                    // {"page":{"currentPage":1,"totalPage":3,"nextPage":true}} disables the left
                    // arrow, enables the right one and reports page 1 of 3.
                    final int currentPage = page.optInt("currentPage");
                    final int totalPage = page.optInt("totalPage");
                    page.optInt("pptstep");
                    page.optInt("steptotal");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An arrow is disabled only when both its page flag and its step flag
                            // are false. A pending step therefore keeps the arrow active even on
                            // the first or last page.
                            if (!prevPage && !prevStep) {
                                onPageListener.onLeftEnabled(false);
                            } else {
                                onPageListener.onLeftEnabled(true);
                            }
                            if (!nextPage && !nextStep) {
                                onPageListener.onRightEnabled(false);
                            } else {
                                onPageListener.onRightEnabled(true);
                            }
                            // A zero in either count is treated as unknown, and the page number is
                            // then not reported.
                            if (currentPage != 0 && totalPage != 0) {
                                onPageListener.onPageNumber(currentPage, totalPage);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSourceInstanceId(String sourceInstanceId) {
        this.instanceId = sourceInstanceId;
    }

    public abstract void setFileStatusListener(OnFileStatusListener fileStatusListener);

    public void setonPageStatusListener(OnPageStatusListener onPageStatusListener) {
        this.onPageListener = onPageStatusListener;
    }
}
