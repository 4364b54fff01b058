/*
 * Drives the one-to-many classroom screen. initUi binds the layout, then room callbacks (join,
 * leave, user property changes, published and deleted messages, media state) create, move and
 * remove CHVideoView tiles and switch between the default, focus and video layouts. All tiles live
 * in videoViews under peerId:sourceId keys, and every layout pass goes through
 * do1vsnStudentVideoLayout, which splits them into layoutVideos and movedVideos. While the
 * whiteboard is full screen, or a shared screen or classVideoFragment holds the video container,
 * tiles leave the strip and popVideoView shows them instead. Leaving, connection loss and
 * destruction all end in resetRoomState, which empties this shared state.
 */
package com.daldatia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;
import gardavex.signal.utils.Tool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.base.BaseActivityCH;
import com.daldatia.bean.MessageBean;
import com.daldatia.bean.MoveVideoInfo;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.CHClassMovieFragment;
import com.daldatia.fragment.CHClassVideoFragment;
import com.daldatia.fragment.CHEditLocalVideoFragment;
import com.daldatia.fragment.ScreenFragment;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.manage.SetRoomInfo;
import com.daldatia.popupwindow.AnswerPopupWindow;
import com.daldatia.popupwindow.CHChangeLayoutPopupWindow;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.LayoutZoomOrIn;
import com.daldatia.utils.OneToManyFreeLayoutUtil;
import com.daldatia.utils.OnetoManyFocusUtil;
import com.daldatia.utils.OnetoManyLayoutUtil;
import com.daldatia.utils.PhotoUtils;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.utils.ToolFun;
import com.daldatia.utils.VideoTtemLayoutUtils;
import com.daldatia.utils.VideoTtemTouchEvent;
import com.daldatia.view.CHHandView;
import com.daldatia.view.CHLoading;
import com.daldatia.view.CHMp3Controller;
import com.daldatia.view.CHPreloadView;
import com.daldatia.view.ChPopVideoView;
import com.daldatia.view.FullScreenImageView;
import com.daldatia.view.barview.ActionbarCH;
import com.daldatia.view.barview.CHChatView;
import com.daldatia.view.barview.ClassBeginView;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.theme.ThemeListener;
import com.quabetra.theme.ThemeManager;
import com.quabetra.theme.ThemeUtils;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.listener.OnSessionToViewListener;
import com.ralvovo.listener.UploadPhotoListener;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.CHBlackboardUploadPop;
import com.ralvovo.viewUi.paintview.CHDrawView;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * Implements several listener interfaces so that whiteboard, chat, room controller, theme,
 * local-video-editing and session callbacks all land on this one activity; initUi,
 * initPopupWindows and editLocalVideo register it with those sources.
 */
public class OneToManyActivity extends BaseActivityCH  implements IWBStateCallBack , MessagesAdapter.OnChatListImageClickListener ,
UploadPhotoListener, CHChatView.OnChatListener, AnswerPopupWindow.PopShowInterface,OnWidgetClickListener, RoomControllerView.OnRoomControllerListener,
        ThemeListener.CHSkinCustomOptionListener, CHEditLocalVideoFragment.OnEditLocalVideoListener, OnSessionToViewListener {

    /**
     * Chat panel; its visibility decides whether incoming messages, joins, leaves and chat-rule
     * changes also set the unread badge on roomController.
     */
    public CHChatView   chatView;

    /**
     * Outermost themed container; onSkinCustomOption paints its background from a color or a
     * downloaded image, and the full-screen chat image viewer is attached to it.
     */
    public RelativeLayout topRoom;

    /**
     * Top action bar; its layout height is subtracted from the video area in the focus and video
     * layouts, and it carries the class timer started by startTimer and stopped by endClassUi.
     */
    public ActionbarCH actionBar;

    //学生视频容器
    public RelativeLayout studentsLayout;

    // 学生播放框
    public View          studentView;

    //白板容器
    public FrameLayout   whiteboardContainer;


    /**
     * Shared host for classVideoFragment, classMovieFragment and screenFragment; each show method
     * replaces its content with its own fragment and each remove method hides it again.
     */
    public FrameLayout   videoContainer;
    /**
     * Hosts editLocalVideoFragment from editLocalVideo until exitEditLocalVideo hides it.
     */
    public FrameLayout   editVideoContainer;


    //文件容器的根布局
    public RelativeLayout rootView;

    /**
     * Bottom controller bar holding the member list, message button, file state and polling
     * controls; many handlers here end by calling refreshList on it.
     */
    public RoomControllerView roomController;

    //全屏图片展示
    public FullScreenImageView fullScreenImageView;


    /**
     * Progress view created in initUi but attached to whiteboardContainer only between
     * onPreloadStart and onPreloadDone or onPreloadCancel.
     */
    public CHPreloadView preloadView;

    // 为true时屏蔽触摸事件
    public boolean touchBlocked;


    //课程状态条
    public ClassBeginView classBeginView;


    /**
     * Id taken from the latest RaiseHandStart message; Server_Sort_Result messages reach handView
     * only when their sender is "Server_" plus this value, and resetRoomState sets it to an empty
     * string.
     */
    public String        handRaiseType;

    // 聊天框是否显示
    public boolean chatShown = false;

   //弹出回答框主要使用的字段
    public boolean  answerIsOther;
    /**
     * Peer that published the current Answer message; answerIsOther is true when it differs from
     * the local peer, which keeps answer() and widget 1001 from starting a new answer while that
     * peer is still in the room.
     */
    public String  answerPeerId = "";

    //当前学生数
    public int studentCount;

    //当前全屏白板的标识
    public String fullScreenDocId;

    /**
     * Overlay that shows camera tiles while they are taken out of the strip; every tile added to
     * or removed from videoViews is mirrored here by the same videoId.
     */
    public ChPopVideoView popVideoView;

    /**
     * Created lazily by readyForPlayVideo and also by the pause and resume branches of
     * onAVFileFromLibraryStatus; removeVideoFragment sets it back to null so the next playback
     * builds a fresh one.
     */
    public CHClassVideoFragment  classVideoFragment;
    /**
     * Created on the first shared-screen start and set back to null by removeScreenFragment.
     */
    public ScreenFragment  screenFragment;
    /**
     * Plays file-stream video started through startFilePlayback; set back to null by
     * removeMovieFragment.
     */
    public CHClassMovieFragment  classMovieFragment;
    /**
     * Non-null from editLocalVideo until exitEditLocalVideo; PlayVideoLocalOrRemote and
     * removeVideoView pass whether it exists to the local tile's edit state.
     */
    public CHEditLocalVideoFragment editLocalVideoFragment;


    //加载等待控件
    public CHLoading                              loadingView;

    /**
     * Whiteboard drawing tool bar; its tools are shown or removed as the local user's candraw
     * property, the small blackboard state and the layout mode change.
     */
    public CHDrawView drawView;


    //举手动画控件
    public CHHandView handView;

    //音乐文件展示
    public ImageView    mp3Icon;
    /**
     * Full playback controller shown to local users in roles 0 and 5 for library audio, while
     * other roles see only mp3Icon.
     */
    public CHMp3Controller mp3Controller;

    //私聊双方的peerId
    public ArrayList<String> privateRoomPeers = new ArrayList<>();


    /**
     * 设置是否屏蔽触摸事件
     * @param blocked
     */
    @Override
    public void isShow (boolean blocked) {
        touchBlocked = blocked;
    }


    /**
     * Read by do1vsnStudentVideoLayout, handleVideoMove, toSwitch, startClassUi and updateCanDraw;
     * only layout 0 lets tiles be dragged or split and keeps the whiteboard and draw tools on
     * screen.
     */
    public int          layoutMode = 0;   // 0 默认布局，1 焦点布局，3 视频布局

    /**
     * Static accessor used from anonymous listeners, such as the tile click handler that passes
     * the current layout to the tool popups.
     */
    public static int getLayoutMode(OneToManyActivity oneToManyActivity) {
        return oneToManyActivity.layoutMode;
    }

    public static RoomControllerView getRoomController(OneToManyActivity oneToManyActivity) {
        return oneToManyActivity.roomController;
    }

    public static RelativeLayout getTopRoom(OneToManyActivity oneToManyActivity) {
        return oneToManyActivity.topRoom;
    }

    public static RelativeLayout getRootView(OneToManyActivity oneToManyActivity) {
        return oneToManyActivity.rootView;
    }

    //主要是用来缓存视频控件，更方便管理
    //key 为 peerId:sourceId
    public volatile ConcurrentHashMap<String, CHVideoView> videoViews        = new ConcurrentHashMap<String, CHVideoView>();


    //参与常规布局的视频控件
    public ArrayList<CHVideoView> layoutVideos = new ArrayList<>();

    //被拖动或双击放大的视频控件
    public ArrayList<CHVideoView> movedVideos = new ArrayList<>();


    //白板全屏标记位  记录是否白板为全屏模式
    public boolean                 whiteboardFullScreen = false;

    //是否因拍照、选图或退到后台而离开页面
    public boolean awaitingMediaPick = false;

    //记录需要恢复的视频拖动信息
    public   Map<String,MoveVideoInfo>      pendingMoves = new HashMap<>();

    @Override
    public void onSkinCustomOption (int roombackgroundcolorResType,String roombackgroundcolor,int roomBackGroundImageResType,String roomBackGroundImage,int whiteBorderColorResType,
                                    String whiteBorderColor,String whiteBorderImage) {
        // Room background: a res type of 0 with a non-empty value is parsed as a color;
        // Color.parseColor throws IllegalArgumentException on a malformed string.
        if(roombackgroundcolorResType==0&&!TextUtils.isEmpty(roombackgroundcolor)){
            topRoom.setBackgroundColor(Color.parseColor(roombackgroundcolor));
        }else{
            // Any other type, or an empty value, hands that same color string to the downloader,
            // and the drawable is applied later when the callback fires.
            ThemeUtils.downloadImage(roombackgroundcolor, new ThemeListener.CHSkinLoadImageListener() {
                @Override
                public  void onImageLoaded(Drawable drawable) {
                    getTopRoom(OneToManyActivity.this).setBackground(drawable);
                }
            });
        }

        // Root background follows the same two cases as the room background, using
        // roomBackGroundImage for both the color and the download.
        if(roomBackGroundImageResType==0&&!TextUtils.isEmpty(roomBackGroundImage)){
            rootView.setBackgroundColor(Color.parseColor(roomBackGroundImage));
        }else{
            ThemeUtils.downloadImage(roomBackGroundImage, new ThemeListener.CHSkinLoadImageListener() {
                @Override
                public  void onImageLoaded(Drawable drawable) {
                    getRootView(OneToManyActivity.this).setBackground(drawable);
                }
            });
        }

        // Whiteboard color has three explicit cases: type 0 with a color, type 1 downloads
        // whiteBorderImage, type 2 makes every board transparent; type 0 with an empty color
        // changes nothing.
        if(whiteBorderColorResType==0&&!TextUtils.isEmpty(whiteBorderColor)){
            MultiWhiteboardManager.getInstance().setAllWhiteBoardColor(Color.parseColor(whiteBorderColor));
        }else if(whiteBorderColorResType==1){
            ThemeUtils.downloadImage(whiteBorderImage, new ThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onImageLoaded(Drawable drawable) {
                    MultiWhiteboardManager.getInstance().setWhiteBoardDrawable(drawable);
                }
            });

        }else if(whiteBorderColorResType==2){
            MultiWhiteboardManager.getInstance().setAllWhiteBoardColor(Color.TRANSPARENT);
        }
    }


    /**
     * 清空白板
     */
    public final void resetWhiteboard () {
        MultiWhiteboardManager.getInstance().clearAllPaint();
    }


    /**
     * Returns the key of the first entry in the local user's camera map, or "" when there is no
     * local user or no camera; with several cameras, which comes first depends on the map's
     * iteration order. switchTransform and editLocalVideo use it to name the local camera.
     */
    public final String getMySelfCameraKey () {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if (null==mySelf) return "";
        Set<String> keys = mySelf.mCameraInfos.keySet();
        for(String cameraId:keys){
            return cameraId;
        }
        return "";
    }



    /**
     * 白板弹出窗口的回调处理。
     * @param widgetId：为控件ID
     */
    @Override
    public void onWidgetClick (int widgetId) {
        // Routes tool popup clicks by widget id; whichever case runs, the tools popup is dismissed
        // at the end.
        switch (widgetId) {
            case 2009:
                //切换讲台
                switchTransform();
                break;
            //答题卡
            case 1001: {
                // A new answer starts unless another peer's answer is running and that peer is
                // still in the room; e.g. answerIsOther true but the peer has left, so getUser
                // returns null and a new one still starts.
                RoomUser u = RoomInterface.getInstance().getUser(answerPeerId);
                if (!answerIsOther||null==u) {
                    AnswerPopupWindow.getInstance().startNewAnswer();
                }
                CHToolsPopupWindow.getInstance().hide();
                break;
            }
            // Camera and gallery both pass 102 as the image type, which the click handlers store
            // in mSelectImageType for onActivityResult.
            case 1002:// Camera
                cameraClickListener(102);
                break;
            case 1003://Picture
                photoClickListener(102);
                break;
            case 1007:
                resetMovedVideos();
                break;
            case 1008:
                TimerRoomPopupWindow.getInstance().publishTimerStart();
                break;
            case 1009:
                ResponderPopupWindow.getInstance().reset();
                break;
            default:
                break;
        }
        CHToolsPopupWindow.getInstance().dismissPopup();
    }

    /**
     * 重置学生视频控件回到原位
     */
    public final void resetMovedVideos () {
        //清空全部视频控件拖动事件
        pendingMoves.clear();
        //取消所有放大视频控件
        if(null!=videoViews&&videoViews.size()>0){
            // Clears both flags on every tile; the room is told to delete a tile's VideoAttribute
            // only if the tile was moved and the class has begun, and the final relayout puts
            // every tile back in the strip.
            for (CHVideoView video : videoViews.values()) {
                if(video.isMoved()&& RoomSession.classBegun){
                    // The attribute key is peerId:video:sourceId, the same stream-id shape
                    // addVideoView gives the local tile and clearVideoSignalling removes.
                    SendingSignalling.getInstance().removeVideoAttribute(video.getPeerId()+":video:"+video.getSourceId());
                }
                video.setMoved(false);
                video.setSplitScreen(false);
            }
        }
        do1vsnStudentVideoLayout();
    }

    /**
     * 切换讲台位置
     */
    public void switchTransform () {
        // Replays the local user's first camera tile, found by peerId plus getMySelfCameraKey;
        // does nothing without a local user or such a tile.
        CHVideoView video;
        RoomUser userUser = RoomInterface.getInstance().getMySelf();
        if(null == userUser){
            return;
        }
        String videoId = userUser.peerId + ":" + getMySelfCameraKey();
        if(videoViews.containsKey(videoId)){
            video = videoViews.get(videoId);
            if(null!=video){
                video.playVideo(userUser.peerId);
            }
        }

    }

    /**
     * 刷新视频以及讲台等位置
     */
    public void do1vsnStudentVideoLayout () {
        // Both lists are rebuilt from videoViews on every call; with no tiles it stops after
        // clearing and no layout util runs. In layout 0 a split or moved tile goes to movedVideos
        // and keeps its placed position, while in any other layout every tile joins layoutVideos.
        CHToolsPopupWindow.getInstance().hide();
        layoutVideos.clear();
        movedVideos.clear();
        if(videoViews.size()==0){
            return;
        }
        for (CHVideoView video : videoViews.values()) {
            if(layoutMode == 0 && (video.isSplitScreen()||video.isMoved())){
                movedVideos.add(video);
            }else{
                layoutVideos.add(video);
            }
        }

        // Video layout 3 and focus layout 1 size tiles against the video height minus the action
        // bar's layout height, focus taking 4 more off and centring on RoomSession.currentTicket;
        // e.g. 720 with a 60 bar gives 660 and 656. mNotchSize, mWidRatio and wHidRatio are
        // inherited from BaseActivityCH.
        if(layoutMode== 3) {
            OneToManyFreeLayoutUtil.getInstance().setup(layoutVideos, ClassSizeInfo.getInstance().getVideoWidth(), ClassSizeInfo.getInstance().getVideoHeight() - actionBar.getLayoutParams().height, mNotchSize, mWidRatio, wHidRatio, this);
        }else if(layoutMode==1){
            OnetoManyFocusUtil.getInstance().setup(layoutVideos,ClassSizeInfo.getInstance().getVideoWidth(), ClassSizeInfo.getInstance().getVideoHeight() - actionBar.getLayoutParams().height-4,
                        mWidRatio, wHidRatio, RoomSession.currentTicket);
        }else{
            // Default layout: the whiteboard size is fixed first, split tiles are laid over it,
            // and only the remaining layoutVideos go through the strip layout.
            setWhiteBoardSize();
            setMoveVideoItems();
            OnetoManyLayoutUtil.getInstance().setup(layoutVideos, ClassSizeInfo.getInstance().getVideoWidth(), mWidRatio, wHidRatio);
        }
    }

    /**
     * 如果存在双击放大的视频，铺在白板区域
     */
    public void setMoveVideoItems() {
        // Only split-screen tiles are collected; merely dragged tiles keep the position
        // applyVideoMove gave them.
        ArrayList<CHVideoView> items = new ArrayList<CHVideoView>();
        boolean isSetStudentDownMarign = false;
        items.clear();
        for (int i = 0; i < movedVideos.size(); i++) {

            if ((movedVideos.get(i).isSplitScreen())) {
                items.add(movedVideos.get(i));
                isSetStudentDownMarign = true;
            }

        }

        // Fitting happens only when movedVideos holds one or two tiles; e.g. one split tile plus
        // two dragged ones makes three, so the split tile is not fitted over the whiteboard.
        if(isSetStudentDownMarign){
            if(movedVideos.size()>0&&movedVideos.size()<=2){
                VideoTtemLayoutUtils.fitVideoViews(items,whiteboardContainer);
            }
        }
    }

    /**
     * 重置白板尺寸适配变化
     */
    public void setWhiteBoardSize () {
        // SPACE matches the 16 that updateStudentViewLayout adds to the strip height, so in normal
        // mode the board starts just below the strip.
        final int SPACE = 16;
        RelativeLayout.LayoutParams whiteboardLp = (RelativeLayout.LayoutParams) whiteboardContainer.getLayoutParams();
        //白板全屏
        if (whiteboardFullScreen) {
            // Full screen writes the big width and small width back into the shared ClassSizeInfo
            // as panel width and thumb height, which initUi and other readers then see; the board
            // is centred, e.g. video height 800 and small width 600 give a top margin of 100.
            ClassSizeInfo.getInstance().setPanelWidth(ClassSizeInfo.getInstance().getBigWidth());
            ClassSizeInfo.getInstance().setThumbHeight(ClassSizeInfo.getInstance().getSmallWidth());
            whiteboardLp.topMargin=(ClassSizeInfo.getInstance().getVideoHeight() - ClassSizeInfo.getInstance().getSmallWidth())/2;
            whiteboardLp.width =  ClassSizeInfo.getInstance().getPanelWidth();
            whiteboardLp.height = ClassSizeInfo.getInstance().getThumbHeight();
            whiteboardLp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            whiteboardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        //不是白板全屏
        else {
            // Normal mode restores the inner panel width and preview height, shows the strip again
            // and anchors the board horizontally below it; the opposite centring rule is removed
            // first so only one rule applies.
            ClassSizeInfo.getInstance().setPanelWidth(ClassSizeInfo.getInstance().getInnerPanelWidth());
            ClassSizeInfo.getInstance().setThumbHeight(ClassSizeInfo.getInstance().getPreviewHeight());
            studentView.setVisibility(View.VISIBLE);
            whiteboardLp.topMargin = ClassSizeInfo.getInstance().getSmallItemHeight()+SPACE;
            whiteboardLp.width =  ClassSizeInfo.getInstance().getPanelWidth();
            whiteboardLp.height = ClassSizeInfo.getInstance().getThumbHeight();
            whiteboardLp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            whiteboardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        whiteboardContainer.setLayoutParams(whiteboardLp);

        // toSwitch hides the container for layouts 1 and 3; any later call here, such as from
        // exitWhiteboardZoom, makes it visible again.
        if(whiteboardContainer.getVisibility()!=View.VISIBLE){
            whiteboardContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭白板，根据画笔权限显示或收回白板工具按钮
     */
    public void closeBlackboard () {
        // Called after the small blackboard is reset by a deleted smallBlackBoardState message;
        // the draw tools come back only when the local user's candraw property is true, and
        // nothing changes when the user or its properties are missing.
        RoomUser userUser = RoomInterface.getInstance().getMySelf();
        if(null!=userUser&&null!=userUser.properties){
            Map<String,Object> pro = userUser.properties;
            boolean canDraw = Tools.toBoolean(pro.get("candraw"));
            if(canDraw){
                drawView.showTools();
            }else{
                drawView.removeTools();
            }
        }
    }

    @Override
    public void onAVFileFromLibraryPosition(String resId, int fileId,String url, long position) {
        // Seeks the playing library media. When RoomControler.hasFlag150() is true, playback is
        // per stream in MultiWhiteboardManager, found by looking url up in its stream map;
        // otherwise classVideoFragment or mp3Controller is updated. Video needs role
        // ROLE_TYPE_TEACHER under the flag and role 0 without it; audio without the flag needs
        // role 0, and audio with the flag has no role check.
        if(WBSession.videoPlaying){
            if(RoomControler.hasFlag150()){
                ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getStreamUrls();
                if(RoomInfo.getInstance().getRoomRole()==RoomUser.ROLE_TYPE_TEACHER){
                    if(null!=map){
                        MultiWhiteboardManager.getInstance().controlVideo(map.get(url),position);
                    }
                }
            }else{
                if(RoomInfo.getInstance().getRoomRole()==0){
                    classVideoFragment.updateStreamData(position);
                }
            }
        }else if(WBSession.audioPlaying){
            if(RoomControler.hasFlag150()){
                ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getStreamUrls();
                if(null!=map){
                    MultiWhiteboardManager.getInstance().updateAudioState(map.get(url),position);
                }
            }else{
                if(RoomInfo.getInstance().getRoomRole()==0){
                    mp3Controller.updateViewState(position);
                }
            }
        }
    }

    @Override
    public void onAVFileFromLibraryStatus (String resId, int fileId,String url, int status, String data) {
        // The data JSON supplies isVideo, fileid and a pause flag; fileid forms the docModule_ key
        // for the whiteboard file, and a missing fileid yields "docModule_null" because
        // String.valueOf turns null into "null".
        HashMap<String, Object> map = Tools.jsonToMap(data);
        boolean isVideo = Tools.toBoolean(map.get("isVideo"));
        String fileid = String.valueOf(map.get("fileid"));
        String filelesId = "docModule_"+fileid;
        // Status 4: with the flag the stream is dropped and the whiteboard player for that file
        // key stopped; without it, video restores tiles and removes the shared fragment, while
        // audio hides mp3Controller for roles 0 and 5 or the mp3 icon for others.
        if(status==4){
            if(isVideo){
                if(RoomControler.hasFlag150()){
                    MultiWhiteboardManager.getInstance().removeStream(url);
                    removeVideoFragment(filelesId);
                }else{
                    resumeVideos();
                    removeVideoFragment("");
                }
            }else{
                if(RoomControler.hasFlag150()){
                    MultiWhiteboardManager.getInstance().removeStream(url);
                    MultiWhiteboardManager.getInstance().stopWhiteboardVideo(filelesId);
                }else{
                    RoomUser mySelf = RoomInterface.getInstance().getMySelf();
                    if(null!=mySelf){
                        if(mySelf.role==0||mySelf.role==5){
                            mp3Controller.setVisibility(View.GONE);
                            return;
                        }
                    }
                    showMp3Icon(false);
                }
            }
        }else if(status==0){
            // Status 0 with video first closes the draw popup and leaves whiteboard full screen,
            // so tiles are back in the strip before readyForPlayVideo moves them to the pop view;
            // a true pause flag in the data pauses playback straight away.
            if(WBSession.videoPlaying){
                drawView.dismissPop();
                if(whiteboardFullScreen){
                    onWhiteBoradZoom(false);
                }
                if(!RoomControler.hasFlag150()){
                    hideVideoSurfaces();
                    classBeginView.bringToFront();
                    handView.bringToFront();
                }
                readyForPlayVideo(fileid,url,map);
                if (Tools.toBoolean(map.get("pause"))){
                    if(RoomControler.hasFlag150()){
                        MultiWhiteboardManager.getInstance().pauseAllVideos();
                    }else{
                        if(classVideoFragment!=null){
                            classVideoFragment.setPausedState();
                        }
                    }
                }
            }else if(WBSession.audioPlaying){
                if(RoomControler.hasFlag150()){
                    MultiWhiteboardManager.getInstance().putStreamUrl(url,filelesId);
                    MultiWhiteboardManager.getInstance().setStreamInfo(filelesId,url,map);
                }else if(RoomInfo.getInstance().getRoomRole()!=0&&RoomInfo.getInstance().getRoomRole()!=5){
                    showMp3Icon(true);
                }else{
                    mp3Controller.setVisibility(View.VISIBLE);
                    mp3Controller.setStream(url,map);
                    mp3Controller.setMp3Namelength();
                }
            }
        }else if(status==9){
            if(WBSession.videoPlaying){
                if(RoomControler.hasFlag150()){
                    ConcurrentHashMap<String, String> map1 = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseVideo(map1.get(url),true);
                }else{
                    if(classVideoFragment==null){
                        classVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    classVideoFragment.pauseVideo(true);
                }
            }else{
                if(RoomControler.hasFlag150()){
                    ConcurrentHashMap<String, String> map1 = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseAudio(map1.get(url),true);
                }else{
                    if(RoomInfo.getInstance().getRoomRole()==0){
                        mp3Controller.pauseMp3(true);
                    }else{
                        // The cast relies on showMp3Icon having loaded the icon through Glide's
                        // asGif, so the drawable is a GifDrawable or null.
                        GifDrawable gifDrawable = (GifDrawable) mp3Icon.getDrawable();
                        if (gifDrawable != null) {
                            gifDrawable.stop();
                        }
                    }
                }
            }
        }else if(status==10){
            if(WBSession.videoPlaying){
                if(RoomControler.hasFlag150()){
                    ConcurrentHashMap<String, String> map1 = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseVideo(map1.get(url),false);
                }else{
                    if(classVideoFragment==null){
                        classVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    classVideoFragment.pauseVideo(false);
                }

            }else{
                if(RoomControler.hasFlag150()){
                    ConcurrentHashMap<String, String> map1 = MultiWhiteboardManager.getInstance().getStreamUrls();
                    MultiWhiteboardManager.getInstance().pauseAudio(map1.get(url),false);
                }else{
                    if(RoomInfo.getInstance().getRoomRole()==0){
                        mp3Controller.pauseMp3(false);
                    }else{
                        GifDrawable gifDrawable = (GifDrawable) mp3Icon.getDrawable();
                        if (gifDrawable != null) {
                            gifDrawable.start();
                        }
                    }
                }
            }
        }
    }


    /**
     * 白板是否全屏时的回调
     * @param docData
     * @param isFullScreen
     */
    @Override
    public void  onWhiteBoardFullScreen(String docData,boolean isFullScreen) {
        // The doc id is stored first because onWhiteBoradZoom ends with
        // refreshWhiteboardSize(fullScreenDocId).
        this.fullScreenDocId = docData;
        onWhiteBoradZoom(isFullScreen);
    }

    /**
     * 设置视频播放状态
     */
    public void readyForPlayVideo (String fileId,String stremaId,Map<String,Object> map) {
        // With the flag this only registers the stream under docModule_ plus fileId and hands the
        // info to MultiWhiteboardManager; without it, playback goes through classVideoFragment in
        // video_container.
        if(RoomControler.hasFlag150()){
            String filelesId = "docModule_"+fileId;
            MultiWhiteboardManager.getInstance().putStreamUrl(stremaId,filelesId);
            MultiWhiteboardManager.getInstance().setStreamInfo(filelesId,stremaId,map);
        }else{
            hideVideoSurfaces();
            if(classVideoFragment == null){
                classVideoFragment = CHClassVideoFragment.newInstance();

            }
            // Stream data is set on every call but the fragment is attached only when not yet
            // added, so a second start updates the existing one; commitAllowingStateLoss lets the
            // commit run even after the activity state has been saved.
            classVideoFragment.setFileData(stremaId,map);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!classVideoFragment.isAdded()) {
                videoContainer.setVisibility(View.VISIBLE);
                transaction.replace(R.id.video_container, classVideoFragment);
                transaction.commitAllowingStateLoss();
            }
            // Camera tiles move into popVideoView while the video container holds the player.
            switchToPopVideo();
        }
    }


    /**
     * 退出全屏回调
     * @param state
     * @param cidWithDocData
     */
    public void exitFullScreen (boolean state, String cidWithDocData) {
        // Leaves full screen only when state is false, the given doc id differs from
        // fullScreenDocId and the whiteboard is currently full screen.
        if(!state&&!cidWithDocData.equals(fullScreenDocId)){
            if(whiteboardFullScreen){
                onWhiteBoradZoom(false);
                MultiWhiteboardManager.getInstance().exitAllFullScreen();
            }
        }
    }




    @Override
    public void updateViewBecauseNotch () {
        // Returns until initUi has bound the mp3 views and class bar, so an early notch callback
        // does nothing.
        if(mp3Icon==null)
            return;
        if(mp3Controller==null)
            return;

        if(classBeginView==null){
            return;
        }
        // Each element gets a 10 dp base margin plus mNotchSize: a left margin for the class bar
        // and mp3 icon, a right margin for the mp3 controller.
        updateStudentViewLayout();
        int dp = (int) this.getResources().getDimension(R.dimen.dp_10);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) classBeginView.getLayoutParams();
        layoutParams.leftMargin = dp + mNotchSize;
        classBeginView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams mp3ControlerLP = (RelativeLayout.LayoutParams) mp3Icon.getLayoutParams();
        mp3ControlerLP.leftMargin = dp + mNotchSize;
        mp3Icon.setLayoutParams(mp3ControlerLP);

        RelativeLayout.LayoutParams mp3ControlerRP = (RelativeLayout.LayoutParams) mp3Controller.getLayoutParams();
        mp3ControlerRP.rightMargin = dp + mNotchSize;
        mp3Controller.setLayoutParams(mp3ControlerRP);
    }


    /**
     * 音量实时状态回调
     * @param peerId
     * @param volume
     */
    @Override
    public void onAudioVolumeIndication (String peerId, int volume) {
        // Maps volume to a three-step meter on every tile of the speaker: up to 50 gives level 1,
        // up to 100 level 2, up to 255 level 3, and above 255 the meter is left as it was; e.g. 80
        // gives 2. Muted users and users whose mic failed are skipped.
        RoomUser local = RoomInterface.getInstance().getUser(peerId);
        if(null==local||null==local.mic) return;
        if (local.mic.mute == 0 && local.mic.afail == 0) {
            if(null!=videoViews&&videoViews.size()>0){
                Set<String> keys = local.mCameraInfos.keySet();
                for(String sourceId:keys) {
                    String videoId = peerId + ":" + sourceId;
                if (videoViews.containsKey(videoId)) {
                    CHVideoView videoView = videoViews.get(videoId);
                    // A camera key with no tile ends the whole update, including the pop view part
                    // below.
                    if(null==videoView){
                        return;
                    }
                    if (volume <= 50) {
                        videoView.setMicVolume(1);
                    } else if (volume <= 100) {
                        videoView.setMicVolume(2);
                    } else if (volume <= 255) {
                        videoView.setMicVolume(3);
                    }
                }
                }
                  // For roles 0 and 5 the level is also forwarded to the pop view while it is
                  // visible, once per camera.
                  if(local.role==0||local.role==5){
                    if(popVideoView.isVisibility()){
                        Set<String> keys1 = local.mCameraInfos.keySet();
                        for(String sourceId:keys1) {
                            String videoId1 = local.peerId + ":" + sourceId;
                            popVideoView.updateVolume(videoViews.get(videoId1),volume);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onFirstLocalVideoFrame(String sourceId, int width, int height) {
        // The first local frame clears the tile's loading and placeholder overlays; the tile key
        // is the local peerId plus the frame's sourceId.
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(mySelf!=null){
            String videoId = mySelf.peerId + ":" + sourceId;
            if(videoViews.containsKey(videoId)){
                CHVideoView videoView = videoViews.get(videoId);
                if(null!=videoView){
                    videoView.hideLoadData();
                    videoView.hidePlaceHolder();
                }
            }
        }
    }

   @Override
   public void onFirstRemoteVideoFrame(String peerId,int type,String streamId, int width, int height) {
        // Type 3 frames are matched to camera tiles by peerId plus the source id taken from the
        // stream id; types 4 and 5 only clear media loading indicators, type 5 only when the flag
        // is set.
        if(type== 3){
            String sourceId = Tool.getSourceId(streamId);
            String videoId = peerId + ":" + sourceId;
               if(videoViews.size()>0&&videoViews.containsKey(videoId)){
            CHVideoView videoView = videoViews.get(videoId);
            if(null!=videoView){
                videoView.hideLoadData();
                videoView.hidePlaceHolder();
            }
        }
        }else if(type==4){
            if(RoomControler.hasFlag150()){
                MultiWhiteboardManager.getInstance().hideAllLoading();
            }else{
                if(null!=classVideoFragment){
                    classVideoFragment.hideLoading();
                }
            }
        }else if(type==5){
            if(RoomControler.hasFlag150()){
                MultiWhiteboardManager.getInstance().hideAllLoading();
            }
        }
   }



    /**
     * 视频播放状态回调
     * @param peerId
     * @param type
     * @param state
     * @param reason
     */
    @Override
    public void onRemoteVideoStateChanged (String peerId, int type, String streamId, int state, int reason, String extra) {
        if(type==6){
            //屏幕共享
            if (state == 0) {
                // State 0 restores the strip before removing the screen fragment, stopping the
                // remote stream and resuming tiles; state 1 hides camera surfaces, shows the
                // shared stream and moves tiles into the pop view.
                showVideosAndHidePop();
                removeScreenFragment();
                RoomInterface.getInstance().stopPlayRemoteVideo(streamId);
                resumeVideos();
            } else if (state == 1) {
                hideVideoSurfaces();
                showScreenFragment(streamId);
                switchToPopVideo();

            }
        }else if(type == 3){
            // An unknown user or state 2 is ignored. State 1 binds the stream and source ids to an
            // existing tile and plays it only if no screen is shared, the whiteboard is not full
            // screen, and either the flag is set or no whiteboard video is playing.
            String sourceId = Tool.getSourceId(streamId);
            RoomUser user = RoomInterface.getInstance().getUser(peerId);
            if(user==null||state == 2){
                return;
            }
                String videoId = peerId + ":" + sourceId;
                if(state == 1){
                    if (videoViews.containsKey(videoId)) {
                        CHVideoView video = videoViews.get(videoId);
                        if(null!=video){
                           video.setStreamId(streamId);
                           video.setSourceId(sourceId);
                            RoomUser.CameraInfo cameraInfo = user.mCameraInfos.get(sourceId);
                            if(cameraInfo!=null && !RoomSession.screenSharing & !whiteboardFullScreen
                                    && (RoomControler.hasFlag150() || !WBSession.videoPlaying)){
                                PlayVideoLocalOrRemote(cameraInfo,video);
                            }
                        }
                    }
                }else if(state == 0){

                    // State 0 removes the tile only when the user still lists cameras but not this
                    // source; a user whose camera map is empty keeps the tile here.
                    if(user.mCameraInfos.size()>0&&!user.mCameraInfos.containsKey(sourceId)){
                        if (videoViews.containsKey(videoId)) {
                            removeVideoView(user,videoId);
                        }
                    }
                }
                // In any pop mode, the user's pop view entries are refreshed after each camera
                // state change.
                if(WBSession.videoPlaying||RoomSession.screenSharing||whiteboardFullScreen){
                    updatePopVideoState(user);
                }
        }else if(type == 5){
            //文件流
            if(state==0){
                // File-stream state 0 stops the stream and restores tiles only without the flag;
                // state 1 parses the extra JSON and hands it to startFilePlayback.
                if(!RoomControler.hasFlag150()){
                    removeMovieFragment();
                    RoomInterface.getInstance().stopPlayRemoteVideo(streamId);
                    resumeVideos();
                }
            }else if(state==1){
                HashMap<String, Object> stringObjectHashMap = Tools.jsonToMap(extra);
                startFilePlayback(streamId,stringObjectHashMap);
            }
        }
    }




    public void PlayVideoLocalOrRemote(RoomUser.CameraInfo cameraInfo, CHVideoView video) {
        // Repeats the room-mode checks the callers make and adds that the camera has vfail 0 and
        // mute 0; in a group room a role-0 tile drops its group badge first, and the local tile is
        // told whether the edit view is open.
        if(cameraInfo.vfail==0&&cameraInfo.mute==0&&!whiteboardFullScreen
                &&(RoomControler.hasFlag150()||!WBSession.videoPlaying)&&!RoomSession.screenSharing){
            if(RoomInfo.getInstance().isGroupRoom()&&video.getRole()==0){
                video.hideVideoGroup();
            }
            if(video.isLocalVideo(video.getPeerId())){
                video.isEditLocalVideo(editLocalVideoFragment != null);
            }
            video.playVideo(video.getPeerId());
        }
    }

    @Override
    public void answer() {
        // Called through AnswerPopupWindow.PopShowInterface with the same guard as widget 1001.
        RoomUser u = RoomInterface.getInstance().getUser(answerPeerId);
        if (!answerIsOther||null==u) {
            AnswerPopupWindow.getInstance().startNewAnswer();
        }
    }

    @Override
    public void onRemoteAudioStateChanged(String peerId, int state, int reason) {
        super.onRemoteAudioStateChanged(peerId, state, reason);
        RoomUser otherUser = RoomInterface.getInstance().getUser(peerId);
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if(user == null || otherUser == null) return;
        // Nothing to do outside a private chat; handleRoomPrivate fills privateRoomPeers and
        // updatePrivateRoom empties it.
        if(privateRoomPeers.size()== 0){
            return;
        }
        //自己是否在私聊中，区别操作音频静音时机
        if(privateRoomPeers.contains(user.peerId)){
            // On state 1 with reason 0 the peer is muted at once: a participant mutes anyone
            // outside the pair, an outsider mutes every peer, matching the mute pass
            // handleRoomPrivate made over existing tiles.
            if(!privateRoomPeers.contains(peerId)){
                if(state==1&&reason==0){
                    RoomInterface.getInstance().muteRemoteAudioStream(peerId,true);
                }
            }
        }else{
            if(state==1&&reason==0){
                RoomInterface.getInstance().muteRemoteAudioStream(peerId,true);
            }
        }
    }



    public void removeVideoFragment (String filelesId) {
        // With the flag only the whiteboard player for filelesId stops; without it the container
        // hides, tiles return to the strip, the fragment is stopped, detached and set to null, and
        // tiles resume. The id is used only in the flag branch, so resetRoomState passes "".
        if(RoomControler.hasFlag150()){
            MultiWhiteboardManager.getInstance().stopWhiteboardVideo(filelesId);
        }else{
            if(null!=videoContainer){
                videoContainer.setVisibility(View.GONE);
            }
            showVideosAndHidePop();
            if(classVideoFragment!=null){
                classVideoFragment.stopVideo();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(classVideoFragment);
                transaction.commitAllowingStateLoss();
                classVideoFragment = null;
            }
            resumeVideos();
        }

    }



    public void recycleBlackboard () {
        // Called when a smallBlackBoardState message carries state 3.
        drawView.hideTools();
    }

    @Override
    public void  onStart() {
        // Broadcasts isInBackGround false only if awaitingMediaPick was set by onStop or a media
        // pick, the channel is joined and the user is not role 4; the flag is cleared afterwards
        // either way, and the loading view is shown while not joined.
        RoomUser user = RoomInterface.getInstance().getMySelf();
        Boolean inBackground = false;
         if(user != null && user.role!=4 && RoomSession.channelJoined && awaitingMediaPick){
             user.properties.put("isInBackGround",inBackground);
             RoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), "isInBackGround", inBackground);
         }
        awaitingMediaPick = false;
         if(!RoomSession.channelJoined){
             loadingView.show();
         }
        super.onStart();
    }



    /**
     * APP退到后台时通知其他成员
     */
    @Override
    public void onStop () {
        // While the activity is only stopped, not finishing, awaitingMediaPick is set and a
        // publishing user (publishstate 1) not in role 4 broadcasts isInBackGround true, which
        // updateBackgroundState turns into the home hint on other devices.
        if(!isFinishing()){
            awaitingMediaPick = true;
            RoomUser user = RoomInterface.getInstance().getMySelf();
            if(user != null && user.role!=4 && user.publishstate == 1){
                user.properties.put("isInBackGround",true);
                RoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), "isInBackGround", Boolean.valueOf(true));
            }
        }
        super.onStop();
    }

    /**
     * 处理点击事件
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent (MotionEvent ev) {
        // While touchBlocked is set through isShow, every touch is dropped before any child view
        // sees it.
        if(touchBlocked){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }




    /**
     * 进入白板全屏模式
     */
    public final void enterWhiteboardZoom (boolean isFullScreen) {
        // The flag is set first because hideVideoSurfaces and setWhiteBoardSize branch on it;
        // hideVideoSurfaces therefore restores the strip and hides its surfaces, then
        // switchToPopVideo moves every tile into the pop view.
        whiteboardFullScreen = isFullScreen;
        hideVideoSurfaces();
        switchToPopVideo();
        studentView.setVisibility(View.GONE);
        actionBar.setVisibility(View.GONE);
        setWhiteBoardSize();
    }

    /**
     * 退出白板全屏模式
     */
    public final void exitWhiteboardZoom (boolean isFullScreen) {
        // With the flag cleared, resumeVideos replays tiles in the strip rather than the pop view;
        // the strip, action bar and every whiteboard leave full screen before the board is
        // resized.
        whiteboardFullScreen = isFullScreen;
        showVideosAndHidePop();
        resumeVideos();
        studentView.setVisibility(View.VISIBLE);
        studentsLayout.setVisibility(View.VISIBLE);
        actionBar.setVisibility(View.VISIBLE);
        MultiWhiteboardManager.getInstance().exitAllFullScreen();
        showAllSurfaces();
        setWhiteBoardSize();
    }


    /**
     * 全屏与非全屏切换
     */
    public void  onWhiteBoradZoom(boolean isFullScreen) {
        // Shared entry for full-screen changes; after either path, the whiteboard named by
        // fullScreenDocId is resized to its new container.
        whiteboardFullScreen = isFullScreen;
        if(whiteboardFullScreen){
            enterWhiteboardZoom(whiteboardFullScreen);
        }else{
            exitWhiteboardZoom(whiteboardFullScreen);
        }

        MultiWhiteboardManager.getInstance().refreshWhiteboardSize(fullScreenDocId);
    }

    /**
     * 隐藏布局中的视频控件，改由弹出视频窗口展示
     */
    public final void switchToPopVideo () {
        // Each tile is lowered in z-order, hidden and unplayed, so only the pop view renders
        // streams; the pop view receives the whole videoViews map to build its entries.
        for (CHVideoView v : videoViews.values()) {
            v.setZOrderOnTop(false);
            v.setZOrderMediaOverlay(false);
            v.setSurfaceViewVisibility(View.GONE);
            v.setVisibility(View.GONE);
            v.unPlayVideo(v.getPeerId());
        }
        studentsLayout.setVisibility(View.GONE);
        studentView.setVisibility(View.GONE);
        popVideoView.setVisibility(View.VISIBLE);
        popVideoView.showPopVideoLayout(videoViews);
    }

    /**
     * 将视频控件显示在布局上
     */
    public final void showVideosAndHidePop () {

        // Tiles come back on top and visible, but only users whose publishstate equals
        // RoomUser.PUBLISH_STATE are played again.
        for (CHVideoView v : videoViews.values()) {
            v.setZOrderOnTop(true);
            v.setZOrderMediaOverlay(true);
            v.setSurfaceViewVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
            String peerId = v.getPeerId();
            RoomUser user =  RoomInterface.getInstance().getUser(peerId);
            if(user!=null&&user.publishstate==RoomUser.PUBLISH_STATE){
                v.playVideo(peerId);
            }
        }
        studentsLayout.setVisibility(View.VISIBLE);
        studentView.setVisibility(View.VISIBLE);
        popVideoView.dismiss();
        popVideoView.setVisibility(View.GONE);

    }

     public final void hideVideoSurfaces () {
         // In full screen the tiles are first brought back from the pop view, so the call ends
         // with strip tiles present and every surface hidden.
         if(whiteboardFullScreen){
             showVideosAndHidePop();
         }
         if(videoViews==null){
             return;
         }
         for (Map.Entry<String, CHVideoView> entry : videoViews.entrySet()) {
            entry.getValue().setSurfaceViewVisibility(View.GONE);
        }
    }

    /**
     * 恢复视频播放，白板全屏时改为弹出窗口展示
     */
    public final void resumeVideos () {
        // In full screen tiles go to the pop view instead; otherwise every tile's surface is shown
        // and played, whatever its user's publish state.
        if(whiteboardFullScreen){
            switchToPopVideo();
            return;
        }
        if(videoViews==null){
            return;
        }
        for (Map.Entry<String, CHVideoView> entry : videoViews.entrySet()) {
            CHVideoView video = entry.getValue();
            video.setSurfaceViewVisibility(View.VISIBLE);
            video.playVideo(video.getPeerId());
        }
    }



    public final void showAllSurfaces () {
        // Surfaces stay hidden while the whiteboard is full screen.
        if(!whiteboardFullScreen){
            if(videoViews!=null&&videoViews.size()>0){
                for (CHVideoView v  : videoViews.values()) {
                    v.setSurfaceViewVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 播放文件
     */
    public final void startFilePlayback(String fileName,HashMap<String, Object> map){
        // An empty stream name or missing map aborts. With the flag the stream is registered as in
        // readyForPlayVideo; without it, video hides tile surfaces and plays in the movie
        // fragment, and audio shows the animated mp3 icon.
        if(TextUtils.isEmpty(fileName)||map==null){
            return;
        }
        if(RoomControler.hasFlag150()){
            String filelesId = "docModule_"+map.get("fileid");
            MultiWhiteboardManager.getInstance().putStreamUrl(fileName,filelesId);
            MultiWhiteboardManager.getInstance().setStreamInfo(filelesId,fileName,map);
        }else{
            boolean isVide = Tools.toBoolean(map.get("isVideo"));
            if(isVide){
                hideVideoSurfaces();
                showMovieFragment(fileName);
            }else{
                showMp3Icon(true);
            }
        }

    }



    public final void showMp3Icon(boolean show) {
        if(show){
            mp3Icon.setVisibility(View.VISIBLE);
            // Loading it as a GIF gives mp3Icon the GifDrawable that statuses 9 and 10 of
            // onAVFileFromLibraryStatus stop and start.
            Glide.with(this)
                    .asGif()
                    .load(Integer.valueOf(R.drawable.icon_mp3))
                    .into(mp3Icon);
        }else{
            mp3Icon.setVisibility(View.GONE);
        }
    }




    /**
     * 软键盘高度变化
     * @param height
     */
    @Override
    public void onKeyBoardHeight(int height) {
        super.onKeyBoardHeight(height);
        chatView.setKeyBoardHeight(height);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog and consumes the key, so the activity is never closed
        // directly by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogTool.showExitClassDialog(this);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys step streams 3 and 0 together by +1 or -1, then still fall through to
            // super.onKeyDown.
            mAudioManager.adjustStreamVolume(3, 1, 1);
            mAudioManager.adjustStreamVolume(0, 1, 1);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.adjustStreamVolume(3, -1, 1);
            mAudioManager.adjustStreamVolume(0, -1, 1);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取files列表文件成功后的刷新列表数据
     */
    @Override
    public void onRoomDocChange() {
        // Posts the refresh with runOnUiThread, so the controller's list is touched on the UI
        // thread whatever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRoomController(OneToManyActivity.this).refreshList();
            }
        });
    }
    @Override
    public void onDefaultDoc(ShareDoc defaultShareDoc) {


    }


    @Override
    public void setWarmVideo(ShareDoc shareDoc) {
    }

    @Override
    public void onMsg() {
        // Opening shows the panel with its animation and sets the button image to selector_msg;
        // closing goes through AnimationUtil.
        chatShown = !chatShown;
        if (chatShown) {
            chatView.setVisibility(View.VISIBLE);
            roomController.setMsgImageresource(R.drawable.selector_msg);
            chatView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.chat_button_show_anim));
        } else {
            AnimationUtil.getInstance(this).hideWithAnimation(chatView, this);
        }
    }

    @Override
    public void onPreloadCancel() {
        if (whiteboardContainer != null && preloadView != null) {
            whiteboardContainer.removeView(preloadView);
        }
    }

    @Override
    public void onPreloadDone() {
        if (whiteboardContainer != null && preloadView != null) {
            whiteboardContainer.removeView(preloadView);
        }
    }

    @Override
    public void onPreloadProgress(int progress) {
        if (preloadView != null) {
            preloadView.setProgress(progress);
        }
    }

    @Override
    public void onPreloadStart() {
        // Removing before adding keeps the view from being added twice, which a ViewGroup rejects
        // for a child that already has a parent; removing a view that is not a child does nothing.
        if (whiteboardContainer != null && preloadView != null) {
            whiteboardContainer.removeView(preloadView);
            whiteboardContainer.addView(preloadView);
        }
    }

    /**
     * 删除房间信息
     * @param msgId
     * @param event
     * @param timestamp
     */
    @Override
    public void onDelMsg (String msgId, String event, long timestamp) {
        // Each deleted message key reverses what publishing it did in onPubMsg, e.g. ClassBegin
        // runs endClassUi, VideoAttribute returns a dragged tile, doubleClickVideo undoes split
        // screen, and RoomPrivate ends the private chat.
        switch (event) {
            case "ClassBegin":
                endClassUi();
                break;
            //恢复文字聊天
            case "LiveAllNoChatSpeaking":
                onAllChatEnabled(timestamp);
                break;
            case "VideoAttribute":
                handleDragRemove(msgId);
                break;
            case "SetRoomLayout":
                refreshRoomLayout();
                break;
            case "doubleClickVideo":
                resetSplitScreen();
                break;
            //答题卡
            case "Answer":
            case "AnswerPublicResult":
                answerIsOther = false;
                AnswerPopupWindow.getInstance().dismissPopup();
                break;
                //倒计时
            case "timer":
                TimerRoomPopupWindow.getInstance().dismiss();
                break;
                //全局禁音
            case "LiveAllNoAudio":
                // Deleting LiveAllNoAudio passes false while publishing passes true; only the role
                // 0 branch of updateSilenceState uses the value.
                updateSilenceState(false);
                break;
            case "ShowContest_v1":
                ResponderPopupWindow.getInstance().dismiss();
                break;
            case "VideoPolling":
                if(roomController!=null){
                    roomController.acceptSignalingPollingStatuClose();
                }
                break;
            case "__AllAll":
                resetWhiteboard();
                break;
            case "ClientNotice_ParentRoomLecture":
                updateVideoGroup(true);
                break;
            case "ParentRoomChating":
                updateGroupChat(null ,false);
                break;
            case "RoomPrivate":
                updatePrivateRoom();
                break;
            case "Dice":
                DicePopupWindow.getInstance().dismissPopup();
                break;
            case "smallBlackBoardState":
                BlackboardManager.getInstance().resetToSmallBoard();
                closeBlackboard();
                break;
            default:
                break;
        }
    }

    /**
     * 私聊结束，恢复音频与发布范围
     */
    public final void updatePrivateRoom () {
        // Reverses handleRoomPrivate for the side the local user was on. A participant republishes
        // each own tile's source to __all and unmutes peers outside the pair; an outsider hides
        // the private badge on the pair's tiles and unmutes every other peer. The list is cleared
        // last, so both checks still see the ended chat's members.
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if(user==null||privateRoomPeers==null){
            return;
        }
        Collection<CHVideoView> videos = videoViews.values();

        if(privateRoomPeers.contains(user.peerId)){
            for(CHVideoView video:videos){
                if(video==null){
                    continue;
                }
                String peerId = video.getPeerId();
                if(peerId.equals(user.peerId)){
                    String sourceId = video.getSourceId();
                    JSONArray list = new JSONArray();
                    list.put(MsgType.__all.name());
                    RoomInterface.getInstance().setPublishedStreamTo(sourceId, list.toString());
                }
                if(!privateRoomPeers.contains(peerId)){
                    RoomInterface.getInstance().muteRemoteAudioStream(video.getPeerId(),false);
                }
            }

            BlackboardManager.getInstance().setVoiceState(false);
        }else{
            for(CHVideoView video:videos){
                if(video==null){
                    continue;
                }
                String peerId = video.getPeerId();
                if(privateRoomPeers.contains(peerId)){
                    video.showPrivateVoiceVisibility(View.GONE);
                }
                if(!peerId.equals(user.peerId)){
                    RoomInterface.getInstance().muteRemoteAudioStream(video.getPeerId(),false);
                }
            }
        }

        privateRoomPeers.clear();
    }


    /**
     * 开启聊天功能
     *
     * @param timestamp
     */
    public final void onAllChatEnabled (long timestamp) {
        String val;
        // Without a token the message time falls back to now; the time is formatted as HH:mm in
        // the default time zone, e.g. 14:05, for a tip appended to RoomSession.recentMessages
        // before the chat view refreshes and its input is enabled.
        if(TextUtils.isEmpty(RoomVariable.token)){
            timestamp = System.currentTimeMillis();
        }
        Date dating = new Date(timestamp);
        SimpleDateFormat s = new SimpleDateFormat("HH:mm");
        String time = s.format(dating);
        val = getString(R.string.chat_prompt_no);

        RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(time, true, val));
        chatView.NotifyMessages();
        chatView.disableChat(false);


        // The unread badge is set only while the chat panel is hidden.
        if(chatView.getVisibility()!=View.VISIBLE){
            roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
    }

    /**
     * 取消聊天功能
     *
     * @param timestamp
     */
    public final void onAllChatMuted (long timestamp, boolean isSelf) {
        // Same tip flow with the muted prompt; the badge is skipped when isSelf is true, which
        // onPubMsg fills from inlist, and the input is locked last.
        String val;
        if(TextUtils.isEmpty(RoomVariable.token)){
            timestamp = System.currentTimeMillis();
        }
        Date dating = new Date(timestamp);
        SimpleDateFormat s = new SimpleDateFormat("HH:mm");
        String time = s.format(dating);
        val = getString(R.string.chat_prompt_yes);
        RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(time, true, val));
        if(chatView.getVisibility()!=View.VISIBLE){
            if(!isSelf){
                roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
        }
        chatView.NotifyMessages();
        chatView.disableChat(true);
    }

    /**
     * 全局禁音
     * @param close
     */
    public final void updateSilenceState (boolean close) {
        // Role 0 only updates the controller's silence button with close. Role 2 ignores close and
        // writes its mic property from RoomSession.allNoAudio, mute 1 or 0, keeping the current
        // afail value; other roles do nothing.
        RoomUser local = RoomInterface.getInstance().getMySelf();
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(null==local||null==mySelf){
            return;
        }
        if(local.role==0){
                roomController.updateSilenceView(close);
        }else if(local.role==2){
            if (RoomSession.allNoAudio) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mute", 1);
                    obj.put("afail", local.mic.afail);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(),"mic",obj);

            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mute", 0);
                    obj.put("afail", local.mic.afail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(),"mic",obj);
            }
        }
    }

    /**
     * 取消双击放大，视频复位
     */
    public final void resetSplitScreen () {
        // Clears both flags on every tile and relayouts; unlike resetMovedVideos it sends no
        // signalling and keeps pendingMoves.
        if(videoViews!=null&&videoViews.size()>0){
            for (CHVideoView videoView : videoViews.values()) {
                videoView.setSplitScreen(false);
                videoView.setMoved(false);
            }
            do1vsnStudentVideoLayout();
        }
    }

    public final void refreshRoomLayout () {
        // Re-reads the room's stored layout and calls updateFileState(true), as the default
        // layouts do in applyLayoutChange.
        applyRoomLayout();
        roomController.updateFileState(true);
    }

    @Override
    public void onLeaveChannel() {
        // Page state is reset while the room observer is still registered; then the observer is
        // removed, local camera and mic are disabled, the room instance destroyed and the activity
        // finished.
        resetRoomState();
        RoomInterface.getInstance().registerRoomObserver(null);
        RoomInterface.getInstance().enableLocalVideo("",false);
        RoomInterface.getInstance().enableLocalAudio(false);
        RoomInterface.getInstance().destroy();
        finish();
    }


    @Override
    public void onConnectionStateChanged(int state) {
        // State 4 shows the reconnect indicator through the inherited ShowOrHideReconnect and
        // resets page state; state 5 finishes the activity; other states are ignored.
        switch (state){
            case 4:
                ShowOrHideReconnect(true);
                resetRoomState();
                break;
            case 5:
                finish();
                break;
        }
    }
    @Override
    public void onConnectionLost() {
        // The loading view stays up until resetClassState hides it after a successful join.
        loadingView.show();
        resetRoomState();
    }

    @Override
    public void onJoinChannelSuccess() {
        // Runs after the base class handles the join. Before class begins the local camera tiles
        // are added; resetClassState hides loading and shows the pre-class controls, and
        // applyRoomLayout switches to the room's stored layout.
        super.onJoinChannelSuccess();
        SoundPlayUtils.getInstance().loadTrophySound(this);
        CHToolboxPopupWindow.getInstance().addView();
        if(handView!=null){
            handView.bindClick(studentView);
        }
        if (!RoomSession.classBegun)
            addSelfVideos();
        resetClassState();
        applyRoomLayout();
        // When RoomControler.hasFlag119() is true and class has not begun, chat is disabled for
        // non-teacher roles until startClassUi enables it again.
        if(RoomControler.hasFlag119()){
            if(!RoomSession.classBegun){
                RoomUser mySelf = RoomInterface.getInstance().getMySelf();
                if(mySelf!=null&&mySelf.role!=RoomUser.ROLE_TYPE_TEACHER){
                    chatView.disableChat(true);
                }
            }
        }
    }

    public final void resetClassState() {
        // Hides loading and puts the controls and class bar in the pre-class state that endClassUi
        // also applies.
        loadingView.hide();
        roomController.updateActionbarState(true, false, false, false, false);
        classBeginView.updateBtClassState(false);
    }

    /**
     * 上课后的界面处理
     */
    public final void startClassUi() {
        // Unpublished self tiles are removed first and full screen is left so tiles are back in
        // the strip; then controls and publish state are updated. A local role-0 user sets candraw
        // true for everyone and, in layout 0, shows the draw view.
        removeUnpublishedSelfVideos();
        if(whiteboardFullScreen){
            onWhiteBoradZoom(false);
            MultiWhiteboardManager.getInstance().exitAllFullScreen();
        }
        roomController.updateActionbarState(true, true, true, true, true);
        classBeginView.updateBtClassState(true);
        roomController.upDatePollImageResource();
        SetRoomInfo.getInstance().setPublishState();
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(mySelf!=null&&mySelf.role==0){
            RoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "candraw", Boolean.valueOf(true));
            if(layoutMode==0){
                drawView.setVisibility(View.VISIBLE);
            }
        }
        if(RoomControler.hasFlag119()){
            RoomUser mySelf1 = RoomInterface.getInstance().getMySelf();
            if(mySelf1!=null&&mySelf1.role!=RoomUser.ROLE_TYPE_TEACHER){
                chatView.disableChat(false);
            }
        }
        // The teacher opens the class's hand raising once the class has begun.
        SendingSignalling.getInstance().startRaiseHand();
        // A local user with role ROLE_TYPE_TEACHER in a room whose stored layout is 3 switches the
        // controller to focus layout.
        if(RoomInfo.getInstance().getRoomLayout()==3&&mySelf.role==RoomUser.ROLE_TYPE_TEACHER){
            roomController.focusLayout();
        }
    }

    /**
     * 下课后的界面处理
     */
    public final void endClassUi() {
        // Stops the timer, returns the bars to the pre-class state, removes the draw tools and
        // stops hand-raise sorting before leaving the room.
        actionBar.stopTimer();
        roomController.updateActionbarState(true, false, false, false, false);
        classBeginView.updateBtClassState(false);
        drawView.removeTools();
        SendingSignalling.getInstance().sendRaiseHandSort(false);
        RoomInterface.getInstance().leaveRoom();
    }

    /**
     * 未上台时移除自己的视频控件
     */
    public final void removeUnpublishedSelfVideos() {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        // Applies only to a local user who is not publishing and not role 4; each camera tile is
        // unplayed and removed from the strip, the map and the pop view with a relayout after
        // each, and the loop stops at the first camera without a tile.
        if(mySelf!=null&&mySelf.role!=4&&mySelf.publishstate!=1&&videoViews!=null&&videoViews.size()>0){
            for(String cameraId:mySelf.mCameraInfos.keySet()){
                String videoId = mySelf.peerId + ":" + cameraId;
                CHVideoView video = videoViews.get(videoId);
                if(video==null){
                    return;
                }
                video.unPlayVideo(video.getPeerId());
                studentsLayout.removeView(video);
                videoViews.remove(videoId);
                popVideoView.removePopVideo(videoId);
                do1vsnStudentVideoLayout();
            }
        }
    }


    @Override
    public void onUserJoined(RoomUser user, boolean fromServer) {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(null==mySelf||null==user){
            return;
        }
        // Local users who are not students get a join notice in chat; the badge is set only for
        // joins not marked fromServer and only while chat is hidden.
        if(mySelf.role!=RoomUser.ROLE_TYPE_STUDENT){
            chatView.infoOfInandOut(user,fromServer,false);
            if(chatView.getVisibility()!=View.VISIBLE){
                if(!fromServer){
                    roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
                }
            }
        }
        roomController.AddRoomuser(user);
        refreshRoomList();
    }
    @Override
    public void onUserLeft(RoomUser user) {
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(null==mySelf || null==user) return;

        // If the leaving user is in the private chat and has role ROLE_TYPE_TEACHER, the private
        // chat is ended locally.
        if(privateRoomPeers.contains(user.peerId)){
            //老师退出 取消私聊
            if(user.role==RoomUser.ROLE_TYPE_TEACHER){
                updatePrivateRoom();
                privateRoomPeers.clear();
            }
        }
        roomController.removeRoomuser(user);
        for(String cameraId:user.mCameraInfos.keySet()){
            pendingMoves.remove(user.peerId + ":" + cameraId);
        }

        if(mySelf.role!=RoomUser.ROLE_TYPE_STUDENT){
            chatView.infoOfInandOut(user,false,true);
            if (chatView.getVisibility()!= View.VISIBLE)
                roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
        refreshRoomList();

        //焦点布局的焦点人物退出，切回视频布局
        if(mySelf.publishstate==1&&layoutMode==1){
            // currentTicket holds peerId:cameraId from applyLayoutChange, so its first part is the
            // focused peer; a publishing local user broadcasts a switch to videoLayout when that
            // peer leaves during focus layout.
            if(RoomSession.currentTicket!=null&&user.peerId.equals(ToolFun.splitKeyValue(RoomSession.currentTicket)[0])){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("roomLayout", "videoLayout");
                    RoomInterface.getInstance().pubMsg("SetRoomLayout","SetRoomLayout", MsgType.__all.name(), jsonObject.toString(),true,null,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // In group rooms a leaving role-0 user hides the group badge on the role-5 tile.
        if(RoomInfo.getInstance().isGroupRoom()&&user.role==0){
           CHVideoView  mVideoView =  getGroupTeacherAdmin();
            if(null!=mVideoView){
                mVideoView.hideVideoGroup();
            }
        }
        downVideoItem(user);
        do1vsnStudentVideoLayout();
    }

    /**
     * 有成员退出房间，移除成员及其视频
     *
     * @param user
     */
    public void downVideoItem (RoomUser user) {
        // Drag and split signalling is cleared before the tile is removed, so no attribute stays
        // published for a tile that is gone; the tile is then dropped from the strip, the map and
        // the pop view.
        if(null!=user&&null!=videoViews&&videoViews.size()>0){
            Set<String> keys = user.mCameraInfos.keySet();
            for(String key:keys) {
                String videoId = user.peerId + ":" + key;
            if (videoViews.containsKey(videoId)) {
                CHVideoView chVideoView = videoViews.get(videoId);
                        if (chVideoView != null) {
                            chVideoView.unPlayVideo(chVideoView.getPeerId());
                            clearVideoSignalling(chVideoView);
                            studentsLayout.removeView(chVideoView);
                        }
                        videoViews.remove(videoId);
                        popVideoView.removePopVideo(videoId);
                    }
                }
        }
    }




    @Override
    public void onPubMsg(String userId, String event, long timestamp,
            String msgData, boolean inlist, String from, String to) {

        // msgData is parsed into data and the to field into temp; most handlers read data, while
        // AnswerGetResult and Server_Sort_Result read their payload from temp.
        JSONObject data = Tools.toJsonObject(msgData);
        JSONObject temp = Tools.toJsonObject(to);
        switch (event) {
            case "ClassBegin":
            case "GroupRoomBegin":
                startClassUi();
                break;
            case "BigRoom":
                enterBigRoom();
                break;
            case "Notice_BigRoom_Usernum":
                updateRoleCounts(data);
                break;
            case "UpdateTime":
                startTimer();
                break;
            case "VideoAttribute":
                // Messages flagged inlist are also stored by handleVideoMove for replay when their
                // tile is created later.
                handleVideoMove(data,inlist);
                break;
            case "LiveAllNoChatSpeaking":
                onAllChatMuted(timestamp, inlist);
                break;
            case "doubleClickVideo":
                handleDoubleClickVideo(msgData,inlist);
                break;
            case "SetRoomLayout":
                applyLayoutChange(msgData,inlist);
                break;
            //答题卡
            case "Answer":
                handleAnswer(userId,data,timestamp,from);
                break;
            case "AnswerGetResult": {
                CHToolsPopupWindow.getInstance().hide();
                int answerCount = temp.optInt("answerCount");
                JSONObject values = temp.optJSONObject("values");
                AnswerPopupWindow.getInstance().updateCounts(answerCount, values);
                break;
            }
            case "AnswerPublicResult":
                CHToolsPopupWindow.getInstance().hide();
                if(!inlist){
                    AnswerPopupWindow.getInstance().applyResult(data);
                }
                break;
            //抢答器
            case "ShowContest_v1": {
                // The responder gets the peer ids of the current video tiles (their keys are peerId:cameraId).
                ArrayList<String> onStage = new ArrayList<>();
                for (CHVideoView video : videoViews.values()) {
                    onStage.add(video.getPeerId());
                }
                ResponderPopupWindow.getInstance().openContest(from, onStage);
                break;
            }
            case "Contest_v1":
                ResponderPopupWindow.getInstance().startIfStudent();
                break;
            case "ContestResult_v1":
                ResponderPopupWindow.getInstance().showStudentResult(from, data);
                break;
            case "LiveAllNoAudio":
                updateSilenceState(true);
                break;
            //倒计时
            case "timer":
                TimerRoomPopupWindow.getInstance().updateTimer(OneToManyActivity.this, data, timestamp, inlist,rootView);
                break;
            case "RaiseHandStart":
                startRaiseHand(userId);
                break;
            case "Server_Sort_Result":
                // A sort result from Server_Contest goes to the responder and stops there; any
                // other reaches handView only when its sender is "Server_" plus handRaiseType,
                // e.g. "Server_abc" after a RaiseHandStart from abc.
                if (userId.equals("Server_Contest")) {
                    ResponderPopupWindow.getInstance().setSortResult(temp);
                    break;
                }
                if (handRaiseType != null && userId.equals("Server_" + handRaiseType)) {
                    if(handView!=null){
                        handView.acceptSortResult(temp,studentCount);
                    }
                }
                break;
            case "Notice_ChangeMediaLine":
                showNetWork();
                break;
                //轮询状态改变
            case "VideoPolling":
                if(roomController!=null){
                    roomController.acceptSignalingPollingStatu(from,inlist);
                }
                break;
            case "ClientNotice_ParentRoomLecture":
                updateVideoGroup(false);
                break;
            case "ParentRoomChating":
                updateGroupChat(data,true);
                break;
            case "RoomPrivate":
                handleRoomPrivate(data);
                break;
            //骰子
            case "Dice":
                DicePopupWindow.getInstance().updateFromMessage(data,this);
                break;
            //小白板操作
            case "smallBlackBoardState": {
                BlackboardManager.getInstance().handleStateMessage(data,from,inlist);
               // After the blackboard manager handles the message, state 3 hides the draw tools
               // and state 2 shows them; other states leave them as they are.
               int state =  data.optInt("state");
               if(state==3){
                   recycleBlackboard();
               }else if(state==2){
                   drawView.showTools();
               }
            break;
            }
            case "setSmallBlackBoardImage":
                BlackboardManager.getInstance().setImageFromJson(data);
                break;
            case "showUserSmallBlackBoard":
                BlackboardManager.getInstance().switchUserByPeer(data);
                break;
            default:
                break;
        }

    }

    /**
     * 处理不同角色人数显示
     * @param data
     */
    public final void updateRoleCounts(JSONObject data) {
        // Counts are read from rolenums under keys "2" and "1"; a missing key gives 0 through
        // optInt, and a missing rolenums leaves studentCount unchanged.
        JSONObject roleNums = data.optJSONObject("rolenums");
        if(roleNums!=null){
            studentCount = roleNums.optInt("2");
            int teacherCount = roleNums.optInt("1");
            RosterPopupWindow.getInstance().updateRosterNum(studentCount,teacherCount);
            ResponderPopupWindow.getInstance().setTotalCount(studentCount);
        }
    }


    public final void handleAnswer (String userId, JSONObject data, long timestamp, String from) {
        try {

            // The sender is recorded first so answer() and widget 1001 can tell whose answer is
            // running. A message with status opens answer mode only when the sender is the local
            // peer; one without it restores a running answer from its options. Any exception is
            // printed and swallowed.
            answerPeerId = from;
            RoomUser mySelf = RoomInterface.getInstance().getMySelf();
            if(null==mySelf) return;
            answerIsOther = !answerPeerId.equals(mySelf.peerId);
            if (data.has("status")) {
                if(answerPeerId.equals(mySelf.peerId)){
                AnswerPopupWindow.getInstance().showAnswerMode(answerIsOther);
                }
            } else {
                CHToolsPopupWindow.getInstance().hide();
                JSONArray options = data.optJSONArray("options");
                AnswerPopupWindow.getInstance().restoreAnswer(userId, timestamp, options, answerIsOther);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新分组讨论中私聊状态
     * @param temp
     */
    public final void updateGroupChat (JSONObject temp,boolean b) {

        // Looks up the first role-0 and role-5 tiles. An isChating message with a child user id
        // marks the role-0 tile, and the role-5 tile too when it belongs to that child. When b is
        // false both badges are hidden; the pop view entry gets status 2 when b is true and 0
        // otherwise.
        CHVideoView video = getGroupTeacher();
        CHVideoView videoSec = getGroupTeacherAdmin();
        if(temp!=null){
            boolean isChating = temp.optBoolean("isChating");
            //被私聊的人的id
            String childUserId = Tools.optStringSafe(temp, "childUserId");
            if(isChating&&!TextUtils.isEmpty(childUserId)){
                if(null!=video){
                    video.setVideoGroupPrivateChat();
                }
                if(null!=videoSec&&childUserId.equals(videoSec.getPeerId())){
                    videoSec.setVideoGroupPrivateChat();
                }
            }
        }
        if(!b){
            if(null!=video){
                video.hideVideoGroup();
            }
            if(null!=videoSec){
                videoSec.hideVideoGroup();
            }
        }
        if(popVideoView.isVisibility()&&null!=video){
            popVideoView.updateIvGroupStatus(video.getVideoId(),b?2:0);
        }
    }

    /**
     * 更新老师视频的分组讨论状态
     * @param b
     */
    public final void updateVideoGroup(boolean b) {
        // Toggles the group-discussion badge on every role-0 tile; the pop view gets status 0 when
        // b is true and 1 when false.
        if(videoViews.size()>0){
            Set<Map.Entry<String, CHVideoView>> values = videoViews.entrySet();
            for(Map.Entry<String,CHVideoView> vmap:values){
                CHVideoView videoView = vmap.getValue();
                if(videoView.getRole()==0){
                    if(b){
                        videoView.setVideoGroupDiscuss();
                    }else{
                        videoView.hideVideoGroup();
                    }
                    if(popVideoView.isVisibility()){
                        popVideoView.updateIvGroupStatus(videoView.getVideoId(),b?0:1);
                    }
                }
            }
        }
    }

    public final void handleRoomPrivate (JSONObject data) {
        RoomUser localUser = RoomInterface.getInstance().getMySelf();
        if(localUser==null){
            return;
        }
        // Accepts only an array of exactly two ids; they are appended without clearing the list
        // first, and updatePrivateRoom is what empties it.
        JSONArray roomPrivateId = data.optJSONArray("roomPrivateId");
        if(roomPrivateId.length() != 2){
            return;
        }
          for(int i=0;i<roomPrivateId.length();i++){
              String peerID = roomPrivateId.optString(i);
              privateRoomPeers.add(peerID);
          }
        //自己不是私聊双方：静音私聊双方以外的其他人；自己是私聊一方：只向对方发布并静音其他人
        Collection<CHVideoView> videos = videoViews.values();
        if(!privateRoomPeers.contains(localUser.peerId)){
            for(CHVideoView video:videos){
                if(video==null){
                    continue;
                }
                String peerId = video.getPeerId();
                if(privateRoomPeers.contains(peerId)){
                    video.showPrivateVoiceVisibility(View.VISIBLE);
                }
                if(!peerId.equals(localUser.peerId)){
                        RoomInterface.getInstance().muteRemoteAudioStream(peerId,true);
                }
            }
        }else{
            // A participant limits each own tile's stream to the other member of the pair through
            // setPublishedStreamTo, mutes every peer outside the pair and sets the blackboard
            // voice state.
            for(CHVideoView video:videos){
                if(video==null){
                    continue;
                }
                String peerId = video.getPeerId();
                if(peerId.equals(localUser.peerId)){
                    String sourceId = video.getSourceId();
                    for(String operateUser:privateRoomPeers){
                        if(operateUser.equals(peerId)){
                            continue;
                        }
                        JSONArray list = new JSONArray();
                        list.put(operateUser);
                        RoomInterface.getInstance().setPublishedStreamTo(sourceId, list.toString());
                    }
                }
                if(!privateRoomPeers.contains(peerId)){
                RoomInterface.getInstance().muteRemoteAudioStream(peerId,true);
                }
            }

            BlackboardManager.getInstance().setVoiceState(true);
        }
    }

    /**
     * 双击让某个视频铺满视图
     * @param data
     */
    public final void handleDoubleClickVideo(Object data,boolean inlist) {
        // Pending drag replays are discarded and full screen left before applying. The stream id's
        // first and third parts form the tile key, e.g. parts [p1, video, cam0] give p1:cam0, and
        // exactly that tile becomes split while every other tile is unset.
        pendingMoves.clear();
        if(whiteboardFullScreen){
            onWhiteBoradZoom(false);
        }
        JSONObject comdata = Tools.toJsonObject(data);
        Tools.optStringSafe(comdata, "doubleId");
        String streamid = Tools.optStringSafe(comdata, "streamId");
        String[] strings = ToolFun.splitThreePartString(streamid);
        if(strings==null){
            return;
        }
        String videoId = strings[0]+":"+strings[2];
        if(videoViews!=null&&videoViews.size()>0){
            for(String key:((AbstractMap<String, CHVideoView>) videoViews).keySet()){
                CHVideoView videoView = videoViews.get(key);
                if(videoView==null){
                    continue;
                }
                videoView.setSplitScreen(key.equals(videoId));
            }
            do1vsnStudentVideoLayout();
        }
    }


    /**
     * 视频拖动操作处理
     * @param data
     */
    public final void handleVideoMove(JSONObject data,boolean inlist) {
        // Drags are ignored while RoomSession.fullScreen is set or outside layout 0. percentTop is
        // read into xper and percentLeft into yper, and they are passed on in that order as
        // applyVideoMove's percentTop and percentLeft.
        CHToolsPopupWindow.getInstance().hide();
        if (RoomSession.fullScreen
                || layoutMode != 0) {
            return;
        }

        String peerId = Tools.optStringSafe(data, "userId");
        // The peer is added to the controller's drag list before the stream id is checked.
        roomController.setDragPidAdd(peerId);
        float xper = (float) data.optDouble("percentTop");
        float yper = (float) data.optDouble("percentLeft");
        double duration = data.optDouble("scale");
        boolean isDraged = Tools.toBoolean(data.opt("isDrag"));
        String streamId = Tools.optStringSafe(data, "streamId");
        String[] strings = ToolFun.splitThreePartString(streamId);
        if(strings==null){
            return;
        }
        String sourceId = strings[2];
        String videoId = peerId + ":" + sourceId;

        applyVideoMove(xper,yper,duration,isDraged,videoId);
        // Messages flagged inlist are kept in pendingMoves, reusing MoveVideoInfo fields:
        // positionX and positionY hold the percentages, duration the scale, visible the drag flag,
        // thumbnail the tile key, and path, title and format the peer, source and stream ids.
        // addVideoView replays the entry when it creates that tile.
        if(inlist){
            MoveVideoInfo videoInfo = new MoveVideoInfo();
            videoInfo.positionX = xper;
            videoInfo.positionY = yper;
            videoInfo.path = peerId;
            videoInfo.duration = duration;
            videoInfo.visible = isDraged;
            videoInfo.title = sourceId;
            videoInfo.thumbnail = videoId;
            videoInfo.format = streamId;
            pendingMoves.put(videoId,videoInfo);
        }
    }


    /**
     * 处理拖动逻辑，位置参数为百分比
     * @param percentTop
     * @param percentLeft
     * @param scale
     * @param isDrag
     * @param videoId
     */
    public final void applyVideoMove(float percentTop, float percentLeft, double scale, boolean isDrag, String videoId){
        // A drag raises the tile, marks it moved and places it from the percentages relative to
        // the strip height and scale; a release lowers it and resets the scale only if it was
        // moved. The relayout runs either way, even for an unknown videoId.
        CHVideoView video;
        if(videoViews!=null&&videoViews.size()>0&&videoViews.containsKey(videoId)){
            video = videoViews.get(videoId);
            if(video!=null){
                if(isDrag){
                    video.setZOrderOnTop(true);
                    video.setZOrderMediaOverlay(true);
                    video.setMoved(isDrag);
                    video.setVideoScaleToLarge(false);
                    LayoutZoomOrIn.layoutVideoView(video,percentLeft,percentTop,studentView.getHeight(),scale);
                }else{
                    video.setZOrderOnTop(false);
                    video.setZOrderMediaOverlay(false);
                    if(video.isMoved()){
                        video.setMoved(false);
                        video.setScaleY(1.0F);
                        video.setScaleX(1.0F);
                    }
                }
            }
        }
        do1vsnStudentVideoLayout();
    }

    /**
     * 删除拖动信息后，视频回到原位
     */
    public final void handleDragRemove(String msgId) {
        // The message id carries the stream id after its first underscore, e.g. X_p1:video:cam0
        // gives p1:video:cam0 and tile key p1:cam0. The controller's drag entry is removed and
        // applyVideoMove runs as a release, so the percentages and scale passed are not used.
        if(TextUtils.isEmpty(msgId)){
            return;
        }
        String[] parts = msgId.split("_", 2);
        if(parts.length < 2){
            return;
        }
        String[] strings = ToolFun.splitThreePartString(parts[1]);
        if(strings==null){
            return;
        }
        String peerId = strings[0];
        String videoId = peerId + ":" + strings[2];
        roomController.setDragRoomuserRemove(peerId);
        applyVideoMove(0.0F, 0.0F, 2.0, false, videoId);
    }

    /**
     * 取消视频控件的拖动和双击放大信令
     */
    public final void clearVideoSignalling(CHVideoView video) {
        // Each flag is sent as a removal only when set and is then cleared, so a second call sends
        // nothing.
        if(video.isMoved()){
            SendingSignalling.getInstance().removeVideoAttribute(video.getPeerId()+":video:"+video.getSourceId());
            video.setMoved(false);
        }
        if(video.isSplitScreen()){
            SendingSignalling.getInstance().cancelDoubleClickVideo(video.getPeerId());
            video.setSplitScreen(false);
        }
    }


    @Override
    public void onSetProperty(RoomUser user, Map<String, Object> inMap, String from) {
        // Each changed key is handled on its own, so one update carrying several properties runs
        // several handlers in map order. Mirror changes refresh the pop view whenever a screen is
        // shared or the whiteboard is full screen, while color, network, camera and mic changes
        // also need RoomControler.hasFlag137() to be false.
        if(inMap!=null&&inMap.size()>0&&user!=null){
            Set<Map.Entry<String, Object>> entryPropertySet = inMap.entrySet();
            for(Map.Entry<String, Object> value:entryPropertySet){
                switch (value.getKey()) {
                    case "publishstate":
                        updateUserState(user);
                        break;
                    case "disablechat":
                        updateChatDisabled(user,value.getValue(),from);
                        break;
                    case "giftnumber":
                        updateGift(user,from);
                        break;
                    case "candraw":
                        updateCanDraw(user,value.getValue());
                        break;
                    case "isVideoMirror":
                        if(RoomSession.screenSharing||whiteboardFullScreen){
                            updatePopVideoState(user);
                        }
                        updateVideoMirror(user,value.getValue());
                        break;
                    case "isInBackGround":
                        updateBackgroundState(user);
                        break;
                    case "primaryColor":
                        if((RoomSession.screenSharing||whiteboardFullScreen)&&!RoomControler.hasFlag137()){
                            updatePopVideoState(user);
                        }
                        updatePenColor(user);
                        break;
                    case "raisehand":
                        updateRaiseHand(user,value.getValue());
                        break;
                    case "medialinebad":
                        if((RoomSession.screenSharing||whiteboardFullScreen)&&!RoomControler.hasFlag137()){
                            updatePopVideoState(user);
                        }
                        updateNetBad(user,value.getValue());
                        break;
                    case "cameras":
                        if((RoomSession.screenSharing||whiteboardFullScreen)&&!RoomControler.hasFlag137()){
                            updatePopVideoState(user);
                        }
                        updateCameras(user,value.getValue());
                        break;
                    case "mic":
                        if((RoomSession.screenSharing||whiteboardFullScreen)&&!RoomControler.hasFlag137()){
                            updatePopVideoState(user);
                        }
                        updateMic(user,value.getValue());
                        break;
                    default:
                        break;
                }
            }
        }

    }

    public final void updateRaiseHand(RoomUser user, Object raiseHand) {
        // Shows or hides the hand badge on every existing tile of the user.
        boolean raised = Tools.toBoolean(raiseHand);
        if(user!=null&&videoViews!=null&&videoViews.size()>0){
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                if(videoViews.containsKey(videoId)){
                    CHVideoView video = videoViews.get(videoId);
                    if(video!=null){
                        video.setHandVisibility(raised?View.VISIBLE:View.GONE);
                    }
                }
            }
        }
    }

    public final void updateVideoMirror(RoomUser user, Object isMirror) {
        boolean mirror = Tools.toBoolean(isMirror);
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        // The local user's own tiles are skipped; only remote tiles flip their surface.
        if(user!=null&&mySelf!=null&&videoViews!=null&&videoViews.size()>0&&!user.peerId.equals(mySelf.peerId)){
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                if(videoViews.containsKey(videoId)){
                    videoViews.get(videoId).mSurfaceView.setMirror(mirror);
                }
            }
        }
    }

    public final void updateNetBad(RoomUser user, Object isBad) {
        if(user!=null&&videoViews!=null&&videoViews.size()>0){
            boolean bad = Tools.toBoolean(isBad);
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                if(videoViews.containsKey(videoId)){
                    CHVideoView video = videoViews.get(videoId);
                    if(video!=null){
                        video.setNetBadVisibility(bad?View.VISIBLE:View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 刷新弹出视频窗口中该成员的视频状态
     */
    public final void updatePopVideoState(RoomUser user) {
        // Acts only after class has begun and while the flag 137 check is false, once for each
        // camera of the user.
        if(user!=null&&!RoomControler.hasFlag137()&&RoomSession.classBegun){
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                popVideoView.changePopVideoState(videoViews.get(videoId));
            }
        }
    }

    public final void updateCanDraw(RoomUser user, Object canDrawValue) {
        boolean canDraw = Tools.toBoolean(canDrawValue);
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        // Only in layout 0 does the local tool bar react: permission assigns a pen color and shows
        // the tools, and losing it removes them only when the small blackboard state is NONE. For
        // the local user the permission reaches every whiteboard in any layout.
        if(mySelf!=null&&user.peerId.equals(mySelf.peerId)&&layoutMode==0){
            if(canDraw){
                SetRoomInfo.getInstance().assignPrimaryColor(user);
                drawView.showTools();
            }else if(BlackboardManager.getInstance().getState()==BlackboardState.NONE){
                drawView.removeTools();
            }
            roomController.updateUnloadPhotoState();
        }
        if(user!=null&&videoViews!=null&&videoViews.size()>0){
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                if(videoViews.containsKey(videoId)){
                    CHVideoView video = videoViews.get(videoId);
                    if(video==null){
                        return;
                    }
                    video.setPenVisibility(canDraw?View.VISIBLE:View.GONE);
                }
            }
        }
        if(mySelf!=null&&user.peerId.equals(mySelf.peerId)){
            MultiWhiteboardManager.getInstance().setAllCanDraw(canDraw);
        }
    }

    /**
     * 成员上台状态变化
     */
    public final void updateUserState(RoomUser user) {
        // Every publish change refreshes the controller and hand view first. publishstate 0
        // removes every camera tile of the user; 1 creates or refreshes them and, for the local
        // user, starts playback under the usual room-mode checks; other values change no tiles.
        if(user==null){
            return;
        }
        roomController.updateCameraState();
        roomController.refreshList();
        roomController.TeacherAddRoomuser(user);
        if(handView!=null){
            handView.upDate(user);
        }
        if(WBSession.videoPlaying||RoomSession.screenSharing||whiteboardFullScreen){
            updatePopVideoState(user);
        }
        int publishstate = user.publishstate;
        if(publishstate==0){
            if(user.mCameraInfos.size()>0){
                for(String cameraId:user.mCameraInfos.keySet()){
                    removeVideoView(user, user.peerId + ":" + cameraId);
                }
            }
        }else if(publishstate==1&&user.mCameraInfos.size()>0){
            RoomUser mySelf = RoomInterface.getInstance().getMySelf();
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                showVideoView(user, videoId);
                if(mySelf.peerId.equals(user.peerId)){
                    CHVideoView video = videoViews.get(videoId);
                    if(video!=null&&!RoomSession.screenSharing & !whiteboardFullScreen
                            &&(RoomControler.hasFlag150()||!WBSession.videoPlaying)){
                        PlayVideoLocalOrRemote(user.mCameraInfos.get(cameraId), video);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final synchronized void updateCameras(RoomUser user, Object cameras) {
        // Synchronized on the activity. Only a JSONObject payload for a publishing user is
        // examined: an existing tile takes its camera's mute and vfail state, and a missing tile
        // is created.
        if(cameras instanceof JSONObject){
            HashMap<String, Object> map = Tools.jsonToMap(cameras.toString());
            if(map.size()>0&&user!=null&&user.publishstate==1){
                for(String cameraId:map.keySet()){
                    JSONObject camera = Tools.toJsonObject(map.get(cameraId));
                    int vfail = camera.optInt("vfail");
                    int mute = camera.optInt("mute");
                    String videoId = user.peerId + ":" + cameraId;
                    if(videoViews!=null&&videoViews.size()>0){
                        if(videoViews.containsKey(videoId)){
                            CHVideoView video = videoViews.get(videoId);
                            if(video==null){
                                return;
                            }
                            if(mute==0){
                                video.hidePlaceHolder();
                            }else{
                                video.showClassCameraClose();
                            }
                            if(vfail==0){
                                video.hideVideoStatus();
                                continue;
                            }
                            video.setVFailStatus(vfail);
                            continue;
                        }
                        if(user.publishstate==1){
                            showVideoView(user, videoId);
                        }
                    }
                }
            }
        }
        //移除已不存在的摄像头视频
        ArrayList<String> removedIds = new ArrayList<>();
        // Tiles of this user whose camera id is gone from mCameraIds are collected first and
        // removed after the key walk, so removeVideoView's relayouts run outside the iteration;
        // each key splits on ":" into peerId and cameraId.
        if(user!=null&&videoViews!=null&&videoViews.size()>0&&user.mCameraIds!=null&&user.mCameraIds.size()>0){
            for(String videoId:((AbstractMap<String, CHVideoView>) videoViews).keySet()){
                String[] parts = videoId.split(":");
                String peerId = parts[0];
                String cameraId = parts[1];
                if(peerId!=null&&peerId.equals(user.peerId)&&!user.mCameraIds.contains(cameraId)){
                    removedIds.add(videoId);
                }
            }
        }
        if(removedIds.size()>0){
            for(int i=0;i<removedIds.size();i++){
                removeVideoView(user, removedIds.get(i));
            }
        }
        removedIds.clear();
    }

    public final void removeVideoView(RoomUser user, String videoId) {
        // Signalling is cleared while the tile still carries its flags, then it leaves the strip,
        // the map and the pop view before being unplayed; a relayout and list refresh follow each
        // removal.
        if(user==null){
            return;
        }
        if(videoViews!=null&&videoViews.size()>0&&videoViews.containsKey(videoId)){
            CHVideoView video = videoViews.get(videoId);
            if(video==null){
                return;
            }
            clearVideoSignalling(video);
            studentsLayout.removeView(video);
            videoViews.remove(videoId);
            popVideoView.removePopVideo(videoId);
            if(video.isLocalVideo(video.getPeerId())){
                video.isEditLocalVideo(editLocalVideoFragment != null);
            }
            video.unPlayVideo(video.getPeerId());
            do1vsnStudentVideoLayout();
            roomController.refreshList();
        }
    }

    public final void updateMic(RoomUser user, Object mic) {
        // afail is read from user.mic, not from the passed value; a failed mic shows its code,
        // otherwise the tile redraws its mic state from the user.
        if(user!=null&&videoViews!=null&&videoViews.size()>0){
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                if(videoViews.containsKey(videoId)){
                    CHVideoView video = videoViews.get(videoId);
                    if(video!=null){
                        int afail = user.mic.afail;
                        if(afail!=0){
                            video.setAFailStatus(afail);
                            continue;
                        }
                        video.onChangeMic(user);
                    }
                }
            }
        }
    }

    public final void updateChatDisabled(RoomUser user, Object disableChat, String fromId) {
        // The flag is read from the user's stored properties; the tip and input lock apply only
        // when the change targets the local user and the sender is a known member, while the
        // member list refreshes in every case.
        boolean disabled = Tools.toBoolean(user.properties.get("disablechat"));
        RoomUser fromUser = RoomInterface.getInstance().getUser(fromId);
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(fromUser!=null&&mySelf!=null&&mySelf.peerId.equals(user.peerId)){
            String time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
            if(disabled){
                RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(time, true, getString(R.string.disable_chat_hint)));
            }else{
                RoomSession.recentMessages.add(new MessageBean.MessageItemForTips(time, true, getString(R.string.able_chat_hint)));
            }
            if(chatView.getVisibility()!=View.VISIBLE){
                roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
            chatView.NotifyMessages();
            chatView.disableChat(disabled);
        }
        roomController.refreshList();
    }

    public final void updatePenColor(RoomUser user) {
        // Pen colour is shown only for users who can draw. The local user's tool colour is updated
        // too, with a tile on the podium or not.
        if(!Tools.toBoolean(user.properties.get("candraw"))){
            return;
        }
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        String penColor = (String) user.properties.get("primaryColor");
        if(mySelf!=null&&user.peerId.equals(mySelf.peerId)&&!TextUtils.isEmpty(penColor)){
            drawView.setToolPenColor();
        }
        // The loop stops at the first camera without a tile, so later cameras keep their old pen
        // color.
        Iterator<String> iterator = user.mCameraInfos.keySet().iterator();
        if(mySelf!=null&&videoViews!=null&&videoViews.size()>0&&!TextUtils.isEmpty(penColor)){
            while(iterator.hasNext()){
                String videoId = user.peerId + ":" + iterator.next();
                if(!videoViews.containsKey(videoId)){
                    return;
                }
                CHVideoView video = videoViews.get(videoId);
                if(video==null){
                    return;
                }
                video.setPenColor(penColor);
            }
        }
    }

    public final void updateBackgroundState(RoomUser user) {
        // A user in the background gets the home hint only on role-2 tiles, and other roles' tiles
        // stay as they are; a user back in the foreground has the hint hidden on every tile.
        boolean inBackground = Tools.toBoolean(user.properties.get("isInBackGround"));
        if(user!=null&&videoViews!=null&&videoViews.size()>0){
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                if(videoViews.containsKey(videoId)){
                    CHVideoView video = videoViews.get(videoId);
                    if(video!=null){
                        if(inBackground){
                            if(user.role==2){
                                video.setHome(getString(R.string.home_key_tips));
                            }
                            continue;
                        }
                        video.hideHome();
                    }
                }
            }
        }
    }

    public final void updateGift(RoomUser user, String fromId) {
        // The count comes from the user's giftnumber property. A sender whose role is not 2 also
        // triggers the trophy sound and either refreshes the pop view entry, when it is visible,
        // or animates a gift icon across rootView to the tile's counter.
        if(user!=null&&videoViews!=null&&videoViews.size()>0){
            for(String cameraId:user.mCameraInfos.keySet()){
                String videoId = user.peerId + ":" + cameraId;
                if(videoViews.containsKey(videoId)){
                    CHVideoView video = videoViews.get(videoId);
                    if(video==null){
                        return;
                    }
                    video.setGift(String.valueOf(Tools.toInt(user.properties.get("giftnumber"))));
                    RoomUser sender = RoomInterface.getInstance().getUser(fromId);
                    if(sender!=null&&sender.role!=2){
                        SoundPlayUtils.getInstance().playTrophySound(this);
                        if(popVideoView.isVisibility()){
                            popVideoView.changePopVideoState(video);
                            continue;
                        }
                        AnimationUtil.getInstance(this).addGiftIcon(rootView, video.getTvGift(),
                                ClassSizeInfo.getInstance().getSideItemWidth(), ClassSizeInfo.getInstance().getSmallItemHeight());
                    }
                }
            }
        }
    }

    /**
     * 根据成员属性刷新视频控件状态
     */
    public final void applyUserStateToVideo(CHVideoView video) {
        // Copies the user's current properties onto a tile when it is created or re-shown. Remote
        // users other than role 0 on API levels below 23 get the low-version notice; then mic,
        // camera, network, background, pen color and mirror states are applied, and gifts show for
        // roles other than 0, 1 and 5, defaulting to 0.
        if(video!=null&&video.getPeerId()!=null&&!video.getPeerId().isEmpty()){
            RoomUser user = RoomInterface.getInstance().getUser(video.getPeerId());
            RoomUser mySelf = RoomInterface.getInstance().getMySelf();
            if(user!=null&&mySelf!=null){
                if(Build.VERSION.SDK_INT<23&&!user.peerId.equals(mySelf.peerId)&&user.role!=0){
                    video.showLowVersionState();
                }
                int afail = user.mic.afail;
                if(afail==0){
                    video.onChangeMic(user);
                }else{
                    video.setAFailStatus(afail);
                }
                RoomUser.CameraInfo cameraInfo = user.mCameraInfos.get(video.getSourceId());
                if(cameraInfo!=null){
                    int vfail = cameraInfo.vfail;
                    if(vfail!=0){
                        video.setVFailStatus(vfail);
                        video.hideLoadData();
                    }else if(cameraInfo.mute!=0){
                        video.showClassCameraClose();
                        video.hideLoadData();
                    }
                }
                if(user.properties.containsKey("medialinebad")){
                    video.setNetBadVisibility(Tools.toBoolean(user.properties.get("medialinebad"))?View.VISIBLE:View.GONE);
                }
                if(user.properties.containsKey("isInBackGround")){
                    updateBackgroundState(user);
                }
                String penColor = (String) user.properties.get("primaryColor");
                if(!TextUtils.isEmpty(penColor)&&Tools.toBoolean(user.properties.get("candraw"))){
                    video.setPenColor(penColor);
                }
                int role = user.role;
                if(role!=0&&role!=1&&role!=5){
                    if(user.properties.containsKey("giftnumber")){
                        video.setGift(String.valueOf(Tools.toInt(user.properties.get("giftnumber"))));
                    }else{
                        video.setGift(String.valueOf(0));
                    }
                }else{
                    video.hideGift();
                }
                if(user.properties.containsKey("isVideoMirror")){
                    boolean mirror = Tools.toBoolean(user.properties.get("isVideoMirror"));
                    video.mSurfaceView.setMirror(mirror);
                }
                CHToolsPopupWindow.getInstance().hide();
            }
        }
    }

    /**
     * 已有视频控件时刷新状态，否则新建
     */
    public final void showVideoView(RoomUser user, String videoId) {
        if(user==null){
            return;
        }
        // Refreshes an existing tile or creates one; the empty-map branch only skips the lookup.
        if(videoViews!=null&&videoViews.size()>0){
            if(videoViews.containsKey(videoId)){
                applyUserStateToVideo(videoViews.get(videoId));
            }else{
                addVideoView(user, videoId);
            }
        }else{
            addVideoView(user, videoId);
        }
    }

    /**
     * 新建视频控件并加入布局
     */
    public final void addVideoView(final RoomUser user, String videoId) {
        // The source id is the text after the colon in videoId. Only the local tile gets a stream
        // id here, shaped peerId:video:sourceId; remote tiles receive theirs in
        // onRemoteVideoStateChanged.
        final RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(user!=null&&mySelf!=null){
            final CHVideoView video = new CHVideoView(this);
            video.setPeerId(user.peerId);
            video.setSourceId(Tools.getValueAfterColon(videoId));
            video.setRole(user.role);
            video.setName(user.nickName);
            if(user.peerId.equals(mySelf.peerId)){
                video.setStreamId(user.peerId + ":video:" + Tools.getValueAfterColon(videoId));
            }
            // State is applied before the tile enters videoViews and the pop view, so both receive
            // a configured tile.
            applyUserStateToVideo(video);
            videoViews.put(videoId, video);
            popVideoView.addPopVideo(videoId, user, video);
            // A local ROLE_TYPE_TEACHER user gets the self popup on a teacher tile and the control
            // popup on a student tile; a local ROLE_TYPE_STUDENT user gets a popup only on its own
            // tile.
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int role = mySelf.role;
                    if(role==RoomUser.ROLE_TYPE_TEACHER){
                        if(user.role==RoomUser.ROLE_TYPE_TEACHER){
                            CHToolsPopupWindow.getInstance().showTeacherSelfPopup(video, false, getLayoutMode(OneToManyActivity.this));
                        }else if(user.role==RoomUser.ROLE_TYPE_STUDENT){
                            CHToolsPopupWindow.getInstance().showTeacherControlPopup(video, false, getLayoutMode(OneToManyActivity.this));
                        }
                    }else if(role==RoomUser.ROLE_TYPE_STUDENT&&user.peerId.equals(mySelf.peerId)){
                        CHToolsPopupWindow.getInstance().showStuPopup(video, false);
                    }
                }
            });
            video.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press arms the tile for dragging and returns false, so the long press
                    // is not reported as consumed.
                    video.setCanMove(true);
                    return false;
                }
            });
            // Drag handling is bound against the strip, its backing view and the whiteboard, with
            // the side item width and small item height as the tile size.
            VideoTtemTouchEvent.bindTouch(video, studentsLayout, studentView, whiteboardContainer,
                    ClassSizeInfo.getInstance().getSideItemWidth(), ClassSizeInfo.getInstance().getSmallItemHeight(), this);
            studentsLayout.addView(video);
            //恢复之前记录的拖动位置
            if(pendingMoves.containsKey(videoId)){
                // The entry is removed after being applied, so a pending move is replayed at most
                // once.
                MoveVideoInfo info = pendingMoves.get(videoId);
                layoutVideos.remove(video);
                video.setMoved(true);
                applyVideoMove(info.positionX, info.positionY, info.duration, info.visible, info.thumbnail);
                pendingMoves.remove(videoId);
            }
            // Group-room role-0 tiles start with the discussion badge.
            if(RoomInfo.getInstance().isGroupRoom()&&user.role==0){
                video.setVideoGroupDiscuss();
            }
            do1vsnStudentVideoLayout();
        }
    }

    /**
     * 切换本地视频的编辑状态
     */
    public final void setLocalVideoPlaying(boolean play) {
        // Acts only on the local user's first camera tile; play false marks it as being edited and
        // stops local rendering, true reverses both.
        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
        if(mySelf==null){
            return;
        }
        if(videoViews!=null&&videoViews.size()>0){
            Iterator<String> iterator = mySelf.mCameraInfos.keySet().iterator();
            if(iterator.hasNext()){
                String videoId = mySelf.peerId + ":" + iterator.next();
                CHVideoView video = videoViews.get(videoId);
                if(video==null){
                    return;
                }
                video.isEditLocalVideo(!play);
                if(play){
                    video.playLocalVideo();
                }else{
                    video.unPlayLocalVideo();
                }
            }
        }
    }

    public final void startRaiseHand(String raiseHandId) {
        // Stores the id that later Server_Sort_Result senders are matched against, targets
        // signalling at it and starts sort requests.
        handRaiseType = raiseHandId;
        SendingSignalling.getInstance().setTargetId(raiseHandId);
        SendingSignalling.getInstance().sendRaiseHandSort(true);
        if(handView!=null){
            handView.setHandView();
        }
    }

    @Override
    public void editLocalVideo() {
        // Reuses an existing fragment, gives it the listener and the first camera key, attaches it
        // only once, then stops local rendering on the local tile.
        if(editLocalVideoFragment==null){
            editLocalVideoFragment = CHEditLocalVideoFragment.newInstance();
        }
        editLocalVideoFragment.setListener(this);
        editLocalVideoFragment.setCameraId(getMySelfCameraKey());
        if(!editLocalVideoFragment.isAdded()){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            editVideoContainer.setVisibility(View.VISIBLE);
            transaction.replace(R.id.edit_video_container, editLocalVideoFragment);
            transaction.commitAllowingStateLoss();
        }
        setLocalVideoPlaying(false);
    }

    @Override
    public void exitEditLocalVideo() {
        // The fragment is detached and set to null before the local tile resumes, so later tiles
        // see the edit view as closed.
        if(editVideoContainer!=null){
            editVideoContainer.setVisibility(View.GONE);
        }
        if(editLocalVideoFragment!=null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(editLocalVideoFragment);
            transaction.commitAllowingStateLoss();
            editLocalVideoFragment = null;
        }
        setLocalVideoPlaying(true);
    }


    public final void resetRoomState(){
        // Fragments are removed first, while videoViews still holds the tiles their restore calls
        // iterate. Then layout, counts and lists return to initial values, every tile is unplayed
        // and the map emptied, and action bar, answer, responder and blackboard are released. Runs
        // on leave, connection loss, connection state 4 and destroy.
        removeVideoFragment("");
        removeScreenFragment();
        //连接中断，重置页面状态
        whiteboardFullScreen = false;
        awaitingMediaPick = false;
        layoutMode = 0;
        studentCount = 0;
        layoutVideos.clear();
        movedVideos.clear();
        pendingMoves.clear();
        studentsLayout.removeAllViews();
        handRaiseType = "";

        if(null!=videoViews&&videoViews.size()>0){
            Set<Map.Entry<String, CHVideoView>> entrySet = videoViews.entrySet();
            //解绑视频
            for (Map.Entry<String, CHVideoView> entry : entrySet) {
                CHVideoView video = entry.getValue();
                if(video.getPeerId()!=null&&!video.getPeerId().equals("")){
                    video.unPlayVideo(video.getPeerId());
                }
            }
        }
        videoViews.clear();
        videoContainer.setVisibility(View.GONE);
        if(null!=actionBar){
            actionBar.release();
        }
        AnswerPopupWindow.getInstance().dismissPopup();
        ResponderPopupWindow.getInstance().dismiss();

        BlackboardManager.getInstance().release();
    }


    public final void removeMovieFragment() {
        // The reference is dropped even when the fragment was never attached, and the shared
        // container is always hidden.
        if(classMovieFragment!=null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (classMovieFragment.isAdded()) {
                transaction.remove(classMovieFragment);
                transaction.commitAllowingStateLoss();
            }
            classMovieFragment = null;
        }
        videoContainer.setVisibility(View.GONE);

    }

    public final void showMovieFragment(String streamId) {
        // Shares video_container with the other players; replace swaps out whichever fragment was
        // there.
        if(classMovieFragment==null){
            classMovieFragment = CHClassMovieFragment.newInstance();
        }
        classMovieFragment.setVideoUrl(streamId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!classMovieFragment.isAdded()){
            videoContainer.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container, classMovieFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // The base class runs first, then page state is reset and sounds released; the room
        // observer is cleared after the reset.
        super.onDestroy();
        resetRoomState();
        SoundPlayUtils.getInstance().release();
        RoomInterface.getInstance().registerRoomObserver(null);
    }

    public final void removeScreenFragment() {
        // The remote stream is stopped before the fragment is detached.
        if(screenFragment!=null){
            screenFragment.stopRemoteVideo();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (screenFragment.isAdded()) {
                transaction.remove(screenFragment);
                transaction.commitAllowingStateLoss();
            }
            screenFragment = null;
        }
        videoContainer.setVisibility(View.GONE);
    }

    public final void showScreenFragment(String streamId) {
        // The stream id is set on every call; an already added fragment is not re-attached and
        // only receives the new id.
        if(screenFragment==null){
            screenFragment = ScreenFragment.getInstance();
        }
        screenFragment.setStreamId(streamId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!screenFragment.isAdded()){
            videoContainer.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container, screenFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void applyRoomLayout() {
        // Maps the stored room layout to layoutMode: 1 gives video layout 3, 3 gives focus layout
        // 1, anything else the default 0; toSwitch writes the matching status back into RoomInfo.
        int layout = RoomInfo.getInstance().getRoomLayout();
        switch (layout) {
            case 1:
                toSwitch(3);
                break;
            case 3:
                toSwitch(1);
                break;
            default:
                toSwitch(0);
                break;
        }
    }


    /**
     * 刷新成员列表
     */
    public final void refreshRoomList(){
        RoomInfo.getInstance().getRoomRole();
        roomController.refreshList();

    }

    public final void updateStudentViewLayout() {
        if(null==studentView){
            return;
        }
        // The strip spans the full video width and is one small item tall plus 16, the same SPACE
        // that setWhiteBoardSize leaves above the board.
        final int SPACE = 16;
        RelativeLayout.LayoutParams studentViewParams = new RelativeLayout.LayoutParams(0, 0);
        studentViewParams.width = ClassSizeInfo.getInstance().getVideoWidth();
        studentViewParams.height = ClassSizeInfo.getInstance().getSmallItemHeight()+SPACE;
        studentViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); //顶部对齐
        studentView.setLayoutParams(studentViewParams);
    }



    @Override
    public int setLayoutResourceId() {
        return R.layout.activity_many_ch;
    }



    @Override
    public void onWindowlarge () {
        if(null!=roomController){
            roomController.setToolsGone();
        }
    }

    @Override
    public void initUi() {

        // Binds every view field; until this runs they are null, which updateViewBecauseNotch
        // guards against.
        roomController = (RoomControllerView) findViewById(R.id.rc_room_controller);
        topRoom = ( RelativeLayout ) findViewById(R.id.top_room);
        rootView = ( RelativeLayout ) findViewById(R.id.root_view);
        drawView = (CHDrawView) findViewById(R.id.ys_draw_view);
        chatView = (CHChatView) findViewById(R.id.chat_layout);
        actionBar = (ActionbarCH) findViewById(R.id.action_bar);
        studentsLayout = (RelativeLayout) findViewById(R.id.rel_students);
        studentView = findViewById(R.id.v_student);
        whiteboardContainer = (FrameLayout) findViewById(R.id.whiteboard);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        editVideoContainer = (FrameLayout) findViewById(R.id.edit_video_container);
        loadingView = (CHLoading) findViewById(R.id.loading);
        handView = (CHHandView) findViewById(R.id.ys_hand_view);
        mp3Icon = (ImageView) findViewById(R.id.iv_home_mp3);
        mp3Controller = (CHMp3Controller) findViewById(R.id.ys_mp3_controller);
        classBeginView = (ClassBeginView) findViewById(R.id.v_class_begin);
        popVideoView = ( ChPopVideoView ) findViewById(R.id.pop_video);


        chatView.setOnChatListener(this);

        preloadView = new CHPreloadView(this);

        // Root and pop view get the full video area, and the whiteboard container starts at the
        // panel width and thumb height currently stored in ClassSizeInfo, values setWhiteBoardSize
        // rewrites later.
        RelativeLayout.LayoutParams rootViewPar = (RelativeLayout.LayoutParams)rootView.getLayoutParams();
        rootViewPar.height = ClassSizeInfo.getInstance().getVideoHeight();
        rootViewPar.width = ClassSizeInfo.getInstance().getVideoWidth();
        rootView.setLayoutParams(rootViewPar);

        RelativeLayout.LayoutParams popVideoViewLP = ( RelativeLayout.LayoutParams ) popVideoView.getLayoutParams();
        popVideoViewLP.height = ClassSizeInfo.getInstance().getVideoHeight();
        popVideoViewLP.width = ClassSizeInfo.getInstance().getVideoWidth();
        popVideoView.setLayoutParams(popVideoViewLP);

        //动态计算白板尺寸大小
        RelativeLayout.LayoutParams whiteParams = (RelativeLayout.LayoutParams) whiteboardContainer.getLayoutParams();
        whiteParams.height = ClassSizeInfo.getInstance().getThumbHeight();
        whiteParams.width = ClassSizeInfo.getInstance().getPanelWidth();
        whiteboardContainer.setLayoutParams(whiteParams);

        // Popups and listeners are registered before the whiteboard managers are set up with the
        // container and draw view; default board colors come from the skin resources, and theme
        // options are dispatched last.
        initPopupWindows();
        updateStudentViewLayout();


        //初始化白板
        MultiWhiteboardManager.getInstance().setup(this,whiteboardContainer,this,drawView);
        //初始化小白板
        BlackboardManager.getInstance().init(this,whiteboardContainer);
        MultiWhiteboardManager.getInstance().setAllWhiteBoardColor(SkinCompatResources.getColor(this,R.color.ch_color1));
        MultiWhiteboardManager.getInstance().setAllWindowsBgColor(SkinCompatResources.getColor(this,R.color.ch_color10));
        ThemeManager.getInstance().dispatchCustomOptions(this);
    }


    /**
     * 已上课时开始计时
     */
    public final void startTimer() {
        // UpdateTime is ignored until the class has begun.
        if(RoomSession.classBegun){
            actionBar.starTimer();
        }
    }

    @Override
    public void onChatMessageArrival(RoomUser peerUser, String msg, String extra) {
        chatView.setChatData(peerUser,msg,extra);
        if(chatView.getVisibility()!=View.VISIBLE)
            roomController.setMsgImageresource(R.mipmap.icon_chat_msg);
    }

    public final void initPopupWindows(){
        CHToolboxPopupWindow.getInstance().init(this);
        CHChangeLayoutPopupWindow.getInstance().init(this,false);
        // Registers this activity with each popup singleton and with WBSession, so whiteboard
        // state and view callbacks arrive here.
        AnswerPopupWindow.getInstance().show(this,this);
        ResponderPopupWindow.getInstance().init(this);
        CHToolsPopupWindow.getInstance().initPopup(this);
        CHToolsPopupWindow.getInstance().setWidgetClickListener(this);
        // 相机相册回调
        CHBlackboardUploadPop.getInstance().setUploadListener(this);
        WBSession.getInstance().setStateCallBack(this);
        WBSession.getInstance().setViewListener(this);
        roomController.setOnRoomControllerListener(this);
    }


    public final void applyLayoutChange(Object object,boolean inlist){


        // Leaves full screen, clears the focus ticket and drops split and moved flags on every
        // tile locally, with no signalling. videoLayout gives mode 3, focusLayout mode 1,
        // aroundLayout or LRLayout mode 0; an unknown value leaves the mode unchanged.
        if (whiteboardFullScreen) {
            onWhiteBoradZoom(false);
        }
        JSONObject data = Tools.toJsonObject(object);
        String type = Tools.optStringSafe(data, "roomLayout");
        RoomSession.currentTicket = null;
        if(videoViews!=null&&videoViews.size()>0){
            //切换布局时重置视频控件的拖动与放大状态
            Collection<CHVideoView> video = videoViews.values();
            for(CHVideoView cVideo:video){
                if(cVideo.isSplitScreen()){
                    cVideo.setSplitScreen(false);
                }
                if(cVideo.isMoved()){
                    cVideo.setMoved(false);
                }
            }
        }
        if("videoLayout".equals(type)){
            toSwitch(3);
            roomController.updateFileState(false);
        }else if("focusLayout".equals(type)){
            String streamId = Tools.optStringSafe(data, "streamId");
            String[] strings = ToolFun.splitThreePartString(streamId);
            // A focus message with an unreadable stream id returns with the ticket already
            // cleared; otherwise parts [p1, video, cam0] give ticket p1:cam0.
            if(strings==null){
                return;
            }
            RoomSession.currentTicket = (strings[0] + ":" + strings[2]);
            toSwitch(1);
            roomController.updateFileState(false);
        }else if("aroundLayout".equals(type)||"LRLayout".equals(type)){
            toSwitch(0);
            roomController.updateFileState(true);
        }

    }

    public  void  toSwitch(int status){
        // Re-entering the current mode returns early, except mode 1, which is always reapplied
        // because applyLayoutChange may have set a new focus ticket.
        if(status!=1&&layoutMode==status){
            return;
        }
        layoutMode = status;
        VideoTtemTouchEvent.touchState = (layoutMode);
        if(layoutMode==0){
            // RoomInfo status follows the mode: 0 for default, 3 for focus, 1 for video. Default
            // shows strip, board and bar and restores the draw tools if the local user's candraw
            // is true.
            RoomInfo.getInstance().setStatus(0);
            studentView.setVisibility(View.VISIBLE);
            whiteboardContainer.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);
            MultiWhiteboardManager.getInstance().refreshAllWhiteboards();
            RoomUser u = RoomInterface.getInstance().getMySelf();
            if(null!=u&&u.properties.containsKey("candraw")&&Tools.toBoolean(u.properties.get("candraw"))){
                drawView.showTools();
            }

        }else if(layoutMode==3||layoutMode==1){
            studentView.setVisibility(View.GONE);
            whiteboardContainer.setVisibility(View.GONE);
            drawView.hideTools();
            if(layoutMode==1) {
                RoomInfo.getInstance().setStatus(3);
            }else if(layoutMode==3) {
                RoomInfo.getInstance().setStatus(1);
            }

        }
        // Every switch ends with a relayout and the tiles back in the strip, closing any pop view.
        do1vsnStudentVideoLayout();
        showVideosAndHidePop();
    }

    @Override
    public void onChatListImageClick(String url) {
        // The viewer is created on first use and reused afterwards.
        if(fullScreenImageView==null){
            fullScreenImageView = new FullScreenImageView(OneToManyActivity.this, topRoom);
        }
        fullScreenImageView.showImage(url);
    }

    public final void enterBigRoom() {
        // Member polling starts only while the roster popup is showing.
        if(RosterPopupWindow.getInstance().isShowing()){
            RoomOperation.getInstance().startPolling(this);
        }
        roomController.setBigRoom();
    }


    /**
     * 未上课时添加自己的视频控件
     */
    public final void  addSelfVideos() {
        RoomUser localUser = RoomInterface.getInstance().getMySelf();
        // Role-4 users get no tiles. Each local camera gets a tile whose loading and placeholder
        // overlays are cleared at once, then plays under the usual room-mode checks.
        if(localUser==null||localUser.role== 4){
            return;
        }
        Set<String> keys = localUser.mCameraInfos.keySet();
        for(String cameraId :keys){
            final String videoId = localUser.peerId + ":" +cameraId;
            addVideoView(localUser,videoId);
            CHVideoView video = videoViews.get(videoId);
            if(video == null) continue;
            video.hideLoadData();
            video.hidePlaceHolder();
            HashMap<String, RoomUser.CameraInfo> cameraInfos  = localUser.mCameraInfos;
            if(cameraInfos==null){
               continue;
            }
            PlayVideoLocalOrRemote(cameraInfos.get(cameraId),video);
        }
    }


    @Override
    public void uploadCamera() {
        cameraClickListener(102);
    }

    @Override
    public void cameraClickListener(int type) {
        // Records the image type for onActivityResult and sets awaitingMediaPick, so onStart
        // treats the return from the picker as a return to the page.
        mSelectImageType = type;
        awaitingMediaPick = true;
        PhotoUtils.takePhoto(this);
    }

    @Override
    public void uploadPhoto() {
        photoClickListener(102);
    }


    @Override
    public void photoClickListener(int type) {
        mSelectImageType = type;
        awaitingMediaPick = true;
        PhotoUtils.pickImageFromGallery(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK is handled as a camera result and code 2 with RESULT_OK as
        // a gallery result; other codes and cancelled results are ignored, and super is not
        // called.
        if (requestCode != 1) {
            if (requestCode == 2 && resultCode == RESULT_OK) {
                PhotoUtils.handleGalleryResult(this, data, mSelectImageType);
            }
        } else if (resultCode == RESULT_OK) {
            PhotoUtils.handleCameraResult(this, requestCode, data, mSelectImageType);
        }
    }

    public CHVideoView getGroupTeacher(){
        // Returns the first role-0 tile in the map's iteration order, or null;
        // getGroupTeacherAdmin does the same for role 5.
        if(videoViews.size()>0){
            Set<Map.Entry<String, CHVideoView>> entrySet = videoViews.entrySet();
            for (Map.Entry<String, CHVideoView> entry : entrySet) {
                CHVideoView video = entry.getValue();
                if(video.getRole()== 0){
                    return video;
                }
            }
        }
        return null;
    }

    public CHVideoView getGroupTeacherAdmin () {
        if(videoViews.size()>0){
            Set<Map.Entry<String, CHVideoView>> entrySet = videoViews.entrySet();
            for (Map.Entry<String, CHVideoView> entry : entrySet) {
                CHVideoView video = entry.getValue();
                if(video.getRole()== 5){
                    return video;
                }
            }
        }
        return null;
    }


}
