/*
 * Models the rows of the chat list. The abstract base carries what every row shares: sender id and
 * name, time, message type, text, a private flag, and a translation slot that is filled later
 * through setters. Each nested subclass decides which of those fields it fills. Tip and gift rows
 * pass null for id, type and content, and image rows keep their url in content. Callers should
 * therefore read a row through the getters of its own subclass.
 */
package com.daldatia.bean;

/**
 * 聊天列表Item基类. The adapters pick a row layout by the item's concrete type, so no item type
 * extends another.
 */
public abstract class MessageBean {
    public String userId;
    public String userName;
    public String time;
    public String msgType;
    public String content;
    public boolean isPrivate;
    /**
     * These start as false and null. Only their setters change them after construction; the
     * constructor never touches them.
     */
    public boolean translated;
    public String translation;

    public MessageBean(String userId, String userName, String time, String msgType, String content, boolean isPrivate) {
        this.userId = userId;
        this.userName = userName;
        this.time = time;
        this.msgType = msgType;
        this.content = content;
        this.isPrivate = isPrivate;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Same value as getUserId: a message's peer id is its sender's user id.
     */
    public String getPeerId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    /**
     * A hint line: either a text (mute, chat allowed...) or a user's arrival or departure.
     */
    public static class MessageItemForTips extends MessageBean {
        public boolean isTextTip;
        public boolean isLeaving;

        /**
         * Text tip. content holds the text, userName stays null and isLeaving stays false.
         */
        public MessageItemForTips(String time, boolean isTextTip, String content) {
            super(null, null, time, null, content, false);
            this.isTextTip = isTextTip;
        }

        /**
         * Arrival or departure tip. isIn true gives isLeaving false. content stays null and
         * isTextTip stays false, which is how isMessage tells this kind from a text tip.
         */
        public MessageItemForTips(String time, String nickName, boolean isIn) {
            super(null, nickName, time, null, null, false);
            this.isLeaving = !isIn;
        }

        public boolean isTextTip() {
            return isTextTip;
        }

        /**
         * Same flag as isTextTip: true only for rows built with the text constructor and a true
         * argument.
         */
        public boolean isMessage() {
            return isTextTip;
        }

        public String getMessage() {
            return content;
        }

        public boolean isLeaving() {
            return isLeaving;
        }

        public boolean isLeave() {
            return isLeaving;
        }
    }

    /**
     * 他人发送的文字消息.
     */
    public static class MessageItemForOthers extends MessageBean {

        public MessageItemForOthers(String userId, String name, String time, String msgType, String content, boolean isPrivate) {
            super(userId, name, time, msgType, content, isPrivate);
        }
    }

    /**
     * 自己发送的文字消息; a private one names its target.
     */
    public static class MessageItemForSelf extends MessageBean {
        /**
         * Stored whatever isPrivate is. A public message may still carry a name here, so readers
         * should check isPrivate first.
         */
        public String toUserName;

        public MessageItemForSelf(String peerId, String name, String time, String msgType, String content, boolean isPrivate, String toUserNickname) {
            super(peerId, name, time, msgType, content, isPrivate);
            this.toUserName = toUserNickname;
        }

        public String getToUserName() {
            return toUserName;
        }

        public String getTargetName() {
            return toUserName;
        }
    }

    /**
     * 图片消息; content holds the image url.
     */
    public static abstract class ImageItem extends MessageBean {

        /**
         * The url is handed to the base as content, so getUrl, getImageUrl and getContent all
         * return it.
         */
        public ImageItem(String userId, String name, String time, String msgType, boolean isPrivate, String url) {
            super(userId, name, time, msgType, url, isPrivate);
        }

        public String getUrl() {
            return content;
        }

        public String getImageUrl() {
            return content;
        }
    }

    /**
     * 他人发送的图片.
     */
    public static class MessageItemForImages extends ImageItem {

        public MessageItemForImages(String userId, String name, String time, String msgType, boolean isPrivate, String url) {
            super(userId, name, time, msgType, isPrivate, url);
        }
    }

    /**
     * 自己发送的图片.
     */
    public static class MessageItemForImagesSelf extends ImageItem {

        public MessageItemForImagesSelf(String userId, String name, String time, String msgType, boolean isPrivate, String url) {
            super(userId, name, time, msgType, isPrivate, url);
        }
    }

    /**
     * 礼物(送花)消息. The gift message names no gift, so the gift name is empty.
     */
    public static class MessageItemForGifts extends MessageBean {
        public int count;

        /**
         * The count is kept as given, zero or negative included. The sender's nickname goes into
         * userName, and id, type and content stay null.
         */
        public MessageItemForGifts(String time, int count, String nickName) {
            super(null, nickName, time, null, null, false);
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public int getGiftCount() {
            return count;
        }

        public String getGiftName() {
            return "";
        }
    }
}
