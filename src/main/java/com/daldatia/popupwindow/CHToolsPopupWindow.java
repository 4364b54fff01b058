/*
 * Keeps one shared popup that shows a control panel over a video tile, for a teacher managing an
 * on-stage student, a student's own controls, or a teacher's own controls. initPopup must run
 * before any show call or setWidgetClickListener, because those use the popup and tools view it
 * creates. Each show method acts only while the popup exists, is hidden and RoomSession.classBegun
 * is true. It then loads the tile's peer, source and stream ids into the tools view, picks the
 * panel variant, and hands off to positionPopup. On dismissal the listener receives selectedIndex.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.daldatia.base.PopupWindowCH;
import com.ralvovo.listener.OnPopWindowListener;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.CHPopToolsView;
import com.daldatia.view.video.CHVideoView;
import com.ralvovo.utils.ScreenUtils;
import com.ralvovo.utils.ViewUtils;

/**
 * 自定义的PopupWindow 显示老师端上台学生控制面板和学生控制自己画笔和麦克风混合
 *
 */
public class CHToolsPopupWindow {

    /**
     * Static holder behind getInstance; clearInstance nulls it, so the next getInstance call
     * builds a fresh object with no popup until initPopup runs again.
     */
    private static CHToolsPopupWindow instance;

    private PopupWindowCH popupWindow;

    private  CHPopToolsView toolsView;

    private OnPopWindowListener popListener;

    /**
     * Value passed to the dismiss listener; -1 is the resting value, and it is put back after each
     * reported dismissal.
     */
    private int selectedIndex = -1;

    public void dismissPopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Clears only the static reference; the popup held by the current object is left as it is.
     */
    public void clearInstance() {
        instance = null;
    }

    public static synchronized CHToolsPopupWindow getInstance() {
        if (instance == null)
            instance = new CHToolsPopupWindow();

        return instance;
    }

    //初始化popup
    public void initPopup(Context context) {
        popupWindow = new PopupWindowCH(context);
        toolsView = new CHPopToolsView(context);
        popupWindow.setContentLayout(toolsView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The reset to -1 happens only when a listener is set.
                if (popListener != null) {
                    popListener.onPopWindowDiss(selectedIndex);
                    selectedIndex = -1;
                }
            }
        });
    }

    /**
     * 老师端显示上台学生控制popup
     *
     * @param videoView CHVideoView
     * @param hasOnlyLocal boolean
     * @param mWidthDestroy 摄像头黑色区域
     */
    public void showTeacherControlPopup(CHVideoView videoView, boolean hasOnlyLocal,int mWidthDestroy) {
        if (popupWindow != null && !popupWindow.isShowing() && RoomSession.classBegun) {
            toolsView.layout(hasOnlyLocal, videoView.getPeerId(), videoView.getSourceId(), videoView.getStreamId());
            toolsView.showTeacherControlStuView(videoView.isMoved(),mWidthDestroy);
            positionPopup(videoView, hasOnlyLocal);
        }
    }

    //学生端显示静音操作popup
    public void showStuPopup(CHVideoView videoView, boolean hasOnlyLocal) {
        if (popupWindow != null && !popupWindow.isShowing() && RoomSession.classBegun) {
            toolsView.layout(hasOnlyLocal, videoView.getPeerId(), videoView.getSourceId(), videoView.getStreamId());
            toolsView.showStuTransformView();
            positionPopup(videoView, hasOnlyLocal);
        }
    }

    //全体静音学生、老师自己控制popup
    public void showTeacherSelfPopup(CHVideoView videoView, boolean hasOnlyLocal,int mWidthDestroy) {
        if (popupWindow != null && !popupWindow.isShowing() && RoomSession.classBegun) {
            toolsView.layout(hasOnlyLocal, videoView.getPeerId(), videoView.getSourceId(), videoView.getStreamId());
            toolsView.showTeacherControlSelfView(videoView.isMoved(),mWidthDestroy);
            positionPopup(videoView, hasOnlyLocal);
        }
    }

    // 定位popup的位置，重新测量popup的尺寸，对popup重新定位
    private void positionPopup(View anchor, boolean hasOnlyLocal) {

        // Anchor position in window coordinates; xy[0] is left and xy[1] is top, both compared
        // below with screen size to find free space on each side.
        int[] xy = new int[2];

        anchor.getLocationInWindow(xy);

        // measures[0] and measures[1] are the measured panel width and height, taken before
        // showing so offsets can be computed.
        int[] measures = ViewUtils.measureView(toolsView);//获取popup尺寸

        int w = anchor.getWidth();

        int h = anchor.getHeight();

        int offsetX = 0;

        int offsetY = 0;

        if (anchor instanceof CHVideoView) {
            CHVideoView videoView = (CHVideoView) anchor;
            boolean isLarge = videoView.isVideoScaleToLarge();
            boolean isSplitScreen = videoView.isSplitScreen();
            boolean isFreeVideo = videoView.isFreeVideo();
            // A tile that is enlarged, split-screen or free-floating gets the panel centred on it;
            // every other tile uses drop-down placement.
            boolean isNormal = !isLarge && !isSplitScreen && !isFreeVideo;
            if (isNormal) {
                if (measures[0] < w && measures[1] < h) {//popup宽度比控件小
                    if (hasOnlyLocal) {
                        // With hasOnlyLocal the panel sits just left of the tile, and the offsetY
                        // below centres it vertically: h=400, panel height 100 gives -250, putting
                        // the panel's middle on the tile's middle.
                        offsetX = -measures[0];
                    } else {
                        // Centres horizontally under the tile: w=300, panel width 200 gives
                        // offsetX=50.
                        offsetX = -(measures[0] - w) / 2;
                    }
                    if (hasOnlyLocal) {
                        offsetY = -(h + measures[1]) / 2;
                    }
                } else {

                    if (hasOnlyLocal) {

                        int selectScreenHeight = ScreenUtils.getInstance().getScreenSize()[1] - xy[1] - h;

                        // Compares free space below the tile with free space above it; with more
                        // below, offsetY=-h aligns the panel top with the tile top, otherwise
                        // -measures[1] aligns their bottoms.
                        if (selectScreenHeight > xy[1]) {
                            //下
                            offsetX = -measures[0];
                            offsetY = -h;
                        } else {
                            //上
                            offsetX = -measures[0];
                            offsetY = -measures[1];
                        }
                    } else {
                        int selectScreenWidth = ScreenUtils.getInstance().getScreenSize()[0] - xy[0] - w;
                        // measures[0]/2 - w/2 is how far a centred panel overhangs each side of
                        // the tile; centring is chosen only when both sides have that much room.
                        if (xy[0] > measures[0] / 2 - w / 2 && selectScreenWidth > measures[0] / 2 - w / 2) {
                            //popup居中
                            offsetX = -(measures[0] / 2 - w / 2);
                        } else if (xy[0] >= measures[0] / 2 - w / 2) {//popup居右  视频靠近

                            // With enough right-side room the panel is left-aligned with the tile;
                            // otherwise w - measures[0] aligns its right edge with the tile's.
                            if (!(selectScreenWidth < measures[0] / 2 - w / 2)) {
                                offsetX = 0;
                            } else {
                                offsetX = w - measures[0];
                            }
                        } else {//popup居左
                            // Too little room on the left, so the panel is shifted to start at
                            // window x=0.
                            offsetX = -xy[0];
                        }

                        int selectScreenHeight = ScreenUtils.getInstance().getScreenSize()[1] - xy[1] - h;
                        // Less room below than above places the panel entirely above the tile.
                        if (selectScreenHeight < xy[1]) {
                            offsetY = -h - measures[1];
                        }
                    }
                }

                popupWindow.showAsDropDown(anchor, offsetX, offsetY);
            } else {
                // Absolute top-left that centres the panel on the tile: xy=(100,50), w=300, h=200,
                // panel 200x100 gives (150,100).
                int tlX = xy[0] + (w - measures[0]) / 2;
                int tlY = xy[1] + (h - measures[1]) / 2;
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, tlX, tlY);
            }
        } else {
            // A non-video anchor gets the panel centred horizontally directly below it.
            int selfW = (measures[0] - w) / 2;

            offsetX = -selfW;

            popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        }
    }

    public void setWidgetClickListener(OnWidgetClickListener listener) {
        // Dereferences toolsView, so initPopup must already have run.
        toolsView.setOnYSWidgetClickListener(listener);
    }

    public void hide() {
        // Unlike dismissPopup, this also requires toolsView to exist.
        if (popupWindow != null && toolsView != null)
            popupWindow.dismiss();
    }

    public void setPopListener(OnPopWindowListener listener) {
        popListener = listener;
    }
}
