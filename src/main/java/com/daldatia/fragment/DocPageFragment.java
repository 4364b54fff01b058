/*
 * Hosts the class document whiteboard and a container that shows one video child at a time: live
 * video, the warm-up movie or an MP4 stream. Each show method reuses or creates its child, passes
 * it data and the listener, and swaps it into the container with replace. Each hide method hides
 * the container, stops the child, removes it and drops the reference, so the next show call builds
 * a fresh child. The page registers for whiteboard session callbacks in initView and unregisters
 * in onDestroy. Those callbacks load the default document before class and schedule the warm-up
 * video.
 */
package com.daldatia.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.common.RoomVariable;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.manage.RoomSession;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;

/**
 * 文档/视频直播/动画页面
 */
public class DocPageFragment extends BaseFragmentCH implements IWBStateCallBack {

    public FrameLayout videoContainer;
    public CHLiveVideoFragment liveVideoFragment;
    public CHLiveWarmVideoFragment warmVideoFragment;
    public CHLiveMovieFragment movieFragment;
    public WhiteBoardView mContainer;
    public WhiteBoard whiteBoard;
    public OnCHVideoListener listener;
    /**
     * The warm-up URL built in setWarmVideo. onWarmVideoStatus matches status reports against it
     * to decide whether to hide that video.
     */
    public String docUrl;

    public static DocPageFragment newInstance() {
        return new DocPageFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doc_page;
    }

    /**
     * 显示直播视频
     */
    public void showLiveVideo(String url,String videoId) {
        // A repeat call while the child is attached only updates its fields. The child reads them
        // in its own onStart, so a new URL takes effect on its next start.
        if (liveVideoFragment == null) {
            liveVideoFragment = CHLiveVideoFragment.newInstance();
        }
        liveVideoFragment.setVideoData(url,videoId);
        liveVideoFragment.setListener(listener);

        // The page must be attached to use its child manager. commitAllowingStateLoss lets the
        // swap go through even after the page's state has been saved.
        if (isAdded() && !liveVideoFragment.isAdded()) {
            FragmentTransaction ts = getChildFragmentManager()
                    .beginTransaction();
            videoContainer.setVisibility(View.VISIBLE);
            ts.replace(R.id.video_container, liveVideoFragment);
            ts.commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏直播时loading框
     */
    public void hideLiveVideoLoading() {
        if (liveVideoFragment != null)
            liveVideoFragment.resetPauseState();
    }

    /**
     * 隐藏MP4直播
     */
    public void hideMovie() {
        if (videoContainer != null) {
            videoContainer.setVisibility(View.GONE);
        }
        // Playback is stopped before the child is removed. The reference is cleared even if the
        // child was never attached, so a later showMovie starts fresh.
        if (isAdded() && movieFragment != null) {
            movieFragment.stopVideo();
            FragmentTransaction ts = getChildFragmentManager()
                    .beginTransaction();
            if (movieFragment.isAdded()) {
                ts.remove(movieFragment);
                ts.commitAllowingStateLoss();
            }
            movieFragment = null;
        }
    }

    /**
     * 暂停视频直播
     */
    public void pauseLiveVideo() {
        if (liveVideoFragment != null)
            liveVideoFragment.pauseVideo();
    }

    /**
     * 隐藏直播视频
     */
    public void hideLiveVideo() {
        if (videoContainer != null) {
            videoContainer.setVisibility(View.GONE);
        }
        // The container is hidden in every case, but the child is removed and forgotten only while
        // this page is attached.
        if (isAdded() && liveVideoFragment != null) {
            liveVideoFragment.stopVideo();
            FragmentTransaction ts = getChildFragmentManager()
                    .beginTransaction();
            ts.remove(liveVideoFragment);
            ts.commitAllowingStateLoss();
            liveVideoFragment = null;
        }
    }

    /**
     * 隐藏暖场视频播放
     */
    public void hideWarmVideo() {
        if (videoContainer != null) {
            videoContainer.setVisibility(View.GONE);
        }

        if (warmVideoFragment != null && isAdded()) {
            warmVideoFragment.stopMovie();
            FragmentTransaction ts = getChildFragmentManager()
                    .beginTransaction();
            ts.remove(warmVideoFragment);
            ts.commitAllowingStateLoss();
            warmVideoFragment = null;
        }
    }

    @Override
    public void onRoomDocChange() {

    }

    @Override
    public void onDefaultDoc(ShareDoc doc) {
        // Once class has begun, the default document is not loaded, so the document shown in class
        // stays in place.
        if (whiteBoard != null && doc != null) {
            if (RoomSession.classBegun)
                return;
            whiteBoard.loadDocumentById(doc.getFileId(), false);
        }
    }

    @Override
    public void onWindowlarge() {

    }

    @Override
    public void onWhiteBoardFullScreen(String fileId, boolean isDocMax) {

    }

    @Override
    public void onDestroy() {
        // Clears the session callback set in initView, so the session stops calling into this
        // page.
        WBSession.getInstance().setStateCallBack(null);
        super.onDestroy();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setWarmVideo(ShareDoc doc) {
        if (RoomControler.hasFlag204()) {
            if (doc != null) {
                boolean start = RoomSession.classBegun;
                Long begintime = RoomInfo.getInstance().getStartTime(); //开课时间
                long srvtime = System.currentTimeMillis() / 1000; //当前系统时间
                // Times are in seconds. With a start time of 10000, the video is offered once the
                // clock passes 6400, one hour before class, and never once class has begun.
                if (srvtime > begintime - 3600 && !start) { //当前时间大于1小时之前
                    String swfPath = doc.getSwfPath();
                    if (TextUtils.isEmpty(swfPath)) return;
                    // A path with no dot has nowhere to put the part number, so nothing is shown.
                    int dotIndex = swfPath.lastIndexOf('.');
                    if (dotIndex == -1) return;
                    int partIndex = 1;
                    // Inserts the part suffix before the extension: "/v/a.mp4" becomes
                    // "/v/a-1.mp4". The room's host and port are then added in front over https.
                    String firstTestPath = String.format("%s-%d%s", swfPath.substring(0, dotIndex), partIndex, swfPath.substring(dotIndex));
                    docUrl = "https://" + RoomVariable.host + ":" + RoomVariable.port + firstTestPath;
                    if (TextUtils.isEmpty(docUrl))
                        return;
                    // A warm-up frequency of exactly 1 turns auto-play off. Any other value plays
                    // at once.
                    final boolean autoPlay = RoomInfo.getInstance().getWarmupFrequency() != 1;
                    // Queues the child swap on the UI thread rather than running it inside this
                    // callback.
                    videoContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            showWarmVideo(docUrl,autoPlay);
                        }
                    });
                }
            }
        }
    }


    /**
     * 初始化画板
     */
    @Override
    public void initView(View view) {
        videoContainer = (FrameLayout) view.findViewById(R.id.video_container);
        mContainer = (WhiteBoardView) view.findViewById(R.id.whiteboard);
        mContainer.setWhiteBoardColor(Color.parseColor("#DCE2F1"));
        // The main board uses an empty key, which keeps it apart from the "videoDrawBoard_" boards
        // of live video children.
        whiteBoard = GardaVexWhiteBoardKit.getInstance().obtainBoard(getActivity(), mContainer,"");
        WBSession.getInstance().setStateCallBack(this);
        // The room's files may have come before this page was laid out: hand their warm-up and
        // default document to it now, as their arrival does.
        if (!GardaVexWhiteBoardKit.getInstance().getShareDocList().isEmpty()) {
            WBSession.getInstance().refreshIfNotConnected();
        }
    }

    /**
     * 显示暖场视频
     */
    public void showWarmVideo(String url, boolean autoPlay) {
        if (warmVideoFragment == null) {
            warmVideoFragment = CHLiveWarmVideoFragment.newInstance();
        }
        warmVideoFragment.setMovieData(url, autoPlay);
        warmVideoFragment.setListener(listener);

        if (isAdded() && !warmVideoFragment.isAdded()) {
            FragmentTransaction ts = getChildFragmentManager()
                    .beginTransaction();
            videoContainer.setVisibility(View.VISIBLE);
            ts.replace(R.id.video_container, warmVideoFragment);
            ts.commitAllowingStateLoss();
        }
    }

    /**
     * 显示MP4直播
     */
    public void showMovie(String url) {
        if (movieFragment == null) {
            movieFragment = CHLiveMovieFragment.newInstance();
        }
        movieFragment.setVideoUrl(url);
        movieFragment.setListener(listener);

        if (isAdded() && !movieFragment.isAdded()) {
            FragmentTransaction ts = getChildFragmentManager()
                    .beginTransaction();
            videoContainer.setVisibility(View.VISIBLE);
            ts.replace(R.id.video_container, movieFragment);
            ts.commitAllowingStateLoss();
        }
    }

    /**
     * 暖场视频状态
     **/
    public void onWarmVideoStatus(String fileUrl, int status, int errorCode) {
        if (TextUtils.isEmpty(docUrl) || TextUtils.isEmpty(fileUrl))
            return;
        // Only status 713 or 714 counts as an error, and only for the URL this page built. A
        // report about any other file leaves the warm-up video playing.
        boolean isError = status == 713 || status == 714;
        if (docUrl.equals(fileUrl) && isError) {
            hideWarmVideo();
        }
    }

    /**
     * 设置视频监听接口
     */
    public void setListener(OnCHVideoListener listener) {
        this.listener = listener;
    }

    /**
     * 是否开启视频帧监听播放
     */
    public void setLiveVideoFrameListenerEnabled(boolean enabled) {
        // Has effect only while a live video child exists, and that child also ignores it until
        // its view is built.
        if (liveVideoFragment != null) {
            liveVideoFragment.setFrameListenerEnabled(enabled);
        }
    }

    @Override
    public void onPubMsgReceived(String fromId, String name, long ts, Object msg, boolean inList,
                                 String id, String fromName, String associatedMsgID) {
        super.onPubMsgReceived(fromId, name, ts, msg, inList, id, fromName,
                associatedMsgID);
        // When class or a group room begins, the board turns off PPT video and audio publishing,
        // takes the room role and reloads its document.
        if (name.equals("ClassBegin") || name.equals("GroupRoomBegin")) {
            if (mContainer != null) {
                mContainer.setAllowPptPubVideo(false);
                mContainer.setAllowPptPubAudio(false);
                mContainer.setUserRole(RoomInfo.getInstance().getRoomRole());
                whiteBoard.reloadDocument();
            }
        }
    }
}
