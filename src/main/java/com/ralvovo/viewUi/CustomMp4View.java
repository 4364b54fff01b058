/*
 * Wraps an Mp4View for video files in a multi-whiteboard page and forwards the page's media, size
 * and annotation-tool calls to it. The current tool type, size and color are kept here so that
 * setStream can build the video's whiteboard with the settings already chosen. A listener
 * registered in initData routes the view's close and play events back to stopMedia and
 * resetMaxWindow.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.view.View;

import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.R;

import java.util.Map;

public class CustomMp4View extends BaseMultiWhiteboard {

    public Mp4View mMp4View;
    /**
     * Last tool settings, applied again whenever setStream creates a new whiteboard.
     */
    public int mToolsSize, mToolsColor;
    public ToolsType mToolsType = ToolsType.defaule;

    public CustomMp4View(Context context, String sourceId) {
        super(context, sourceId);
    }

    /**
     * mMp4View is used without a null check, so this must run after initView has found it.
     */
    @Override
    public void initData() {
        mMp4View.setVideoListener(new Mp4View.OnVideoListener() {
            @Override
            public void switchFullscreen(boolean isFull) {
            }

            @Override
            public void onVideoClose() {
                stopMedia();
            }

            @Override
            public void onPlayClick() {
                resetMaxWindow();
            }
        });
    }

    @Override
    public void openDoc(String docid, boolean isSmall) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_mp4;
    }

    @Override
    public void initView() {
        mMp4View = findViewById(R.id.mp4);
    }

    /**
     * The reset and close controls are visible only in full screen.
     */
    @Override
    public void doMaxWindow(boolean isFullScreen) {
        mMp4View.setVideoControllerResetAndCLoseVisibility(isFullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStream(String sourceId, Map<String, Object> attrs) {
        // Each stream replaces the inherited mWhiteBoard with one built for its "fileid" and the
        // stored tool settings.
        mWhiteBoard = mMp4View.setCurrentDocStatus(String.valueOf(attrs.get("fileid")), mToolsType, mToolsSize, mToolsColor);
        mMp4View.setStream(sourceId, attrs);
    }

    /**
     * Storing the color before forwarding it means a whiteboard created later still gets it; the
     * same pattern holds for size and type.
     */
    @Override
    public void setToolsColor(int color) {
        super.setToolsColor(color);
        mToolsColor = color;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsColor(mToolsColor);
        }
        if (mMp4View != null) {
            mMp4View.setToolsColor(mToolsColor);
        }
    }

    @Override
    public void setToolsSize(int size) {
        super.setToolsSize(size);
        mToolsSize = size;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsSize(mToolsSize);
        }
        if (mMp4View != null) {
            mMp4View.setToolsSize(mToolsSize);
        }
    }

    @Override
    public void setToolsType(ToolsType toolsType) {
        super.setToolsType(toolsType);
        mToolsType = toolsType;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsType(mToolsType);
        }
        if (mMp4View != null) {
            mMp4View.setToolsType(mToolsType);
        }
    }

    /**
     * Like controlMedia, setLiveType, pubVideoWhiteboard, delVideoWhiteboard and hideLoading, this
     * method dereferences mMp4View without a null check, so it assumes initView has run.
     */
    @Override
    public void setChildViewSize(int maxWidth, int maxHeigth) {
        super.setChildViewSize(maxWidth, maxHeigth);
        mMp4View.setChildViewSize(maxWidth, maxHeigth);
    }

    public void controlMedia(long pos) {
        mMp4View.controlMedia(pos);
    }

    public void pauseMedia(boolean isPause) {
        if (mMp4View != null) mMp4View.pauseMedia(isPause);
    }

    public void stopVideo() {
        if (mMp4View != null) {
            mMp4View.stopVideo();
        }
    }

    private void stopMedia() {
        if (mMp4View != null) {
            mMp4View.stopMedia();
        }
    }


    public void setPauseState() {
        if (mMp4View != null) {
            mMp4View.setPauseState();
        }
    }

    @Override
    public void removeMediaWindow() {
        super.removeMediaWindow();
        stopMedia();
    }


    public void setLiveType(int type) {
        mMp4View.setLiveType(type);
    }

    public void pubVideoWhiteboard() {
        mMp4View.pubVideoWhiteboard();
    }

    public void delVideoWhiteboard() {
        mMp4View.delVideoWhiteboard();
    }

    public void hideLoading() {
        mMp4View.hideLoading();
    }
}
