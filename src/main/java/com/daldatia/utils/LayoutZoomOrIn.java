/*
 * Sizes and positions CHVideoView windows inside the video area, using dimensions from
 * ClassSizeInfo and RoomInfo. scaleVideoView scales a view about its centre, then uses translation
 * to pull its scaled bounds back inside the panel and the video height. setVideoPosition and
 * layoutVideoView work on RelativeLayout margins instead: the first anchors the view to the
 * parent's top, and the second derives its size from the room video's aspect ratio and its
 * position from fractional scroll values.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.bean.RoomInfo;

/**
 * Description: 放大或缩小
 */
public class LayoutZoomOrIn {

    /**
     * 缩放CHVideoView视图，并限制其不超出显示区域
     * @param view 视图
     * @param scale 缩放数值
     */
    public static void scaleVideoView(CHVideoView view, float scale) {
        // The thumb height serves as the largest allowed scaled height, and one sixth of it is the
        // smallest.
        int videoHeight = ClassSizeInfo.getInstance().getThumbHeight();
        int panelWidth = ClassSizeInfo.getInstance().getPanelWidth();
        int videoTopMax = ClassSizeInfo.getInstance().getVideoHeight() - videoHeight;//视频上部限制
        // The panel is centred in the video width; with a video width of 1200 and a panel width of
        // 1000, the left limit is 100 and the right limit is 1100.
        int videoLeftMin = (ClassSizeInfo.getInstance().getVideoWidth() - ClassSizeInfo.getInstance().getPanelWidth()) / 2;//视频左部限制
        int videoMinHeight = videoHeight / 6;

        // With a thumb height of 600, the allowed range is 100 to 600: a 200 px view accepts scale
        // 2 (400) but rejects scale 4 (800), leaving the view unchanged.
        if (view.getHeight() * scale > videoHeight || view.getHeight() * scale < videoMinHeight){
            return;
        }
        int scaledWidth = (int) (view.getWidth() * scale);
        int scaledHeight = (int) (view.getHeight() * scale);
        view.setVideoScaleToLarge(scale > 3);//放大超过3倍时标记为大画面
        view.setScaleX(scale);
        view.setScaleY(scale);

        // Scaling about the centre spreads the growth evenly, so a 200 px view at scale 2 reaches
        // 100 px above its top and 100 px below its bottom; the top also adds the edge margin.
        int top = view.getTop() + ClassSizeInfo.getInstance().getEdgeMargin() - (scaledHeight - view.getHeight()) / 2;
        int left = view.getLeft() - (scaledWidth - view.getWidth()) / 2;
        int bottom = view.getBottom() + (scaledHeight - view.getHeight()) / 2;
        int right = view.getRight() + (scaledWidth - view.getWidth()) / 2;
        // Translation is reset so that a clamp left from an earlier scale does not carry over; the
        // bottom and right checks run last, so they win when both edges are out of range.
        view.setTranslationX(0);
        view.setTranslationY(0);
        if (top < videoTopMax){//上部极限
            view.setTranslationY(videoTopMax - top);
        }
        if (left < videoLeftMin){//左部极限
            view.setTranslationX(videoLeftMin - left);
        }
        if (bottom > ClassSizeInfo.getInstance().getVideoHeight() - ClassSizeInfo.getInstance().getEdgeMargin()){//底部极限
            view.setTranslationY(ClassSizeInfo.getInstance().getVideoHeight() - ClassSizeInfo.getInstance().getEdgeMargin() - bottom);
        }
        if (right > videoLeftMin + panelWidth){//右部极限
            view.setTranslationX(videoLeftMin + panelWidth - right);
        }
    }

    /**
     * 设置视频视图的位置（顶部对齐）
     * @param view 视频视图
     * @param x 左边距
     * @param y 上边距
     */
    public static void setVideoPosition(CHVideoView view, int x, int y) {
        // The view must already have RelativeLayout.LayoutParams, or the cast fails.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layout.topMargin = y;//上边距
        layout.leftMargin = x;//左边距
        layout.bottomMargin = 0;//底部与底端距离
        layout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//移除底部对齐
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);//添加顶部对齐
        view.setLayoutParams(layout);
    }

    /**
     * 按位置比例和缩放系数设置视频视图的大小与位置
     * @param view 视频视图
     * @param scrollX x方向位置比例
     * @param scrollY y方向位置比例
     * @param y 附加的上边距
     * @param scale 缩放系数
     */
    public static void layoutVideoView(CHVideoView view, float scrollX, float scrollY, int y, double scale) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // With every alignment rule cleared, the margins below are measured from the parent's
        // top-left corner.
        layout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layout.removeRule(RelativeLayout.CENTER_HORIZONTAL);

        int videoHeight = ClassSizeInfo.getInstance().getThumbHeight();
        int videoWidth = RoomInfo.getInstance().getVideoWidth();
        int videoHeight2 = RoomInfo.getInstance().getVideoHeight();
        int thumbHeight = videoHeight / 6;
        // The room video's height must not be zero. The width is divided in integers before
        // scaling: with a thumb height of 600 the base height is 100, so a 640 × 480 video gives
        // 133, which scale 1.5 turns into 199 wide and 150 high.
        layout.width = (int) ((double) (videoWidth * thumbHeight / videoHeight2) * scale);//按视频宽高比计算宽度
        layout.height = (int) ((double) thumbHeight * scale);
        // scrollY is a fraction of the free vertical space; with a thumb height of 600 and a
        // height of 150, a scrollY of 0.5 gives 225, plus y.
        layout.topMargin = (int) ((ClassSizeInfo.getInstance().getThumbHeight() - layout.height) * scrollY) + y;//上边距
        layout.leftMargin = (int) ((ClassSizeInfo.getInstance().getPanelWidth() - layout.width) * scrollX + ClassSizeInfo.getInstance().getRightOffset());//左边距
        view.setScalingType(1);
        view.setLayoutParams(layout);//刷新当前布局
    }
}
