/*
 * Defines an abstract base for items of the room list, with one concrete kind, NoticeItemBean, for
 * a notice that has a title, content, release time, detail address and read flag.
 */
package com.daldatia.bean;

/**
 * 直播间列表基类Item.
 */

public abstract class ListRoomItemBean {

    public static class NoticeItemBean extends ListRoomItemBean {
        /**
         * 公告内容标题.
         */
        public String title;
        /**
         * 公告内容.
         */
        public String content;
        /**
         * 公告发布时间.
         */
        public String date;
        /**
         * 详情网页地址.
         */
        public String url;

        /**
         * 是否已读.
         */
        public boolean read;

        /**
         * The release time is stored in date exactly as given. url is not taken here and stays
         * null until setUrl is called, and read starts false.
         */
        public NoticeItemBean(String title, String content, String releaseTime) {
            this.title = title;
            this.content = content;
            this.date = releaseTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDate() {
            return date;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public boolean isRead() {
            return read;
        }

        /**
         * Lets a caller mark the notice read or unread after construction.
         */
        public void setRead(boolean read) {
            this.read = read;
        }

        public String getContent() {
            return content;
        }
    }
}
