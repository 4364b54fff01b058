/*
 * Positions video views in a grid inside a RelativeLayout by rewriting each view's LayoutParams
 * size and margins. setup stores the container size (less a 16-pixel border), the aspect ratio and
 * the context, then reorders the list with sortVideoList. computeGridSize then picks row and
 * column counts and calls computeCellSize for the cell size and centering offsets, and
 * layoutVideos places the views by index. All results live in public fields of the shared
 * instance, so these steps must run in that order. sortVideoList keeps its working lists in static
 * fields that are cleared on each call.
 */
package com.daldatia.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import gardavex.signal.utils.Tool;

import com.daldatia.view.video.CHVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OneToManyFreeLayoutUtil {
    public static OneToManyFreeLayoutUtil instance = null;

    public static OneToManyFreeLayoutUtil getInstance() {
        if (instance == null) {
            synchronized (OneToManyFreeLayoutUtil.class) {
                if (instance == null) {
                    instance = new OneToManyFreeLayoutUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Reorders videos in place: role 0 views first, then role 5, then all others, each group
     * sorted ascending by PeerIDComparator. A null or empty list is left untouched.
     */
    public static void sortVideoList(ArrayList<CHVideoView> videos) {
        //视频按pid排序,主屏在第一个
        if(videos!=null&&videos.size()>0){
            normalList.clear();
            pinnedList.clear();
            mainList.clear();
            for (CHVideoView view : videos){
                if(view.getRole()==5){
                    pinnedList.add(view);
                }else if(view.getRole()==0){
                    mainList.add(view);
                }else {
                    normalList.add(view);
                }
            }
            PeerIDComparator comparator = new PeerIDComparator();
            comparator.setAscending(true);
            Collections.sort(normalList, comparator);
            if(pinnedList!=null&&pinnedList.size()>1){
                Collections.sort(pinnedList,comparator);
            }
            if(mainList!=null&&mainList.size()>0){
                Collections.sort(mainList, comparator);
            }

            if(pinnedList!=null&&pinnedList.size()>0){
                // Inserting at index 0 from the last element backwards keeps the pinned group in
                // its sorted order ahead of the normal views; the loop below does the same, so
                // main views end up first.
                for (int i=pinnedList.size()-1;i>=0;i--){
                    normalList.add(0,pinnedList.get(i));
                }
            }

            if(mainList!=null&&mainList.size()>0){
                for (int j=mainList.size()-1;j>=0;j--){
                    normalList.add(0,mainList.get(j));
                }
            }


            // Every input view lands in one of the three lists, so a non-empty input always gets
            // here, and the caller's list is replaced with the merged order.
            if(normalList!=null&&normalList.size()>0){
                videos.clear();
                videos.addAll(normalList);
                normalList.clear();
            }
        }
    }
    /**
     * 重新布局，设置宽高
     */
    public void setup(ArrayList<CHVideoView> videos,int maxHeight, int maxWidth,int mode,int aspectRatioWidth, int aspectRatioHeight, Context context) {
        this.videos = videos;
        this.mode = mode;
        this.availableHeight = maxHeight - 16;//上下边距8dp
        this.availableWidth = maxWidth - 16;//左右边距8dp
        this.aspectWidth = aspectRatioWidth;
        this.aspectHeight = aspectRatioHeight;
        this.context = context;

        sortVideoList(this.videos);//重新排序

        //计算网格大小
        computeGridSize();

        //重新布局videoView
        layoutVideos();
    }
    /**
     * 计算视频view的大小
     */
    public final void computeCellSize() {
        // cellHeight is the share of availableWidth per column, and cellWidth follows from it by
        // the aspect ratio. If rowCount cells of that width overrun availableHeight, both are
        // recomputed from availableHeight instead. Example: 1080 by 1920, 2 by 2, 16:9 gives
        // cellHeight (1064-8)/2 = 528 and cellWidth 938; 2*938+8 = 1884 fits in 1904.
        cellHeight = (availableWidth - (columnCount - 1) * gap) / columnCount;
        cellWidth = cellHeight * aspectWidth / aspectHeight;
        //高度超宽度设置高度
        if(cellWidth * rowCount + (rowCount - 1) * gap > availableHeight){
            cellWidth = (availableHeight - (rowCount-1) * gap) / rowCount;
            cellHeight = cellWidth * aspectHeight / aspectWidth;
        }

        // Centers the block in the full container: with the numbers above, topOffset =
        // (1080-1056-8)/2 = 8 and leftOffset = (1920-1876-8)/2 = 18.
        topOffset = (availableWidth + 16 - cellHeight * columnCount - gap * (columnCount - 1))/2;
        leftOffset = (availableHeight + 16 - cellWidth * rowCount - gap * (rowCount - 1))/2;

    }
    /**
     * 根据排列方式和网格大小布局view
     */
    public final void layoutVideos() {
        // Three views: the first sits alone in the first band, centered along it, and the other
        // two sit side by side in the second band. Five views: two in the first band and three in
        // the second. Any other count goes to the plain grid.
        if(videos.size() == 3){
            int top = (availableHeight - cellWidth)/2;
            placeVideo(videos.get(0), topOffset, top);
            placeVideo(videos.get(1), topOffset + cellHeight + gap, leftOffset);
            placeVideo(videos.get(2), topOffset + cellHeight + gap, leftOffset + cellWidth + gap);
        } else if(videos.size() == 5){
            int top = (availableHeight - 2 * cellWidth - gap)/2;
            placeVideo(videos.get(0), topOffset, top );
            placeVideo(videos.get(1), topOffset, top + cellWidth + gap);

            for (int i=2; i<5; i++){
                placeVideo(videos.get(i), topOffset + cellHeight + gap, leftOffset + (cellWidth + gap)*(i - 2));
            }

        } else {
            layoutGrid(0, videos.size());
        }
    }
    /**
     * 根据行列将view依次排版
     */
    public final void layoutGrid(int start,int stop) {
        int i, col, row;
        // Each band takes rowCount views: row is i / rowCount and col is i % rowCount + 1. Example
        // with rowCount 3: i=2 gives row 0, col 3; i=3 gives row 1, col 1.
        for (i=start; i < stop; i++) {
            row = (i + 1) / rowCount;
            col = (i + 1) % rowCount;
            if (col == 0) {
                col = rowCount;
                row = row - 1;
            }
            placeVideo(videos.get(i), topOffset + row * (cellHeight + gap),leftOffset + (col - 1) * (cellWidth + gap));
        }
    }
    /**
     * 重置view的宽高和位置*/
    public final void placeVideo(CHVideoView view,int top,int left){
        setVideoLayout(cellWidth, cellHeight, view, top, left);
    }
    /**
     * 重置view的宽高和位置*/
    public void setVideoLayout(int width, int height, CHVideoView view, int top, int left){
        // The cast requires RelativeLayout params. A negative top or left keeps the view's current
        // margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;

        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);

        if (top >= 0) {
            params.topMargin = top;
        }

        if (left >= 0) {
            params.leftMargin = left;
        }
        view.setLayoutParams(params);
        view.setFreeVideo(true);
    }
    /**
     * 计算行数和列数
     */
    public final void computeGridSize() {
        // With zero views no branch matches and the previous counts remain. On a tablet, 13 to 16
        // views become 4 by 4 and more than 16 become 5 by 4, so 16 views are 3 by 6 on a phone
        // but 4 by 4 on a tablet.
        if(videos.size() == 1){
            columnCount = 1;
            rowCount = 1;
        } else if(videos.size() == 2){
            columnCount = 1;
            rowCount = 2;
        } else if(videos.size() > 2 && videos.size() < 5){
            columnCount = 2;
            rowCount = 2;
        } else if(videos.size() > 4 && videos.size() < 7){
            columnCount = 2;
            rowCount = 3;
        } else if(videos.size() > 6 && videos.size() < 9){
            columnCount = 2;
            rowCount = 4;
        } else if(videos.size() > 8&& videos.size() < 10){
            columnCount = 3;
            rowCount = 3;
        } else if(videos.size() > 9&& videos.size() < 13){
            columnCount = 3;
            rowCount = 4;
        } else if(videos.size() >12&& videos.size() < 16){
            columnCount = 3;
            rowCount = 5;
        } else if(videos.size() >15&& videos.size() < 19){
            columnCount = 3;
            rowCount = 6;
        } else if(videos.size() >18){
            columnCount = 4;
            rowCount = 7;
        }
        if(Tool.isPad(context)){
            if(videos.size() >12&& videos.size() <= 16) {
                columnCount = 4;
                rowCount = 4;
            }else if(videos.size() >16){
                columnCount = 5;
                rowCount = 4;
            }
        }
        computeCellSize();
    }

    public int gap = 8;
    public int columnCount = 1;
    public int rowCount = 1;
    public int availableHeight;
    public int availableWidth;
    public int aspectWidth;
    public int aspectHeight;
    public int cellWidth;
    public int cellHeight;
    public ArrayList<CHVideoView> videos;
    public int topOffset;
    public int leftOffset;
    public int mode;//布局模式

    public Context context;

    /**
     * Scratch lists for sortVideoList; they are static, so every caller shares them.
     */
    public static List<CHVideoView> normalList = Collections.synchronizedList(new ArrayList<CHVideoView>());
    public static List<CHVideoView> pinnedList =new ArrayList<>();
    public static List<CHVideoView> mainList = new ArrayList<>();
}
