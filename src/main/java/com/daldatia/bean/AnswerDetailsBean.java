/*
 * Holds one student's answer-card entry as four strings set in the constructor. Each value can be
 * read under two getter names that return the same field, so either name can be used.
 */
package com.daldatia.bean;

/**
 * 答题卡详情: one student's answer. The details list reads the same values as name, answers and
 * time.
 */
public class AnswerDetailsBean {
    public String userId;
    public String studentName;
    public String timeStr;
    public String selectOpts;

    public AnswerDetailsBean(String userId, String studentName, String timeStr, String selectOpts) {
        this.userId = userId;
        this.studentName = studentName;
        this.timeStr = timeStr;
        this.selectOpts = selectOpts;
    }

    public String getUserId() {
        return userId;
    }

    public String getStudentName() {
        return studentName;
    }

    /**
     * Reads the same field as getStudentName. Renaming or splitting studentName must keep both
     * getters in step.
     */
    public String getName() {
        return studentName;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getTime() {
        return timeStr;
    }

    public String getSelectOpts() {
        return selectOpts;
    }

    /**
     * Like getSelectOpts, it returns the raw selectOpts string unchanged.
     */
    public String getAnswers() {
        return selectOpts;
    }
}
