/*
 * Holds classroom layout sizes in a lazily created singleton. calculateLayout fills them in one
 * pass from the screen size, a side width and an item aspect ratio, and getters read them
 * elsewhere. It fits a 16:9 video area inside the screen, then splits it either into a 4:3 panel
 * with side items (isOne) or into seven-column items and a 2:1 panel. Fields stay zero until
 * calculateLayout runs. setPanelWidth and setThumbHeight overwrite single fields without
 * recomputing the others.
 */
package com.quabetra.manage;

import android.content.Context;

import com.quabetra.R;

public class ClassSizeInfo {
    public static ClassSizeInfo instance;

    public int videoWidth, videoHeight;//视频宽高
    public int sideWidth;//课堂右侧列表宽度
    public int rightOffset;//视频区域居中时的水平偏移
    public int screenWidth, screenHeight;
    public int bigWidth, smallWidth;
    public int panelWidth;//视频播放区域宽度
    public int innerPanelWidth;//视频播放区域宽度
    public int sideItemWidth;//右侧item宽度
    public int previewHeight;
    public int smallItemHeight;
    public int margin;
    public int mainWidth;
    public int thumbHeight;
    public int edgeMargin;
    //视频宽高比
    public double aspectRatio;


    /**
     * Locking on the class makes concurrent first calls create a single instance.
     */
    public static ClassSizeInfo getInstance() {
        synchronized (ClassSizeInfo.class) {
            if (instance == null) {
                instance = new ClassSizeInfo();
            }
            return instance;
        }
    }

    /**
     * 计算布局大小
     *
     * @param context
     * @param isOne
     * @param width
     * @param height
     * @param itemRatioW
     * @param itemRatioH
     * @param sideWidth
     */
    public void calculateLayout(Context context, boolean isOne, int width, int height, int itemRatioW, int itemRatioH, int sideWidth) {
        // itemRatioW must be non-zero because it is an integer divisor, and in the isOne clamp
        // itemRatioH divides too. Both margins come from dp dimension resources, so they scale
        // with screen density.
        edgeMargin = (int) context.getResources().getDimension(R.dimen.dp_15);
        margin = (int) context.getResources().getDimension(R.dimen.dp_3);
        screenWidth = width;
        screenHeight = height;
        this.sideWidth = sideWidth;
        mainWidth = screenWidth - sideWidth;
        double videoAspectRatio;
        // 视频控件按16:9适配
        if ((double) width / (double) height > (16.0 / 9.0)) {
            videoHeight = height;
            videoWidth = (int) ((double) videoHeight * (16.0 / 9.0));
        } else {
            videoWidth = width;
            videoHeight = (int) ((double) videoWidth / (16.0 / 9.0));
        }
        if (isOne) {
            // The panel takes two thirds and each side item one third of the width after margin.
            // If the 4:3 panel is taller than videoHeight minus edgeMargin, it is shrunk to fit.
            // If two stacked side items exceed videoHeight, they are shrunk and the panel is
            // rebuilt at twice their width.
            panelWidth = (videoWidth - margin) * 2 / 3;
            thumbHeight = panelWidth * 3 / 4;
            sideItemWidth = (videoWidth - margin) / 3;
            smallItemHeight = sideItemWidth * itemRatioH / itemRatioW;
            if (thumbHeight > videoHeight - edgeMargin) {
                thumbHeight = videoHeight - edgeMargin;
                panelWidth = thumbHeight * 4 / 3;
                sideItemWidth = panelWidth / 2;
                smallItemHeight = sideItemWidth * itemRatioH / itemRatioW;
            }
            if (smallItemHeight * 2 > videoHeight) {
                smallItemHeight = videoHeight / 2;
                sideItemWidth = smallItemHeight * itemRatioW / itemRatioH;
                panelWidth = sideItemWidth * 2;
                thumbHeight = panelWidth * 3 / 4;
            }
            aspectRatio = 4.0 / 3.0;
            videoAspectRatio = (double) videoWidth * 1.0 / (double) videoHeight;
        } else {
            // With a 1777x1000 video, a 4:3 item ratio and an edgeMargin of 15: sideItemWidth is
            // 1713/7 = 244, smallItemHeight is 183, thumbHeight is 1000-15-183-16 = 786,
            // panelWidth is 1572 and rightOffset is 102.
            sideItemWidth = (videoWidth - 8 * 8) / 7;
            smallItemHeight = sideItemWidth * itemRatioH / itemRatioW;
            thumbHeight = videoHeight - edgeMargin - smallItemHeight - 16;
            panelWidth = 2 * thumbHeight;
            rightOffset = (videoWidth - panelWidth) / 2;
            aspectRatio = 2.0;
            videoAspectRatio = (double) videoWidth * 1.0 / (double) videoHeight;
        }
        // This fits an aspectRatio box in the video area. In the example, 2.0 > 1.777, so bigWidth
        // is 1777 and smallWidth is 888. Otherwise smallWidth is videoHeight and bigWidth is that
        // times aspectRatio.
        if (aspectRatio > videoAspectRatio) {
            bigWidth = videoWidth;
            smallWidth = (int) ((double) bigWidth * 1.0 / aspectRatio);
        } else {
            smallWidth = videoHeight;
            bigWidth = (int) ((double) smallWidth * 1.0 * aspectRatio);
        }
        // These copy the computed values. Later setPanelWidth or setThumbHeight calls do not
        // update them.
        innerPanelWidth = panelWidth;
        previewHeight = thumbHeight;
    }

    public void setPanelWidth(int panelWidth) {
        this.panelWidth = panelWidth;
    }

    public int getBigWidth() {
        return bigWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getInnerPanelWidth() {
        return innerPanelWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getSideWidth() {
        return sideWidth;
    }

    public int getRightOffset() {
        return rightOffset;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getSmallItemHeight() {
        return smallItemHeight;
    }

    public int getMargin() {
        return margin;
    }

    public int getSideItemWidth() {
        return sideItemWidth;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    public int getSmallWidth() {
        return smallWidth;
    }

    public int getEdgeMargin() {
        return edgeMargin;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    // 内容区（视频区域）宽高
    public int getContentWidth() {
        return videoWidth;
    }

    public int getContentHeight() {
        return videoHeight;
    }

    // 白板区宽高
    public int getWhiteboardWidth() {
        // Returns panelWidth, so it reflects setPanelWidth, unlike getInnerPanelWidth.
        return panelWidth;
    }

    public int getWhiteboardHeight() {
        // Returns thumbHeight, so it reflects setThumbHeight, unlike getPreviewHeight.
        return thumbHeight;
    }
}
