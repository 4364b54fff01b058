/*
 * Hosts one shared whiteboard inside a frame and adds a lazily created video overlay and a row of
 * document control icons. initView obtains the board helper and registers file-status and text
 * listeners. Those callbacks track the current file id, which addYKDPopIcon reads to decide which
 * icons to show. Tool, edit and resize calls go first to the base class, then to the board helper
 * and, when present, to the video overlay. The overlay is built on the first setStream call and
 * cleared by stopVideo or stopMedia, so the next stream builds a new one.
 */
package com.ralvovo.viewUi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.R;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.listener.OnSendClickListener;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.tools.MediaUtil;

import java.util.Map;

import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class CustomWhiteView extends BaseMultiWhiteboard {

    /**
     * Null until the first setStream call, and reset to null by stopVideo and stopMedia, so every
     * use checks for null first.
     */
    public Mp4View mMp4View;
    public FrameLayout mFrameLayout;
    /**
     * Tool type, size and colour keep the latest values from the setters, so a video overlay
     * created later starts with the same tool settings.
     */
    public ToolsType mToolsType = ToolsType.defaule;
    public int mToolsSize;
    public int mToolsColor;
    public PagesView mPagesView;
    public WhiteInputPop inputWindowPop;
    public WhiteBoard mMP4Whiteboard;//用于音视频。
    /**
     * Id of the file that last finished loading; the next load-finish event uses it to drop that
     * file's playing-media record.
     */
    public String mTmpFileId;
    /**
     * Row of icons pinned to the top end of the frame, created on demand and set back to null when
     * its close icon is clicked.
     */
    public LinearLayout mLlYKDIconContainer;
    public IWBStateCallBack mIWBStateCallBack;
    /**
     * Last value passed to doMaxWindow; setStream reads it to decide whether the video
     * controller's reset and close controls start visible.
     */
    public boolean isMax;

    public CustomWhiteView(Context context, String whiteInstanceId) {
        super(context, whiteInstanceId);
    }

    @Override
    public void onClassBegin() {
        super.onClassBegin();
        // The view is only set up by initView, which returns early when there is no local user, so
        // the class-start settings are skipped in that case.
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setAllowPptPubVideo(false);
            mWhiteBoardView.setAllowPptPubAudio(false);
            mWhiteBoardView.setUserRole(RoomInfo.getInstance().getRoomRole());
            // Page sync is turned on and the document reloaded only once class begins; initView
            // leaves sync off until then.
            mWhiteBoardView.setSyncPageDoc(true);
            reloadCurrDocument();
        }
    }

    @Override
    public void initView() {
        RoomUser mRoomUser = RoomInterface.getInstance().getMySelf();
        // Without a local user nothing is found or bound, so mWhiteBoard stays null and the
        // guarded methods below do nothing.
        if (mRoomUser == null) {
            return;
        }
        mWhiteBoardView = findViewById(R.id.white_board_view);
        mFrameLayout = findViewById(R.id.frame_sing);
        mPagesView = findViewById(R.id.pageview);
        // The cast requires the context to be an Activity; a different context throws
        // ClassCastException here.
        inputWindowPop = new WhiteInputPop((Activity) mContext);
        //当前用户是否有画笔权限
        mWhiteBoardView.setCanDraw(mRoomUser.canDraw);
        //白板上的模仿鼠标功能
        mWhiteBoardView.setBrushControl(false);
        //设置白板上的背景宽高比
        mWhiteBoardView.setCanvasRatio(ClassSizeInfo.getInstance().getAspectRatio());
        //获取白板操作辅助类
        mWhiteBoard = GardaVexWhiteBoardKit.getInstance().obtainBoard((Activity) mContext, mWhiteBoardView, mWhiteInstanceId);
        //设置页数预览
        mPagesView.setWhiteBoard(mWhiteBoardView, mWhiteBoard, this);
        // Deletes the room file matching the local user's nick name before the board is used.
        GardaVexWhiteBoardKit.getInstance().deleteRoomFile(mRoomUser.nickName);
        //设置白板角色
        mWhiteBoardView.setUserRole(RoomInfo.getInstance().getRoomRole());
        // Sync starts off and is switched on straight away if class has already started, matching
        // what onClassBegin does for a view created mid-class.
        mWhiteBoardView.setSyncPageDoc(false);
        if (WBSession.classStarted) {
            mWhiteBoardView.setAllowPptPubAudio(false);
            mWhiteBoardView.setAllowPptPubVideo(false);
            mWhiteBoardView.setSyncPageDoc(true);
        }
        mWhiteBoard.setFileStatusListener(new OnFileStatusListener() {
            @Override
            public void onStartPlayAudio(String fileId, String mediaUrl) {
                RoomInterface.getInstance().startPlayingMovie(mediaUrl, false, false, false, null);
                // The media URL is always handed to the room, but it is only recorded against a
                // file when the file id is non-empty.
                if (!TextUtils.isEmpty(fileId)) MediaUtil.addPlayingMovie(fileId, mediaUrl);
            }

            @Override
            public void onStopPlayAudio(String fileId, String mediaUrl) {
                RoomInterface.getInstance().stopPlayingMovie(mediaUrl);
                if (!TextUtils.isEmpty(fileId)) MediaUtil.stopPlayingIfMatches(fileId, mediaUrl);
            }

            @Override
            public void onLoadFileFailed(String fileId) {

            }

            @Override
            public void onLoadFileFinish(String fileId) {
                // Removes the record for the previously loaded file before replacing the id, so
                // only the newest file's id is kept here.
                MediaUtil.removePlayingMovie(mTmpFileId);
                mTmpFileId = fileId;
                if (mPagesView != null) mPagesView.onLoadFileFinish();
                if (mIWBStateCallBack != null) mIWBStateCallBack.onRoomDocChange();
            }

            @Override
            public void onLoadFileStart(ShareDoc shareDoc) {
                // A null document leaves mCurrentfileId unchanged and keeps the page view visible.
                if (shareDoc != null) {
                    mCurrentfileId = shareDoc.getFileId();
                    // Key-config documents hide the page preview and are switched into their own
                    // page mode.
                    if (shareDoc.isKeyConfig()) {
                        mPagesView.setYKDDoc();
                        mPagesView.setVisibility(GONE);
                    } else {
                        mPagesView.setVisibility(VISIBLE);
                    }
                } else {
                    mPagesView.setVisibility(VISIBLE);
                }
                // Runs after the file id is updated so the icon row reflects the document that is
                // starting to load.
                addYKDPopIcon();
            }

            @Override
            public void onAddInjectStreamUrl(String mediaId, String fileId, String fileName, JSONObject jsonObject) {
                // The JSON object is passed on as a string; a null object would throw here before
                // the file is recorded.
                RoomInterface.getInstance().playAVFileFromLibrary(fileName, jsonObject.toString());
                MediaUtil.addUnplayedFile(fileId, fileName);
            }
        });
        mWhiteBoard.setOnTextEventListener(new OnTextEventListener() {
            @Override
            public void onTextEvent() {
                // The popup is anchored to the frame; each keystroke is streamed with onInputText
                // and the final text is committed with onSendMessage.
                inputWindowPop.showInputWindow(mFrameLayout, new OnSendClickListener() {
                    @Override
                    public void onSendMessage(String input) {
                        if (mWhiteBoard != null) mWhiteBoard.setCompleteText(input);
                    }

                    @Override
                    public void onInputText(String input) {
                        if (mWhiteBoard != null) mWhiteBoard.setInputText(input);
                    }
                });
            }
        });

    }

    @Override
    public void initData() {
    }

    @Override
    public void setToolsType(ToolsType type) {
        super.setToolsType(type);
        // Stored before forwarding so that setStream can give a new overlay the current tool;
        // colour and size below follow the same pattern.
        mToolsType = type;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsType(type);
        }
        if (mMp4View != null) {
            mMp4View.setToolsType(type);
        }
    }

    @Override
    public void setToolsColor(int color) {
        super.setToolsColor(color);
        mToolsColor = color;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsColor(color);
        }
        if (mMp4View != null) {
            mMp4View.setToolsColor(color);
        }
    }

    @Override
    public void setToolsSize(int size) {
        super.setToolsSize(size);
        mToolsSize = size;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsSize(size);
        }
        if (mMp4View != null) {
            mMp4View.setToolsSize(size);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_white;
    }


    @Override
    public void setStream(String mediaUrl, Map<String, Object> extraData) {
        // The overlay and its board are built only once per stream window; later calls reuse it
        // and only change the stream.
        if (mMp4View == null) {
            mMp4View = new Mp4View(mContext);
            // If extraData has no "fileid" entry, String.valueOf turns the null into the text
            // "null" and passes that as the id.
            mMP4Whiteboard = mMp4View.setCurrentDocStatus(String.valueOf(extraData.get("fileid")), mToolsType, mToolsSize, mToolsColor);
            // Uses the size from the last setChildViewSize call so the new overlay matches the
            // frame straight away.
            mMp4View.setChildViewSize(getChildViewWidth(), getChildViewHeight());
            mFrameLayout.addView(mMp4View);
        }
        mMp4View.setStream(mediaUrl, extraData);

        // Only a room role equal to the teacher constant gets the close control on the video.
        if (RoomInfo.getInstance().getRoomRole() == RoomUser.ROLE_TYPE_TEACHER) {
            mMp4View.setCloseVisibility(View.VISIBLE);
        } else {
            mMp4View.setCloseVisibility(View.GONE);
        }
        mMp4View.setVideoControllerResetAndCLoseVisibility(isMax ? View.VISIBLE : View.GONE);

        mMp4View.setVideoListener(new Mp4View.OnVideoListener() {

            @Override
            public void switchFullscreen(boolean fullscreen) {

            }

            @Override
            public void onVideoClose() {
                stopMedia();
            }

            @Override
            public void onPlayClick() {
                // Pressing play on the video leaves the maximized window state.
                maxWindow(false);
            }
        });
    }

    /**
     * Stops playback and detaches the overlay. stopMedia differs only in calling the overlay's
     * stopMedia first.
     */
    public void stopVideo() {
        if (mMp4View != null) {
            mMp4View.stopVideo();
            mFrameLayout.removeView(mMp4View);
            mMp4View = null;
        }
    }

    private void stopMedia() {
        if (mMp4View != null) {
            mMp4View.stopMedia();
            mMp4View.stopVideo();
            mFrameLayout.removeView(mMp4View);
            // Clearing the reference makes the next setStream build a new overlay and board.
            mMp4View = null;
        }
    }

    @Override
    public void clearEvent() {
        super.clearEvent();
        if (mWhiteBoard != null) {
            mWhiteBoard.clearWhiteboard();
        }
    }

    @Override
    public void undoEvent() {
        super.undoEvent();
        if (mWhiteBoard != null) {
            mWhiteBoard.undo();
        }
    }

    @Override
    public void redoEvent() {
        super.redoEvent();
        if (mWhiteBoard != null) {
            mWhiteBoard.redo();
        }
    }

    @Override
    public void clearSelectEvent() {
        super.clearSelectEvent();
        if (mWhiteBoard != null) {
            mWhiteBoard.deleteSelectedShapes();
        }
    }

    @Override
    public void reloadCurrDocument() {
        super.reloadCurrDocument();
        if (mWhiteBoard != null)
            mWhiteBoard.reloadDocument();
    }

    @Override
    public void openDoc(String fileId, boolean isTransfer) {
        // The id is recorded even when mWhiteBoard is null, so addYKDPopIcon still looks up the
        // requested file.
        mCurrentfileId = fileId;
        if (mWhiteBoard != null)
            mWhiteBoard.loadDocumentById(fileId, isTransfer);
    }

    public void pubVideoWhiteboard() {
        if (mMp4View != null) {
            mMp4View.pubVideoWhiteboard();
        }
    }

    public void delVideoWhiteboard() {
        if (mMp4View != null) {
            mMp4View.delVideoWhiteboard();
        }
    }

    public void setPauseState() {
        if (mMp4View != null) {
            mMp4View.setPauseState();
        }
    }

    public void controlMedia(long time) {
        if (mMp4View != null) {
            mMp4View.controlMedia(time);
        }
    }

    public void pauseMedia(boolean isPause) {
        if (mMp4View != null) {
            mMp4View.pauseMedia(isPause);
        }
    }

    public void hideLoading() {
        if (mMp4View != null) {
            mMp4View.hideLoading();
        }
    }

    @Override
    public void removeMediaWindow() {
        super.removeMediaWindow();
        // Removing the media window also stops the media, not just the video.
        stopMedia();
    }

    /**
     * 设置子类的View大小
     */
    @Override
    public void setChildViewSize(int w, int h) {
        super.setChildViewSize(w, h);
        if (mPagesView != null) mPagesView.setPageParentViewSize(w, h);
        if (mMp4View != null) {
            // The cast holds because the overlay was added to mFrameLayout, whose children carry
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMp4View.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            mMp4View.setLayoutParams(layoutParams);
            mMp4View.setChildViewSize(w, h);
        }
        // The icon row is rebuilt after a resize because fullscreen or maximize state may have
        // changed with it.
        if (mWhiteBoard != null) mWhiteBoard.resetSize();
        addYKDPopIcon();
    }

    @Override
    public void setStateCallBack(IWBStateCallBack callBack) {
        super.setStateCallBack(callBack);
        mIWBStateCallBack = callBack;
        if (mPagesView != null)
            mPagesView.setStateCallBack(callBack);
    }

    @Override
    public void setDocParams(Map<String, Object> map) {
        super.setDocParams(map);
        // Document parameters reach the video's board only once setStream has created it.
        if (mMP4Whiteboard != null) mMP4Whiteboard.setDocParams(map);
    }

    @Override
    public void exitFullScreen() {
        super.exitFullScreen();
        if (mPagesView != null)
            mPagesView.setFullScreen(false);
    }

    @Override
    public void doMaxWindow(boolean isMax) {
        super.doMaxWindow(isMax);
        this.isMax = isMax;
        // The flag is stored before the overlay is updated so that a later setStream uses the same
        // visibility.
        if (mPagesView != null) mPagesView.setMaxWindow(isMax);
        if (mMp4View != null) {
            mMp4View.setVideoControllerResetAndCLoseVisibility(isMax ? View.VISIBLE : View.GONE);
        }
    }

    private void addYKDPopIcon() {
        // Icons appear only for a known, key-config document whose id is not "0" while fullscreen
        // or maximized; otherwise the row is emptied but kept.
        ShareDoc shareDoc = GardaVexWhiteBoardKit.getInstance().getShareDoc(mCurrentfileId);
        if (shareDoc != null && (isFullScreen() || isMaxWindow()) && !"0".equals(mCurrentfileId) && shareDoc.isKeyConfig()) {
            int padding = (int) mContext.getResources().getDimension(R.dimen.dp_4);//按钮之间的间隔
            int iconWidth = (int) mContext.getResources().getDimension(R.dimen.dp_20);//按钮宽高
            if (mLlYKDIconContainer == null) {
                addYKDPopIconContainer(mFrameLayout);
            }
            // Clearing before adding makes repeated calls rebuild the row instead of adding
            // duplicate icons.
            mLlYKDIconContainer.removeAllViews();

            // Every icon shares one layout: fixed height from the dimension resource and width
            // from the image's aspect ratio.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconWidth);
            ImageView mImageView = new ImageView(mContext);
            mImageView.setPadding(0, 0, padding, 0);
            mImageView.setImageDrawable(SkinCompatResources.getDrawable(mContext, R.mipmap.icon_ykd_pop_reload));
            mImageView.setAdjustViewBounds(true);
            mImageView.setScaleType(ImageView.ScaleType.FIT_END);
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadCurrDocument();
                }
            });
            mLlYKDIconContainer.addView(mImageView, imageParams);

            //全屏
            mImageView = new ImageView(mContext);
            mImageView.setPadding(0, 0, padding, 0);
            // The icon shows the action the click will perform, for example exit-fullscreen while
            // already fullscreen.
            int res = isFullScreen() ? R.mipmap.icon_ykd_pop_exitfullscreen : R.mipmap.icon_ykd_pop_fullscreen;//全屏或退出全屏
            mImageView.setImageDrawable(SkinCompatResources.getDrawable(mContext, res));
            mImageView.setAdjustViewBounds(true);
            mImageView.setScaleType(ImageView.ScaleType.FIT_END);
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is toggled first, and the callback then receives the new value.
                    setFullScreen(!isFullScreen());
                    clickFullscreen(isFullScreen());
                }
            });
            mLlYKDIconContainer.addView(mImageView, imageParams);

            // Example: maximized but not fullscreen, with the flag set and role not 2, gives
            // reload, fullscreen, minimize, exit-maximize and close (five icons); fullscreen gives
            // reload, exit-fullscreen and close (three).
            if (RoomControler.hasFlag150() && mWhiteBoardView.getUserRole() != 2) {
                if (!isFullScreen()) {
                    //最小化
                    mImageView = new ImageView(mContext);
                    mImageView.setPadding(0, 0, padding, 0);
                    mImageView.setImageDrawable(SkinCompatResources.getDrawable(mContext, R.mipmap.icon_ykd_pop_min));
                    mImageView.setAdjustViewBounds(true);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_END);
                    mImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickMinWindow();
                        }
                    });
                    mLlYKDIconContainer.addView(mImageView, imageParams);

                    //最大化
                    mImageView = new ImageView(mContext);
                    mImageView.setPadding(0, 0, padding, 0);
                    res = isMaxWindow() ? R.mipmap.icon_ykd_pop_exitmax : R.mipmap.icon_ykd_pop_max;//最大化或退出最大化
                    mImageView.setImageDrawable(SkinCompatResources.getDrawable(mContext, res));
                    mImageView.setAdjustViewBounds(true);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_END);
                    mImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the maximize state, then reports the new state through the
                            // callback.
                            setMaxWindow(!isMaxWindow());
                            clickMaxWindow(isMaxWindow());
                        }
                    });
                    mLlYKDIconContainer.addView(mImageView, imageParams);
                }

                //关闭当前窗口
                mImageView = new ImageView(mContext);
                mImageView.setPadding(0, 0, padding, 0);
                mImageView.setImageDrawable(SkinCompatResources.getDrawable(mContext, R.mipmap.icon_ykd_pop_close));
                mImageView.setAdjustViewBounds(true);
                mImageView.setScaleType(ImageView.ScaleType.FIT_END);
                mImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeWindow();
                        // Detaching and nulling the container makes the next addYKDPopIcon create
                        // a fresh one.
                        mLlYKDIconContainer.removeAllViews();
                        mFrameLayout.removeView(mLlYKDIconContainer);
                        mLlYKDIconContainer = null;
                    }
                });
                mLlYKDIconContainer.addView(mImageView, imageParams);
            }
        } else {
            if (mLlYKDIconContainer != null) {
                mLlYKDIconContainer.removeAllViews();
            }
        }
    }

    private void addYKDPopIconContainer(FrameLayout parentView) {
        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_4);//图标间距
        int iconWidth = (int) mContext.getResources().getDimension(R.dimen.dp_20);//图标宽高
        mLlYKDIconContainer = new LinearLayout(mContext);
        // The container is added before its params are read, because the parent assigns default
        // FrameLayout params on add, which the cast below relies on.
        parentView.addView(mLlYKDIconContainer);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLlYKDIconContainer.getLayoutParams();
        // The top and end margins use the same spacing as between icons, and the height matches
        // the icon height.
        params.topMargin = params.rightMargin = padding;
        params.height = iconWidth;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.END;
        mLlYKDIconContainer.setLayoutParams(params);
    }

}
