/*
 * Arranges all video views in a single row along the top of a container, with cells sized for
 * seven per row and the row centered horizontally. setup stores the container width and aspect
 * ratio, then computeCellSize counts and sorts the views and sets the shared cell size.
 * layoutVideos then applies sizes and margins by index. With no views, computeCellSize returns
 * early and the layout loop does nothing.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnetoManyLayoutUtil {
    public static OnetoManyLayoutUtil instance = null;

    public static OnetoManyLayoutUtil getInstance() {
        if (instance == null) {
            synchronized (OnetoManyLayoutUtil.class) {
                if (instance == null) {
                    instance = new OnetoManyLayoutUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 设置参数
     */
    public void setup(ArrayList<CHVideoView> videos, int maxWidth, int aWidth, int aHeight) {
        this.videos = videos;
        this.containerWidth = maxWidth;
        this.aspectWidth = aWidth;
        this.aspectHeight = aHeight;

        //计算view的宽高
        computeCellSize();
        //布局视频窗口
        layoutVideos();
    }
    /**
     * 设置视频宽高和位置
     */
    public final void layoutVideos() {
        for (int i=0;i<this.videos.size();i++){
            int width = cellWidth;
            int height = cellHeight;
            // Left edge that centers the row: three 145-wide cells in 1080 give (1080-16-435)/2 =
            // 314, so the margins become 314, 467 and 620.
            int left = (containerWidth-8*(videoCount-1)-width*videoCount)/2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videos.get(i).getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.width = width;
            params.height = height;
            params.topMargin = 8;
            params.leftMargin = left + 8 * i +width*i;
            // Passes whether there are more than seven views, which is exactly when the cells are
            // narrowed.
            videos.get(i).changeToolsDirection(videoCount>7);
            videos.get(i).setLayoutParams(params);
            videos.get(i).setFreeVideo(false);

        }
    }
    /**
     * 计算视频大小位置
     */
    public final void computeCellSize() {
        // Sorting only reorders the list, so a count taken before it stays valid. With width 1080
        // at 16:9, cells are (1080-64)/7 = 145 wide and 81 high. Above seven views the height
        // stays the same but the width shrinks so that all fit in one row; ten views give
        // (1080-88)/10 = 99.
        videoCount = videos.size();
        if (videoCount==0){
            return;
        }
        sortVideoList(videos);
        int gap=8;
        int width = (containerWidth - 8*(7+1))/ 7;//一行显示7个视频的宽度
        int height = width * aspectHeight / aspectWidth;//按比例适配高度
        if (videoCount<=7){//一排 不超过7个
            cellWidth = width;
            cellHeight = height;
        }else {//超过7个缩小宽度
            cellHeight =height;
            cellWidth = (containerWidth - gap*(videoCount+1))/videoCount;
        }
    }
    /*所有视频*/
    public static List<CHVideoView> normalList = Collections.synchronizedList(new ArrayList<CHVideoView>());
    public static List<CHVideoView> pinnedList =new ArrayList<>();
    public static List<CHVideoView> mainList = new ArrayList<>();
    /*控件参数*/
    public int containerWidth;
    public int aspectWidth;
    public int aspectHeight;
    public ArrayList<CHVideoView> videos;
    public int cellWidth = 0;
    public int cellHeight = 0;
    public int videoCount = 0;


    /**视频排序**/
    public static void sortVideoList(ArrayList<CHVideoView> videos) {
        //视频按pid排序,主屏在第一个
        if(videos!=null&&videos.size()>0){
            // Same ordering as the free layout: role 0 first, then role 5, then the rest, each
            // group sorted ascending by PeerIDComparator. These static lists belong to this class
            // and are cleared on each call.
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
                for (int i=pinnedList.size()-1;i>=0;i--){
                    normalList.add(0,pinnedList.get(i));
                }
            }

            if(mainList!=null&&mainList.size()>0){
                for (int j=mainList.size()-1;j>=0;j--){
                    normalList.add(0,mainList.get(j));
                }
            }


            if(normalList!=null&&normalList.size()>0){
                videos.clear();
                videos.addAll(normalList);
                normalList.clear();
            }
        }
    }

}
