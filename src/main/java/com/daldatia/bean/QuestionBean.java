/*
 * Holds a title and content, extended by three nested kinds: a tip item, a question item with
 * author, creation time, solved flag and remark, and a reply item with reply text, date, replier
 * name and note. Each subclass passes title and content up through the base constructor. The extra
 * fields are public and are filled by the constructor, a setter, or direct assignment.
 */
package com.daldatia.bean;

public class QuestionBean {

    public String title;
    public String content;

    public QuestionBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public static class TipsItem extends QuestionBean {

        public String tip;

        public String getTip() {
            return tip;
        }

        /**
         * Title, content and tip all start null, and tip has no setter, so it can only be filled
         * through its public field.
         */
        protected TipsItem() {
            super(null, null);
        }
    }

    public static class QuestionItem extends QuestionBean {

        public String author;
        public String createTime;
        public boolean solved;
        public String remark;

        /**
         * remark is not a constructor argument and stays null until setRemark is called.
         */
        public QuestionItem(String title, String content, String author, String createTime, boolean isSolved) {
            super(title, content);
            this.author = author;
            this.createTime = createTime;
            this.solved = isSolved;
        }

        /**
         * Lets a question be marked solved or unsolved after it is created.
         */
        public void setSolved(boolean solved) {
            this.solved = solved;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getRemark() {
            return remark;
        }

        public boolean isSolved() {
            return solved;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    public static class ReplyItem extends QuestionBean {

        public String replyContent;
        public String replyDate;
        public String replierName;
        public String note;

        /**
         * note is not taken here and stays null until setNote is called.
         */
        public ReplyItem(String title, String content, String replyContent, String replyDate, String replierName) {
            super(title, content);
            this.replyContent = replyContent;
            this.replyDate = replyDate;
            this.replierName = replierName;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getReplyDate() {
            return replyDate;
        }

        public String getReplierName() {
            return replierName;
        }

        public String getNote() {
            return note;
        }
    }
}
