/*
 * Lays out one large main video on the left, with thumbnails in up to four columns of six on the
 * right, by rewriting each view's RelativeLayout parameters. setup stores the container size, the
 * aspect ratio and a focus key, and returns early on a null or empty list. Otherwise computeLayout
 * sorts the list, moves the focused view to index 0 and derives sizes and offsets, and
 * layoutFocusVideos applies them by index. layoutFocusVideos treats index 0 as the main video, so
 * the sort and swap must happen before layout.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnetoManyFocusUtil {
    public static OnetoManyFocusUtil instance = null;

    public static OnetoManyFocusUtil getInstance() {
        if (instance == null) {
            synchronized (OnetoManyFocusUtil.class) {
                if (instance == null) {
                    instance = new OnetoManyFocusUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 设置参数
     */
    public void setup(ArrayList<CHVideoView> videos, int maxWidth,int maxHeight,int aspectRatioWidth, int aspectRatioHeight,String focusSInfo) {
        this.videos = videos;
        this.containerWidth = maxWidth;
        this.containerHeight = maxHeight;
        this.aspectWidth=aspectRatioWidth;
        this.aspectHeight=aspectRatioHeight;
        this.focusKey = focusSInfo;
        if (this.videos == null || !(this.videos.size()>0)){
            return ;
        }
        //计算窗口大小位置
        computeLayout();
        //布局视频窗口
        layoutFocusVideos();
    }
    /**
     * 设置视频宽高和位置
     */
    public final void layoutFocusVideos() {
        // Index 0 gets the main size and every other index gets the thumbnail size; the main view
        // is marked free and the thumbnails are not.
        for (int i=0;i<videos.size();i++){
            int width;
            int height;
            if(i==0){
                width = mainWidth;
                height =mainHeight;
            }else {
                width = thumbWidth;
                height =thumbHeight;
            }

            //设置view宽高
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videos.get(i).getLayoutParams();
            params.height = height;
            params.width = width;
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            //设置viewMargin
            if(i==0){
                // A lone video ignores the computed offsets: it is centered by a layout rule with
                // zero margins.
                if(videos.size()==1){
                    params.leftMargin=0;
                    params.topMargin = 0;
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                }else {
                    params.leftMargin = 0+leftOffset;
                    params.topMargin = 0+topOffset;
                }
                videos.get(i).setFreeVideo(true);
            } else {
                // Thumbnails fill columns of six from the top: indexes 1-6 go in the first column,
                // 7-12 in the second, then 13-18 and 19-24, each column a thumbnail width plus 8
                // further right. Example with thumbHeight 170: index 3 gets topMargin 8 + 178*2 =
                // 364. Views from index 25 on are placed at the origin.
                if(i<7){
                    params.leftMargin = mainWidth+8+leftOffset;
                    params.topMargin = 8 + (height+8) * (i-1);
                } else if(i<13){
                    params.leftMargin = mainWidth+8+width+8+leftOffset;
                    params.topMargin = 8 + (height+8) * (i-7);
                } else if(i<19){
                    params.leftMargin = mainWidth+8+(width+8) * 2+leftOffset;
                    params.topMargin = 8 + (height+8) * (i-13);
                } else if(i<25){
                    params.leftMargin = mainWidth+8+(width+8) * 3+leftOffset;
                    params.topMargin = 8 + (height+8) * (i-19);
                } else {
                    params.leftMargin = 0;
                    params.topMargin = 0;
                }
                videos.get(i).setFreeVideo(false);
            }

            videos.get(i).setLayoutParams(params);

        }
    }
    /**
     * 计算视频大小位置
     */
    public final void computeLayout() {
        //重新排序
        sortVideoList(this.videos);
        //焦点视频
        for (int i=0;i<videos.size();i++){
            // The key is peerId:sourceId. A matching view is swapped to index 0 after the sort; if
            // several match, the last one ends up first.
            String key = ""+videos.get(i).getPeerId()+":"+videos.get(i).getSourceId();
            if(key.equals(focusKey)){

                Collections.swap(videos, 0, i);
            }
        }

        //计算大视频窗口的宽高
        thumbWidth=0;   //视频缩略图宽度
        thumbHeight=0;  //视频缩略图高度
        this.stripColumns = 1;
        // Thumbnail height always fits six per column with seven 8-pixel gaps. Only the strip
        // width changes with the column count, always one gap more than the columns. Example, 1920
        // by 1080 at 16:9 with up to seven views: thumbHeight (1080-56)/6 = 170, thumbWidth 302,
        // sideStripWidth 318, mainWidth 1920-318-8 = 1594, mainHeight 896.
        if (videos.size()<=7){
            this.stripColumns = 1;//缩略图列数
            this.thumbHeight=(containerHeight-7*8)/6;
            this.thumbWidth = this.thumbHeight*aspectWidth/aspectHeight;
            this.sideStripWidth = thumbWidth+2*8;//右侧视频列宽度
            this.mainAreaWidth = containerWidth-sideStripWidth;
            this.mainWidth = mainAreaWidth-8;
            this.mainHeight = mainWidth*aspectHeight/aspectWidth;
        }
        else if (videos.size()>7&&videos.size()<=13){
            this.stripColumns = 2;//缩略图列数
            this.thumbHeight=(containerHeight-7*8)/6;
            this.thumbWidth = this.thumbHeight*aspectWidth/aspectHeight;
            this.sideStripWidth = 2*thumbWidth+3*8;//右侧视频列宽度
            this.mainAreaWidth = containerWidth-sideStripWidth;
            this.mainWidth = mainAreaWidth-8;
            this.mainHeight = mainWidth*aspectHeight/aspectWidth;
        }
        else if (videos.size()>13&&videos.size()<=19){
            this.stripColumns = 3;//缩略图列数
            this.thumbHeight=(containerHeight-7*8)/6;
            this.thumbWidth = this.thumbHeight*aspectWidth/aspectHeight;
            this.sideStripWidth = 3*thumbWidth+4*8;//右侧视频列宽度
            this.mainAreaWidth = containerWidth-sideStripWidth;
            this.mainWidth = mainAreaWidth-8;
            this.mainHeight = mainWidth*aspectHeight/aspectWidth;
        }

        else {
            this.stripColumns = 4;//缩略图列数
            this.thumbHeight=(containerHeight-7*8)/6;
            this.thumbWidth = this.thumbHeight*aspectWidth/aspectHeight;
            this.sideStripWidth = 4*thumbWidth+5*8;//右侧视频列宽度
            this.mainAreaWidth = containerWidth-sideStripWidth;
            this.mainWidth = mainAreaWidth-8;
            this.mainHeight = mainWidth*aspectHeight/aspectWidth;
        }
        leftOffset = 8;
        topOffset = 0;
        //格子横向宽高大于屏幕，根据屏幕高度适配view
        if (mainHeight>containerHeight){
            this.mainHeight =containerHeight-2*8;//上下间距8dp
            mainWidth = mainHeight * aspectWidth / aspectHeight;
            leftOffset = (containerWidth - sideStripWidth - mainWidth + 8)/2;
            topOffset = (containerHeight - mainHeight)/2;
        }else{
            topOffset = (containerHeight - mainHeight)/2;
        }
    }



    /**视频排序**/
    public static void sortVideoList(ArrayList<CHVideoView> videos) {
        //视频按pid排序,主屏在第一个
        if(videos!=null&&videos.size()>0){

            // Role 0 views come first in their original order, followed by all others sorted
            // ascending by PeerIDComparator. Role 5 gets no separate group here, and the working
            // lists are local to the call.
            List<CHVideoView> defaultList = Collections.synchronizedList(new ArrayList<CHVideoView>());
            List<CHVideoView> mainList = new ArrayList<>();

            for (CHVideoView view : videos){
                if(view.getRole()==0){
                    mainList.add(view);
                }else {
                    defaultList.add(view);
                }
            }
            PeerIDComparator comparator = new PeerIDComparator();
            comparator.setAscending(true);
            Collections.sort(defaultList, comparator);
            if(mainList!=null&&mainList.size()>0){
                for (int j=mainList.size()-1;j>=0;j--){
                    defaultList.add(0,mainList.get(j));
                }
            }

            if(defaultList!=null&&defaultList.size()>0){
                videos.clear();
                videos.addAll(defaultList);
                defaultList.clear();
            }
        }
    }
    /*控件参数*/
    public int containerWidth;
    public int containerHeight;
    public int aspectWidth;
    public int aspectHeight;
    public String focusKey;
    /*自定义参数计算*/
    public int mainAreaWidth;//主屏区域宽度
    public int sideStripWidth;//右侧缩略图区域宽度
    public int mainWidth;//主视频区域宽度
    public int mainHeight;//主视频区域高度
    public int thumbWidth;//缩略图宽度
    public int thumbHeight;//缩略图高度
    public int leftOffset = 8;//主视频区域左偏移量
    public int topOffset = 0;//主视频区域上偏移量
    public int stripColumns = 1;//缩略图列数
    public ArrayList<CHVideoView> videos;
}
