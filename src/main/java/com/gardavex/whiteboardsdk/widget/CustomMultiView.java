/*
 * Hosts one shared whiteboard page as a stack of views: a web view, a PDF view, an image view, a
 * drawing pad and a loading spinner. setShareDoc and updateShowPage show the views that match the
 * current document's type. calViewSize fits the visible content and the drawing pad into one
 * letterboxed rectangle inside contentWidth × contentHeight, so strokes line up with the page, and
 * three Translation objects pan and zoom the PDF, image and pad together. Callbacks from the
 * page's JavaScript bridge arrive through the OnIWBCallBack and OnFileStatusListener methods and
 * are passed on to FileMediaManage, CallJSInterface or the outside listener. Page messages that
 * arrive before onPageFinished, and video attributes that arrive before a media manager exists,
 * wait in mH5ActionCache until they can be replayed.
 */
package com.gardavex.whiteboardsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.R;
import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.listener.sdk.OnEditTextInputControl;
import com.gardavex.whiteboardsdk.listener.sdk.OnIWBCallBack;
import com.gardavex.whiteboardsdk.listener.sdk.OnPaintPadActionUp;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.FileMediaManage;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.SignalingUtils;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.H5CacheMessage;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.pdfview.PDFView;
import com.gardavex.whiteboardsdk.pdfview.source.DocumentSource;
import com.gardavex.whiteboardsdk.room.CallJSInterface;
import com.gardavex.whiteboardsdk.room.JSWhitePadInterface;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil.DOCUMENT_TYPE;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the drawing pad's stroke-end and text-input callbacks as well as the web bridge and
 * file status callbacks, so one instance handles all of them. initView must run before initData,
 * because initData wires the bridge and the Translation objects to views that initView creates.
 */
public class CustomMultiView extends BaseWhiteboard implements OnPaintPadActionUp, OnEditTextInputControl,
        OnIWBCallBack, OnFileStatusListener {

    /**
     * Drives the once-a-second countdown of nickname labels through MyRunnable. It is set to null
     * on detach.
     */
    public Handler myhandler = new Handler();
    /**
     * Nickname labels currently on screen. Each label's Integer tag holds the seconds it has left
     * before MyRunnable removes it.
     */
    public final List<TextView> txtList = new ArrayList<>();
    public Runnable mRunnable;

    /**
     * PDF configurators cached by the path given to setPdfPath. loadPDF looks them up by fileId +
     * "-" + currentPage, so a configurator is loaded only when that path was the same string.
     */
    public Map<String, PDFView.Configurator> pdfConfig = new HashMap<>();
    /**
     * Last bitmap passed to refreshImage. updateImageViewSize takes the image's aspect ratio from
     * it.
     */
    public Bitmap mBitmap;

    public CallJSInterface mCallJSInterface;
    public JSWhitePadInterface mJsWhitePadInterface;

    public EditText paintPadLocationEditText;
    public WhiteBoardView mParentView;
    public WhiteBoard mWhiteBoard;
    public FileMediaManage mVideoManage;
    public PdfiumCore pdfiumCore;

    /**
     * Last result reported to onDocumentLoadFinished.
     */
    public boolean isDocumentLoadSuccess;
    /**
     * Set once the page has loaded. repeaterH5 and setDocParams check it to decide between sending
     * at once and keeping the data for onPageFinished.
     */
    public boolean isPageFinished;
    /**
     * Lets updateShowPage raise the spinner for PDF and image documents. This class only ever sets
     * it to true, so after the first time the spinner is not raised again through that path.
     */
    public boolean isShow;
    public ImageView mIvPad;
    public Translation mIvTranslation;
    public PDFView mPDFView;
    public PaintPadView mPaintPadView;
    public Translation mPdfTranslation;
    public ProgressBar mProgressBar;
    public Translation mTranslation;
    public FrameLayout mWBContainer;
    public X5WebView mWebView;

    /**
     * -1 means no PDF page size has been read yet, and updatePDFViewSize skips sizing until
     * setPdfPath fills both values.
     */
    public int mPDFwidth = -1;
    public int mPDFheight = -1;

    /**
     * 白板显示比例,默认16:9
     * 0 4:3
     * 1 16:9
     * 其他 使用 frontIrregular
     */
    public int frontScale = 1;
    /**
     * Width/height ratio for web documents when frontScale is neither 0 nor 1. The default is the
     * value of 16 / 9.
     */
    public double frontIrregular = 1.777777777777777;
    /**
     * Outside receiver for media and file-load events. Several of the forwarders below pass events
     * on only when the parent view's allow flags permit it.
     */
    public OnFileStatusListener onFileListener;

    /**
     * Doc params set before the page finished loading. onPageFinished sends them again so the page
     * still receives them.
     */
    public Map<String,Object> docParams;
    /**
     * 为了处理页面加载时
     * 释放重压音视频文件属性操作缓存
     */
    public List<H5CacheMessage> mH5ActionCache = Collections.synchronizedList(new ArrayList<H5CacheMessage>());

    /**
     * Builds through the base class. The child views are created in initView and the bridge
     * objects in initData.
     */
    public CustomMultiView(Context context) {
        super(context);
    }

    public CustomMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMultiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        // Every content view fills the frame at first. The calViewSize helpers later replace the
        // width, height and gravity with the fitted rectangle.
        ViewGroup.LayoutParams layoutParameter = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 60 × 60 pixel spinner, centred over the content.
        FrameLayout.LayoutParams loadingParam = new FrameLayout.LayoutParams(60, 60);
        loadingParam.gravity = Gravity.CENTER;

        View topView = new View(mContext);
        topView.setLayoutParams(layoutParameter);
        topView.setBackgroundColor(Color.TRANSPARENT);
        topView.setFocusable(false);

        mWBContainer = new FrameLayout(mContext);
        mWBContainer.setLayoutParams(layoutParameter);

        mWebView = new X5WebView(mContext);
        mWebView.setLayoutParams(layoutParameter);
        mWebView.setFocusable(false);
        mWebView.setVisibility(GONE);
        mWBContainer.addView(mWebView);

        mPDFView = new PDFView(mContext);
        mPDFView.setLayoutParams(layoutParameter);
        mPDFView.setFocusable(false);
        mPDFView.setBackgroundColor(Color.TRANSPARENT);
        mPDFView.setVisibility(GONE);

        mIvPad = new ImageView(mContext);
        mIvPad.setLayoutParams(layoutParameter);
        mIvPad.setFocusable(false);
        mIvPad.setBackgroundColor(Color.TRANSPARENT);
        mIvPad.setVisibility(GONE);

        mPaintPadView = new PaintPadView(mContext);
        mPaintPadView.setLayoutParams(layoutParameter);
        mPaintPadView.setFocusable(false);
        mPaintPadView.setBackgroundColor(Color.TRANSPARENT);
        mPaintPadView.setVisibility(GONE);

        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setFocusable(false);
        mProgressBar.setVisibility(GONE);
        mProgressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.load_anim));

        // FrameLayout draws later children on top. From bottom to top the order is: transparent
        // backdrop, web container, PDF, image, drawing pad, spinner. The pad must stay above the
        // three content views so that strokes cover them and it receives the touches.
        mFrameLayout.addView(topView);
        mFrameLayout.addView(mWBContainer);
        mFrameLayout.addView(mPDFView);
        mFrameLayout.addView(mIvPad);
        mFrameLayout.addView(mPaintPadView);
        mFrameLayout.addView(mProgressBar, loadingParam);

        mPaintPadView.setmPaintPadActionUp(this);
        mPaintPadView.setmEditTextInputControl(this);

        // Created only once, so calling initView again keeps the existing Pdfium instance.
        if (pdfiumCore == null)
            pdfiumCore = new PdfiumCore(mContext);
    }

    @Override
    public void initData() {
        mJsWhitePadInterface = new JSWhitePadInterface();
        mJsWhitePadInterface.setCallBack(this);
        mJsWhitePadInterface.setFileStatusListener(this);
        mWebView.addJavascriptInterface(mJsWhitePadInterface, "JSWhitePadInterface");

        mCallJSInterface = new CallJSInterface();
        mCallJSInterface.setWebView(mWebView);

        // One Translation per movable layer (pad, image, PDF). The move and scale handlers below
        // drive all three with the same values so the layers stay aligned.
        mTranslation = new Translation(mPaintPadView);
        mIvTranslation = new Translation(mIvPad);
        mPdfTranslation = new Translation(mPDFView);
        mPaintPadView.SetPaintToMove(new PaintPadView.toMove() {
            @Override
            public void move(float x, float y) {
                // Ignores gestures once any view is gone. mPDFView, for example, is set to null in
                // onDetachedFromWindow.
                if (mIvPad == null || mPDFView == null || mWebView == null || mPaintPadView == null)
                    return;
                responseOnTouchMove(x, y);
            }

            @Override
            public void onScale(float scale) {
                if (mIvPad == null || mPDFView == null || mWebView == null || mPaintPadView == null)
                    return;
                responseOnScale(scale);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVideoManage != null) {
            mVideoManage.releaseAll();
            mVideoManage = null;
        }

        if (myhandler != null) {
            myhandler.removeCallbacks(mRunnable);
            mRunnable = null;
            myhandler = null;
        }

        if (mPDFView != null) {
            mPDFView.recycle();
            mPDFView = null;
        }

        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mCallJSInterface != null) {
            mCallJSInterface.release();
            mCallJSInterface = null;
        }

        if (mTranslation != null)
            mTranslation = null;
        if (mIvTranslation != null)
            mIvTranslation = null;
        if (mPdfTranslation != null)
            mPdfTranslation = null;
        if (pdfConfig != null)
            pdfConfig.clear();
        mH5ActionCache.clear();
    }

    @Override
    public void onPageFinished() {
        isPageFinished = true;
        if (GardaVexRoomManage.getInstance().getWhiteBoardList().size() > 0 && mCallJSInterface != null) {
            List<Object[]> pageInfos = GardaVexWhiteBoardKit.getInstance().getPageInfos();
            // Replays every known peer to the freshly loaded page. Each entry holds peer id, app
            // token, custom role name and hand, in that order, matching the casts.
            for (Object[] infos : pageInfos) {
                peerJoin((String) infos[0], (int) infos[1], (String) infos[2], (Integer) infos[3]);
            }
            mCallJSInterface.setReady(isPageFinished);
            mCallJSInterface.setDocParams(docParams);
            mCallJSInterface.updateWebAddressInfo();
            // The page expects "0" when publishing is allowed and "1" when it is not, which is the
            // inverse of the boolean.
            mCallJSInterface.setAllowPptPubVideo(mParentView.isAllowPptPubVideo() ? "0" : "1");
            mCallJSInterface.setAllowPptPubAudio(mParentView.isAllowPptPubAudio() ? "0" : "1");
            mCallJSInterface.setMyselfInfo(mParentView.getUserRole());
            if (mShareDoc != null) {
                mCallJSInterface.notifyPreLoadingFile(mShareDoc.toString());
                // The default instance announces with "ShowPage" and any other instance with
                // "ExtendShowPage". The same rule is used in updateShowPage.
                mCallJSInterface.pubMsg(mShareDoc.toString(), instanceId.equals("default") ? "ShowPage" : "ExtendShowPage");
            }
            releaseH5ActionCache();
        }
    }

    @Override
    public void onDocAdd() {
        if (isPageFinished)
            onPageFinished();
    }

    @Override
    public void onDocumentInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("scale")) {
                frontScale = jsonObject.optInt("scale");
                frontIrregular = jsonObject.optDouble("irregular");
                setPageViewState(json);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        calViewSize();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setWhiteBoardView(WhiteBoardView parentView) {
        super.setWhiteBoardView(parentView);
        mParentView = parentView;
        if (mPaintPadView != null) {
            mPaintPadView.setWhiteBoardView(parentView);
        }
        if (mJsWhitePadInterface != null)
            mJsWhitePadInterface.setBoardView(mParentView);
    }

    @Override
    public void setSyncInterface(WhiteBoard iSync) {
        mWhiteBoard = iSync;
        if (mPaintPadView != null)
            mPaintPadView.setSyncInterface(iSync);
    }

    @Override
    public void setPdfPath(File file, String path, ShareDoc shareDoc) {
        if (shareDoc == null || mWhiteBoard == null)
            return;
        if (mPaintPadView.getVisibility() == GONE)
            mPaintPadView.setVisibility(VISIBLE);
        if (!mShareDoc.getFileId().equals(shareDoc.getFileId()) || mPDFView == null) {
            return;
        }
        // Reuses the configurator for a path already seen, so paging back to a page does not build
        // a new one.
        PDFView.Configurator mPDFConfig;
        if (pdfConfig.size() > 0 && pdfConfig.containsKey(path)) {
            mPDFConfig = pdfConfig.get(path);
        } else {
            mPDFConfig = mPDFView.fromFile(file);
            pdfConfig.put(path, mPDFConfig);
        }
        DocumentSource mDocumentSource = mPDFConfig.getDocumentSource();
        try {
            // Opens the document only to read page 0's size, then closes it. The size gives
            // mPDFwidth/mPDFheight, which updatePDFViewSize needs. calViewSize then calls loadPDF
            // to render. On IOException the spinner stays up and the size stays unchanged.
            PdfDocument pdfDocument = mDocumentSource.loadDocument(mContext, pdfiumCore, "");
            Size size = pdfiumCore.getPageSize(pdfDocument, 0);
            pdfiumCore.closeDocument(pdfDocument);
            int width = size.getWidth();
            int height = size.getHeight();
            mPDFwidth = width;
            mPDFheight = height;
            calViewSize();
            hideLoading();
            mWhiteBoard.refreshPaint(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDocumentLoadFinished(boolean isSuccess) {
        isDocumentLoadSuccess = isSuccess;
        if (mCallJSInterface != null) {
            mCallJSInterface.updateWebAddressInfo();
            mCallJSInterface.setAllowPptPubVideo(mParentView.isAllowPptPubVideo() ? "0" : "1");
            mCallJSInterface.setAllowPptPubAudio(mParentView.isAllowPptPubAudio() ? "0" : "1");
            mCallJSInterface.setMyselfInfo(mParentView.getUserRole());
        }
    }

    @Override
    public void refreshImage(Bitmap mFormat, ShareDoc shareDoc) {
        if (shareDoc == null || mWhiteBoard == null || !mShareDoc.getFileId().equals(shareDoc.getFileId()))
            return;
        mBitmap = mFormat;
        mIvPad.setImageBitmap(mFormat);
        mPaintPadView.setVisibility(VISIBLE);
        calViewSize();
        hideLoading();
        mWhiteBoard.refreshPaint(false);
    }

    @Override
    public void updatePaintData(ArrayList<TL_PadAction> actionUndoSet, boolean init) {
        if (mPaintPadView != null) {
            mPaintPadView.updatePaintData(actionUndoSet, init);
        }
    }

    @Override
    public void drawSelectBrush(boolean isSelect) {
        if (mWhiteBoard != null)
            mWhiteBoard.notifyLaserEnabled(isSelect);
    }

    @Override
    public Object getChooseEvent() {
        return mPaintPadView != null ? mPaintPadView.getChooseEvent() : null;
    }

    @Override
    public void clearLocalPaint() {
        if (mPaintPadView != null)
            mPaintPadView.clearPaint();
    }

    @Override
    public void scaleView(boolean isFocus) {
        if (mShareDoc == null || mTranslation == null || mPdfTranslation == null ||
                mIvTranslation == null || mPaintPadView == null)
            return;
        DOCUMENT_TYPE documentType = CHDocumentUtil.getDocumentType(mShareDoc);
        if (documentType == DOCUMENT_TYPE.WEBVIEW)
            return;
        mTranslation.zoom(isFocus);
        mPdfTranslation.zoom(isFocus);
        mIvTranslation.zoom(isFocus);
        if (onPageListener != null) {
            onPageListener.onScale(mTranslation.getScale());
        }
    }

    @Override
    public void resetWhiteboardSize() {
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                contentWidth = mParentView.getWidth();
                contentHeight = mParentView.getHeight();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
                layoutParams.width = contentWidth;
                layoutParams.height = contentHeight;
                mFrameLayout.setLayoutParams(layoutParams);
                calViewSize();
                if (mShareDoc == null || mWhiteBoard == null)
                    return;
                DOCUMENT_TYPE documentType = CHDocumentUtil.getDocumentType(mShareDoc);
                if (documentType == DOCUMENT_TYPE.IMAGE || documentType == DOCUMENT_TYPE.PDF) {
                    mWhiteBoard.refreshPaint(false);
                }
            }
        });
    }


    public void hideLoading() {
        // Checks visibility before hiding so repeated calls cost nothing.
        if (mProgressBar != null) {
            if (mProgressBar.getVisibility() == VISIBLE)
                mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * 翻页
     *
     * @param action true 向后翻页 false 向前翻页
     */
    @Override
    public void leftOrRightPage(boolean action) {
        if (mShareDoc == null)
            return;
        JSONObject jsonObject = Packager.toSummaryJson(mShareDoc);
        LogPoint.getInstance().record(EventType.courseware_page, "课件翻页", "");
        GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "课件翻页：" + "课件:" + jsonObject.toString());
        //非H5文档在本地处理页数限制，H5文档交由网页翻页
        if (!CHDocumentUtil.isH5Document(mShareDoc)) {
            // File id "0" is a board that can grow. Paging forward past the last page adds a page
            // and tells the other participants the new total. Example: on page 3 of 3, forward
            // gives currentPage 4 > 3, so WBPageCount is sent with totalPage 4 and pageNum becomes
            // max(4, 3) = 4.
            if (action) {
                if (mShareDoc.getFileId().equals("0")) {
                    mShareDoc.setCurrentPage(mShareDoc.getCurrentPage() + 1);
                    if (mShareDoc.getCurrentPage() > mShareDoc.getPageNum()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("totalPage", mShareDoc.getCurrentPage());
                        map.put("fileid", 0);
                        map.put("sourceInstanceId", instanceId);
                        GardaVexRoomManage.getInstance().publishMessageNoExtra("WBPageCount", "WBPageCount", "__allExceptSender",
                                new JSONObject(map).toString(), true,
                                null, null);
                    }
                } else {
                    // Other documents stop at the last page. From page 5 of 5, forward returns
                    // without changing anything.
                    if (mShareDoc.getCurrentPage() + 1 > mShareDoc.getPageNum()) {
                        return;
                    }
                    mShareDoc.setCurrentPage(mShareDoc.getCurrentPage() + 1);
                }
                mShareDoc.setPageNum(Math.max(mShareDoc.getCurrentPage(), mShareDoc.getPageNum()));
            } else {
                // Paging back stops at page 1. From page 1, 1 - 1 = 0 is not above zero, so the
                // call returns.
                if (mShareDoc.getCurrentPage() - 1 <= 0) {
                    return;
                }
                mShareDoc.setCurrentPage(mShareDoc.getCurrentPage() - 1);
            }
            // The new page is broadcast only when the parent has page sync turned on. Otherwise
            // the change stays local.
            if (mParentView != null && mParentView.isSyncPageDoc())
                SignalingUtils.sendShowPage(instanceId, mShareDoc);
        } else {
            // H5 documents count their own slides and steps, so the direction is only handed to
            // the page.
            if (mCallJSInterface != null) {
                if (action) {
                    mCallJSInterface.notifySlideOrStep(true, mShareDoc);
                } else {
                    mCallJSInterface.notifySlideOrStep(false, mShareDoc);
                }
            }
        }

    }


    @Override
    public void onAddInjectStreamUrl(String id, String name, String url, JSONObject mediaInfo) {
        if (onFileListener != null && mParentView != null && !mParentView.isAllowPptPubVideo())
            onFileListener.onAddInjectStreamUrl(id, name, url, mediaInfo);
    }

    @Override
    public void onStartPlayAudio(String fileid, String path) {
        if (onFileListener != null && mParentView != null && !mParentView.isAllowPptPubVideo())
            onFileListener.onStartPlayAudio(fileid, path);
    }

    @Override
    public void onStopPlayAudio(String documentid, String path) {
        if (onFileListener != null && mParentView != null && !mParentView.isAllowPptPubVideo())
            onFileListener.onStopPlayAudio(documentid, path);
    }

    @Override
    public void onLoadFileStart(ShareDoc shareDoc) {

    }

    @Override
    public void onLoadFileFinish(String key) {
        if (onFileListener != null)
            onFileListener.onLoadFileFinish(key);
    }

    @Override
    public void onLoadFileFailed(String key) {
        if (onFileListener != null)
            onFileListener.onLoadFileFailed(key);
    }

    @Override
    public void documentPreloadingEnd() {

    }

    @Override
    public void drawActionUp(PointF point, String userName) {
        if (mParentView.isShowWrite() && mParentView.isCanDraw()) {
            String nickName = GardaVexRoomManage.getInstance().getUserId();
            if (nickName != null) {
                TextView view = new TextView(getContext());
                view.setTextColor(Color.BLACK);
                view.setText(nickName);
                view.setTextSize(8);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The point is in pad coordinates, and the label sits in the frame. Adding half
                // the size difference converts between them when the pad is centred. Example:
                // frame 1000 wide and pad 800 wide gives otherX = 100, so x = 50 lands at 150.
                int otherX = (mFrameLayout.getMeasuredWidth() - mPaintPadView.getMeasuredWidth()) / 2;
                int otherY = (mFrameLayout.getMeasuredHeight() - mPaintPadView.getMeasuredHeight()) / 2;
                lp.setMargins((int) (point.x + otherX), (int) (point.y + otherY), 0, 0);
                view.setLayoutParams(lp);
                // 3 is the number of one-second ticks the label lives before MyRunnable removes
                // it.
                view.setTag(3);
                txtList.add(view);
                mFrameLayout.addView(view);
                if (mRunnable == null) {
                    mRunnable = new MyRunnable();
                }
                // The same runnable is reused across strokes, so every label counts down on one
                // shared chain of posts.
                // A chain is already pending while earlier labels remain, so it is started only
                // for the first label.
                if (txtList.size() == 1)
                    myhandler.postDelayed(mRunnable, 1000);
            }
        }
    }

    @Override
    public void changeTextInput(String text) {
        if (paintPadLocationEditText != null)
            paintPadLocationEditText.setText(text);
    }

    @Override
    public void setInputText(String text) {
        if (mPaintPadView != null)
            mPaintPadView.setInputText(text);
    }

    @Override
    public void showTextInput(float x, float y, int textSize, int color) {
        if (paintPadLocationEditText != null) {
            mFrameLayout.removeView(paintPadLocationEditText);
        }
        paintPadLocationEditText = new EditText(getContext());
        paintPadLocationEditText.setTextColor(color);
        paintPadLocationEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        paintPadLocationEditText.setPadding(0, 0, 0, 0);
        paintPadLocationEditText.setBackground(getResources().getDrawable(R.drawable.ys_paintpad_ed_bg));
        paintPadLocationEditText.setMaxWidth((int) (mPaintPadView.getMeasuredWidth() - x));
        paintPadLocationEditText.setMinWidth(30);
        paintPadLocationEditText.setCursorVisible(false);
        RelativeLayout.LayoutParams imageRelLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // x and y are relative to the pad. Adding the pad's left and top places the field
        // correctly in the frame.
        imageRelLp.leftMargin = (int) (x + mPaintPadView.getLeft());
        imageRelLp.topMargin = (int) (y + mPaintPadView.getTop());
        paintPadLocationEditText.setLayoutParams(imageRelLp);
        mFrameLayout.addView(paintPadLocationEditText);
    }

    @Override
    public void removeEditText() {
        if (paintPadLocationEditText != null) {
            mFrameLayout.removeView(paintPadLocationEditText);
            paintPadLocationEditText = null;
        }
    }

    @Override
    public void peerJoin(String peerId, int appToken, String customRoleName, int hand) {
        if (mCallJSInterface != null)
            mCallJSInterface.notifyPeerJoin(peerId, appToken, customRoleName, hand);
    }

    @Override
    public void peerLeave(String peerId) {
        if (mCallJSInterface != null)
            mCallJSInterface.notifyPeerLeave(peerId);
    }

    @Override
    public void startRecordingVoiceClip(String subUserId, int maxDuration) {
        if (mVideoManage != null)
            mVideoManage.openLocalFile(subUserId, maxDuration);
    }

    @Override
    public void setCurrentPos(String fileid, long position) {
        if (mVideoManage != null)
            mVideoManage.setMediaDuration(fileid, position);
    }

    @Override
    public void h5DocRecvRecord(String fileid, String state, long position) {
        if (mCallJSInterface != null)
            mCallJSInterface.notifyRecordDoc(fileid, state, position);
    }

    @Override
    public void h5DocRecvAudio(String fileid, String state, String path, long position) {
        if (mCallJSInterface == null)
            return;
        mCallJSInterface.notifyAudioDoc(fileid, state, path, position);
    }

    public void h5DocRecvVideo(String fileid, String state, long position) {
        // Tells the page the video's state together with its local file path. On "ready" the
        // player is also moved to the reported position.
        if (mVideoManage != null && mCallJSInterface != null) {
            mCallJSInterface.notifyVideoDoc(fileid, mVideoManage.getMediaPath(fileid), state, position);
            if ("ready".equals(state)){
                mVideoManage.setMediaPosition(fileid,position);
            }
        }
    }

    @Override
    public void stopRecordingVoiceClip(String mediaId) {
        if (mVideoManage != null)
            mVideoManage.deleteCachedFile(mediaId);
    }

    @Override
    public String getIdFromClipBaseName(String clip) {
        return mVideoManage == null ? "" : mVideoManage.findIdByPath(clip);
    }

    @Override
    public String getAudioIdFromAudioUrl(String audioUrl) {
        return mVideoManage == null ? "" : mVideoManage.findIdByRoomId(audioUrl);
    }

    @Override
    public String getVideoIdFromStreamId(String url) {
        return mVideoManage == null ? "" : mVideoManage.findIdByUrl(url);
    }

    @Override
    public void repeaterH5(String actionName, JSONObject object) {
        if (mCallJSInterface == null)
            return;
        if (isPageFinished) {
            mCallJSInterface.pubMsg(object.toString(), actionName);
        } else {
            mH5ActionCache.add(new H5CacheMessage("repeaterH5", new Object[]{actionName, object}));
        }
    }

    @Override
    public void repeaterH5docSignal(String actionName, JSONObject object, boolean action) {
        if (mCallJSInterface == null)
            return;
        if (action) {
            mCallJSInterface.pubDocMessage(object.toString());
        } else {
            mCallJSInterface.deleteDocMessage(object.toString());
        }
    }

    @Override
    public void reloadCurrDocument() {
        if (mCallJSInterface != null) {
            mCallJSInterface.setAllowPptPubVideo(mParentView.isAllowPptPubVideo() ? "0" : "1");
            mCallJSInterface.setAllowPptPubAudio(mParentView.isAllowPptPubAudio() ? "0" : "1");
            mCallJSInterface.setMyselfInfo(mParentView.getUserRole());
            mCallJSInterface.reloadCourse();
        }
    }

    @Override
    public void setToolsType(ToolsType toolsType) {
        if (mPaintPadView != null)
            mPaintPadView.setToolsType(toolsType);
    }

    @Override
    public void setToolsSize(int toolsSize) {
        if (mPaintPadView != null) {
            mPaintPadView.setToolsSize(toolsSize);
        }
    }

    @Override
    public void setToolsColor(int toolsColor) {
        if (mPaintPadView != null) {
            mPaintPadView.setToolsColor(toolsColor);
        }
    }

    @Override
    public void setCompleteText(String text) {
        if (mPaintPadView != null)
            mPaintPadView.setCompleteText(text);
    }

    @Override
    public void pausePlayingMovie(String mediaId, boolean action) {
        if (mVideoManage != null)
            mVideoManage.setPlaying(mediaId, action);
    }

    @Override
    public void stopPlayingMovie(String mediaId) {
        if (mVideoManage != null)
            mVideoManage.stopMedia(mediaId);
    }

    @Override
    public void setMoviePosition(String mediaId, long position) {
        if (mVideoManage != null)
            mVideoManage.seekMedia(mediaId, position);
    }

    @Override
    public void visibleVideoView(String mediaId, boolean action) {
        if (mVideoManage != null)
            mVideoManage.setMediaVisible(mediaId, action);
    }

    @Override
    public void layoutVideoView(String mediaId, double x, double y, double width, double height) {
        if (mVideoManage != null)
            mVideoManage.updateLayout(mediaId, x, y, width, height);
    }

    @Override
    public void onChangeActionPen(LaserPenBean laserPenBean) {
        if (mPaintPadView != null) {
            mPaintPadView.onChangeActionPen(laserPenBean);
        }
    }

    @Override
    public void setVirtualWbId(String fileId) {
        if (mPaintPadView != null)
            mPaintPadView.setVirtualWbId(fileId);
    }

    @Override
    public void setOnTextEventListener(OnTextEventListener textEventListener) {
        if (mPaintPadView != null)
            mPaintPadView.setOnTextEventListener(textEventListener);
    }

    @Override
    public void setDocParams(Map<String, Object> params) {
        if (mCallJSInterface != null){
            if (!isPageFinished)
                docParams = params;
            mCallJSInterface.setDocParams(params);}
    }

    @Override
    public void setFileStatusListener(OnFileStatusListener listener) {
        onFileListener = listener;
    }

    @Override
    public void setShareDoc(ShareDoc doc) {
        if (doc == null)
            return;
        boolean mIsDocChanged = mShareDoc == null ? false : !mShareDoc.getFileId().equals(doc.getFileId());
        if (mVideoManage != null && mIsDocChanged)
            mVideoManage.releaseAll();
        // For key-config documents, a file change creates a fresh media manager over the web
        // container. Video attributes queued while no manager existed are replayed into it, and
        // drawing and the share pad are enabled.
        if (doc.isKeyConfig()) {
            if (mIsDocChanged) {
                mVideoManage = new FileMediaManage(mContext, mWBContainer);
                releaseVideoAttrCache();
                mWhiteBoard.setCanDraw(true);
                mWebView.setWebViewTranslation();
                mJsWhitePadInterface.setSharePadEnabled(true);
            }
            mShareDoc = doc;
        } else {
            mShareDoc = doc;
        }
        // mShareDoc is assigned before these steps because updateTheme, calViewSize and the
        // page-state calculation read the current document.
        if (onFileListener != null)
            onFileListener.onLoadFileStart(doc);
        updateShowPage(mShareDoc);
        calViewSize();
    }

    /**
     * 释放h5白板文件属性命令
     */
    private void releaseVideoAttrCache() {
        // Replays only "updateVideoAttr" entries and leaves "repeaterH5" entries for the page
        // flush. mVideoManage is set before this runs, so the replayed updateVideoAttr calls do
        // not append to the list being iterated.
        synchronized (mH5ActionCache) {
            Iterator<H5CacheMessage> iterator = mH5ActionCache.iterator();
            while (iterator.hasNext()) {
                H5CacheMessage next = iterator.next();
                String cachMethodName = next.getName();
                if ("updateVideoAttr".equals(cachMethodName)) {
                    Object[] cacheMethodArgs = next.getArgs();
                    updateVideoAttr((String) cacheMethodArgs[0], (String) cacheMethodArgs[1], (String) cacheMethodArgs[2], (String) cacheMethodArgs[3]);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 释放h5白板缓存命令
     */
    private void releaseH5ActionCache() {
        // Removes every entry. "repeaterH5" entries are republished. Entries with any other name,
        // including "updateVideoAttr", are dropped without being replayed.
        synchronized (mH5ActionCache) {
            Iterator<H5CacheMessage> iterator = mH5ActionCache.iterator();
            while (iterator.hasNext()) {
                H5CacheMessage next = iterator.next();
                String cachMethodName = next.getName();
                Object[] cacheMethodArgs = next.getArgs();
                if ("repeaterH5".equals(cachMethodName)) {
                    repeaterH5((String) cacheMethodArgs[0], (JSONObject) cacheMethodArgs[1]);
                }
                iterator.remove();
            }
        }
    }

    @Override
    public void updateVideoAttr(String documentid, String pageid, String state, String options) {
        if (mVideoManage == null) {
            mH5ActionCache.add(new H5CacheMessage("updateVideoAttr", new Object[]{documentid, pageid, state, options}));
            return;
        }
        mVideoManage.onMediaStatus(documentid, pageid, state, options);
        JSONObject jsonObject = Tools.toJsonObject(options);
        JSONObject videoObject = jsonObject.optJSONObject("h5DocMediaInfo");
        // A "ready" state while h5DocMediaInfo.videoState is still "loading" reports the duration
        // from options. A "pause" becomes "completed" when the manager says the media is in sync.
        // Every other state is reported with position 0.
        if ("ready".equals(state) && "loading".equals(videoObject.optString("videoState"))) {
            h5DocRecvVideo(pageid, state, jsonObject.optInt("duration"));
        } else if ("pause".equals(state)) {
            h5DocRecvVideo(pageid, mVideoManage.isInSync(pageid) ? "completed" : "pause", 0);
        } else {
            h5DocRecvVideo(pageid, state, 0);
        }
    }

    @Override
    public void pauseAVFileFromLibrary(String subUserId, boolean dontBePause) {
        // Library playback commands act only when the parent reports user role 0.
        if (mParentView.getUserRole() == 0) {
            if (mVideoManage != null)
                mVideoManage.setMediaAudio(subUserId, dontBePause);
        }
    }

    @Override
    public void unplayAVFileFromLibrary(String subUserId) {
        if (mParentView.getUserRole() == 0) {
            if (mVideoManage != null)
                mVideoManage.releaseMedia(subUserId);
        }
    }

    @Override
    public void playAVFileFromLibrary(String filename, String address, String url) {
        if (mParentView.getUserRole() == 0) {
            if (mVideoManage != null)
                mVideoManage.setMediaSource(filename, address, url);
        }
    }

    @Override
    public void startPlayingMovie(String fileId, String url, boolean isMute) {
        if (mVideoManage != null) {
            mVideoManage.openMedia(fileId, url, isMute);
        }
    }

    /**
     * 设置PDF显示比例
     */
    private void updatePDFViewSize() {
        // Until the page size is known and the frame has been measured, nothing is sized.
        if (contentWidth == 0
                || contentHeight == 0
                || mPDFwidth == -1
                || mPDFheight == -1
                || mPDFView == null || mPaintPadView == null)
            return;
        double mVideoRaw;
        mVideoRaw = (double) mPDFwidth / mPDFheight;
        double viewRatio = ((double) contentWidth) / contentHeight;

        int width;
        int height;

        // Fits the page inside the frame while keeping its ratio. Example: frame 1920 × 1080
        // (1.778) and page 595 × 842 (0.707). The page ratio is smaller, so the height is 1080 and
        // the width is (int)(1080 × 0.707) = 763.
        if (mVideoRaw > viewRatio) {
            width = contentWidth;
            height = (int) (((double) contentWidth) * 1 / mVideoRaw);
        } else {
            height = contentHeight;
            width = (int) (((double) contentHeight) * 1 * mVideoRaw);
        }

        FrameLayout.LayoutParams videoLayoutParam = (FrameLayout.LayoutParams) mPDFView.getLayoutParams();
        videoLayoutParam.width = width;
        videoLayoutParam.height = height;
        videoLayoutParam.gravity = getGravity();
        mPDFView.setLayoutParams(videoLayoutParam);


        // The pad gets exactly the PDF's size and gravity, so stroke coordinates map onto the
        // page.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
        int payWidth = layoutParams.width = width;
        int payHeight = layoutParams.height = height;
        layoutParams.gravity = getGravity();
        mPaintPadView.setLayoutParams(layoutParams);
        mPaintPadView.setDrawSize(payWidth, payHeight);
    }

    /**
     * 设置图片显示比例
     */
    private void updateImageViewSize() {
        // Sizing needs a bitmap with non-zero sides, which refreshImage supplies.
        if (contentWidth == 0 || contentHeight == 0 || mBitmap == null)
            return;

        double mVideoRaw = 1.0;
        int imgHeight = mBitmap.getHeight();
        int imgWidth = mBitmap.getWidth();
        if (imgHeight == 0 || imgWidth == 0)
            return;
        mVideoRaw = (imgWidth * 1.0) / imgHeight;


        double viewRatio = (contentWidth * 1.0) / contentHeight;

        int width;
        int height;

        // Example: a 4000 × 3000 image (1.333) in a 1000 × 500 frame (2.0). The image ratio is
        // smaller, so the height is 500 and the width is (int)(500 × 1.333) = 666.
        if (mVideoRaw > viewRatio) {
            width = contentWidth;
            height = (int) (contentWidth * 1.0 / mVideoRaw);
        } else {
            height = contentHeight;
            width = (int) (contentHeight * 1.0 * mVideoRaw);
        }

        FrameLayout.LayoutParams videoLayoutParam = (FrameLayout.LayoutParams) mIvPad.getLayoutParams();
        videoLayoutParam.width = width;
        videoLayoutParam.height = height;
        videoLayoutParam.gravity = getGravity();
        mIvPad.setLayoutParams(videoLayoutParam);


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
        int payWidth = layoutParams.width = width;
        int payHeight = layoutParams.height = height;
        layoutParams.gravity = getGravity();
        mPaintPadView.setLayoutParams(layoutParams);
        mPaintPadView.setDrawSize(payWidth, payHeight);
    }

    /**
     * 设置网页显示比例
     */
    private void updateWebViewSize() {
        // The web page is boxed to a fixed target ratio instead of its own content size, and that
        // ratio is chosen by frontScale.
        if (contentWidth == 0 || contentHeight == 0)
            return;
        double mVideoRaw = 1.0;

        /**
         * 网页分16:9与4:3
         * 0,4:3
         * 1,16:9
         */
        mVideoRaw = (contentWidth * 1.0) / contentHeight;
        int width;
        int height;
        //原4:3
        double minVal = 4.0 / 3.0;
        // Example for 4:3 in a 1000 × 1000 frame: frame ratio 1.0 < 1.333, so the width is 1000
        // and the height is (int)(1000 / 1.333) = 750.
        if (frontScale == 0) {
            //4:3
            minVal = 4.0 / 3.0;
            if (minVal > mVideoRaw) {
                width = contentWidth;
                height = (int) (contentWidth * 1.0 / minVal);
            } else {
                height = contentHeight;
                width = (int) (contentHeight * 1.0 * minVal);
            }
        } else if (frontScale == 1) {
            //只允许16:9
            minVal = 16.0 / 9.0;
            if (minVal > mVideoRaw) {
                width = contentWidth;
                height = (int) (contentWidth * 1.0 / minVal);
            } else {
                height = contentHeight;
                width = (int) (contentHeight * 1.0 * minVal);
            }

        } else {
            if (frontIrregular > mVideoRaw) {
                width = contentWidth;
                height = (int) (contentWidth * 1.0 / frontIrregular);
            } else {
                height = contentHeight;
                width = (int) (contentHeight * 1.0 * frontIrregular);
            }
        }

        FrameLayout.LayoutParams videoLayoutParam = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        videoLayoutParam.width = width;
        videoLayoutParam.height = height;
        videoLayoutParam.gravity = getGravity();
        mWebView.setLayoutParams(videoLayoutParam);

        FrameLayout.LayoutParams paintPadLayoutParams = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
        int webWidth = paintPadLayoutParams.width = width;
        int webHeight = paintPadLayoutParams.height = height;
        paintPadLayoutParams.gravity = getGravity();
        mPaintPadView.setLayoutParams(paintPadLayoutParams);
        mPaintPadView.setDrawSize(webWidth, webHeight);
        // Media views are laid out in the same rectangle as the page.
        if (mVideoManage != null)
            mVideoManage.setSize(webWidth, webHeight);
    }

    /**
     * 设置白板显示比例
     */
    private void updateWhiteboardViewSize() {
        // A plain whiteboard takes its ratio from the parent's canvas setting and letterboxes to
        // it the same way as the other helpers.
        if (contentWidth == 0 || contentHeight == 0)
            return;

        double mVideoRaw = 1.0;

        mVideoRaw = mParentView.getCanvasRatio();
        double viewRatio = (contentWidth * 1.0) / contentHeight;

        int width;
        int height;

        if (mVideoRaw > viewRatio) {
            width = contentWidth;
            height = (int) (contentWidth * 1.0 / mVideoRaw);
        } else {
            height = contentHeight;
            width = (int) (contentHeight * 1.0 * mVideoRaw);
        }

        FrameLayout.LayoutParams videoLayoutParam = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
        int payWidth = videoLayoutParam.width = width;
        int payHeight = videoLayoutParam.height = height;
        videoLayoutParam.gravity = getGravity();
        mPaintPadView.setLayoutParams(videoLayoutParam);
        mPaintPadView.setDrawSize(payWidth, payHeight);
    }

    /**
     * 每秒将昵称标签的剩余秒数减一，到零时移除
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Walks backwards so that removing a label does not skip the next one. Example: a
            // label added with tag 3 becomes 2, then 1, then 0 over three ticks and is removed on
            // the third tick.
            for (int i = txtList.size() - 1; i >= 0; i--) {
                TextView view = txtList.get(i);
                view.setTag((Integer) view.getTag() - 1);
                if ((Integer) view.getTag() == 0) {
                    mFrameLayout.removeView(view);
                    txtList.remove(view);
                }
            }
            // Reposts only while labels remain. When the list empties the chain stops, and
            // drawActionUp starts it again for the next first label.
            if (txtList.size() > 0) {
                myhandler.postDelayed(this, 1000);
            }
        }
    }

    private void calViewSize() {
        // Zoom and pan are reset before resizing, so the new layout starts from the unscaled
        // position. Strokes are refreshed here only for web and plain whiteboard documents.
        if (mShareDoc == null || mWhiteBoard == null)
            return;
        DOCUMENT_TYPE documentType = CHDocumentUtil.getDocumentType(mShareDoc);
        resetScale();
        switch (documentType) {
            case PDF:
                updatePDFViewSize();
                loadPDF();
                break;
            case IMAGE:
                updateImageViewSize();
                break;
            case WEBVIEW:
                updateWebViewSize();
                mWhiteBoard.refreshPaint(false);
                break;
            default:
                updateWhiteboardViewSize();
                mWhiteBoard.refreshPaint(false);
                break;
        }
    }

    public void loadPDF() {
        // Renders only when setPdfPath cached a configurator under this file-and-page key. The
        // load is posted to the PDF view's queue so it runs after the layout change just made.
        String key = mShareDoc.getFileId() + "-" + mShareDoc.getCurrentPage();
        if (!pdfConfig.containsKey(key)) {
            return;
        }
        mPDFView.post(new Runnable() {
            @Override
            public void run() {
                PDFView.Configurator mPDFConfig = pdfConfig.get(key);
                if (mPDFConfig != null)
                    mPDFConfig.load();
            }
        });
    }

    private void updateShowPage(ShareDoc shareDoc) {
        DOCUMENT_TYPE documentType = CHDocumentUtil.getDocumentType(shareDoc);
        if (mWebView != null
                && mPDFView != null
                && mIvPad != null
                && mPaintPadView != null
                && mParentView != null) {
            // Shows the one content view that matches the document type. For PDF and image
            // documents the pad is hidden and the spinner shown until setPdfPath or refreshImage
            // delivers content and shows the pad again.
            switch (documentType) {
                case WEBVIEW:
                    mWebView.setVisibility(VISIBLE);
                    mPDFView.setVisibility(GONE);
                    mIvPad.setVisibility(GONE);
                    if (mPaintPadView.getVisibility() == GONE)
                        mPaintPadView.setVisibility(VISIBLE);
                    break;
                case PDF:
                    mWebView.setVisibility(GONE);
                    mPDFView.setVisibility(VISIBLE);
                    mIvPad.setVisibility(GONE);
                    if (mPaintPadView.getVisibility() == VISIBLE)
                        mPaintPadView.setVisibility(GONE);
                    if (mProgressBar.getVisibility() == GONE && !isShow) {
                        isShow = true;
                        mProgressBar.setVisibility(VISIBLE);
                    }
                    break;
                case IMAGE:
                    mWebView.setVisibility(GONE);
                    mPDFView.setVisibility(GONE);
                    mIvPad.setVisibility(VISIBLE);
                    if (mPaintPadView.getVisibility() == VISIBLE)
                        mPaintPadView.setVisibility(GONE);
                    if (mProgressBar.getVisibility() == GONE && !isShow) {
                        isShow = true;
                        mProgressBar.setVisibility(VISIBLE);
                    }
                    break;
                default:
                    mWebView.setVisibility(GONE);
                    mPDFView.setVisibility(GONE);
                    mIvPad.setVisibility(GONE);
                    if (mPaintPadView.getVisibility() == GONE)
                        mPaintPadView.setVisibility(VISIBLE);
                    break;
            }
            // Only web documents get the zoom control from the page listener.
            if (DOCUMENT_TYPE.WEBVIEW.equals(documentType)) {
                if (onPageListener != null)
                    onPageListener.onVisibilityZoom(true);
            } else {
                if (onPageListener != null)
                    onPageListener.onVisibilityZoom(false);
            }
            updateTheme();
            // Once the page has loaded, every document change is announced with the same
            // instance-based action name as in onPageFinished.
            if (isPageFinished)
                mCallJSInterface.pubMsg(shareDoc.toString(), instanceId.equals("default") ? "ShowPage" : "ExtendShowPage");
            mPaintPadView.updateShareDoc(shareDoc);
        }
        // Runs even when the views are not ready, so the page state and the bridge's document
        // always follow the latest call.
        setPageViewState(calPageData());
        if (mJsWhitePadInterface != null)
            mJsWhitePadInterface.setShareDoc(shareDoc);
    }

    @Override
    public void updateH5DocRecvVideo(String docId) {
        if (mVideoManage == null)
            return;
        // Reads the stored state through getSourceId. When that is empty, nothing is sent to the
        // page.
        String state = mVideoManage.getSourceId(docId);
        long duration = mVideoManage.getMediaPosition(docId);
        if (TextUtils.isEmpty(state))
            return;
        h5DocRecvVideo(docId, state, duration);
    }

    @Override
    public void updateTheme() {
        if (mShareDoc == null || mParentView == null)
            return;
        // A plain whiteboard draws its colour or drawable on the pad over a transparent parent.
        // Other documents keep the pad transparent over the content and colour the parent instead.
        if (CHDocumentUtil.getDocumentType(mShareDoc) == DOCUMENT_TYPE.WHITEBOARD) {
            mParentView.setBackgroundColor(Color.TRANSPARENT);
            if (mParentView.getWhiteBoardDrawable() == null)
                mPaintPadView.setBackgroundColor(mParentView.getWhiteBoardColor());
            else {
                mPaintPadView.setBackgroundColor(Color.TRANSPARENT);
                mPaintPadView.setBackground(mParentView.getWhiteBoardDrawable());
            }
        } else {
            mPaintPadView.setBackgroundColor(Color.TRANSPARENT);
            mParentView.setBackgroundColor(mParentView.getWhiteWindowsBgColor());
        }
    }

    public void responseOnTouchMove(float x, float y) {
        // Moves the pivot of all three layers by the same amount so that the pad stays over the
        // content.
        if (mPdfTranslation != null)
            mPdfTranslation.movePivot(x, y);
        if (mTranslation != null)
            mTranslation.movePivot(x, y);
        if (mIvTranslation != null)
            mIvTranslation.movePivot(x, y);
    }

    private void responseOnScale(float scale) {
        // Pinch scaling follows the same rules as scaleView: web documents are skipped and the
        // pad's scale is the one reported.
        if (mShareDoc == null || mTranslation == null || mPdfTranslation == null ||
                mIvTranslation == null || mPaintPadView == null)
            return;
        DOCUMENT_TYPE documentType = CHDocumentUtil.getDocumentType(mShareDoc);
        if (documentType == DOCUMENT_TYPE.WEBVIEW)
            return;
        mTranslation.setScale(scale);
        mPdfTranslation.setScale(scale);
        mIvTranslation.setScale(scale);
        if (onPageListener != null) {
            onPageListener.onScale(mTranslation.getScale());
        }
    }

    /**
     * 重置缩放
     */
    public void resetScale() {
        // Returns all three layers to their unscaled, unmoved state. calViewSize calls this before
        // every resize.
        if (mTranslation != null)
            mTranslation.reset();
        if (mIvTranslation != null)
            mIvTranslation.reset();
        if (mPdfTranslation != null)
            mPdfTranslation.reset();
    }

}
