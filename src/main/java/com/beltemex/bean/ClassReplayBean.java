/*
 * Groups a replay entry's id, title and date with its list of videos; VideoBean is the nested
 * per-video record.
 */
package com.beltemex.bean;

import java.util.List;

public class ClassReplayBean {

    public String id;
    public String title;
    public String date;
    /**
     * Null until setVideos is called; getVideos returns the same list reference it was given.
     */
    public List<VideoBean> videos;

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public static class VideoBean {

        public String id;
        public String url;
        public String title;
        public String cover;
        public long duration;

        public VideoBean() {
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * Argument order is id, title, url, cover, duration, which differs from the field
         * declaration order.
         */
        public VideoBean(String id, String title, String url, String cover, long duration) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.cover = cover;
            this.duration = duration;
        }

    }
}
