/*
 * Serializable record for a class entry with two constructors that fill different subsets of its
 * public fields. Fields a constructor does not set keep Java defaults (0 or null). Several getters
 * read a field whose name differs from the getter's, so check each mapping before use.
 */
package com.beltemex.bean;

import java.io.Serializable;

public class ClassListBean implements Serializable {

    public int classId;
    public int rank;
    public int order;
    public int seatCount;
    public String title;
    public int maxseats;
    public int minseats;
    public String teacher;
    public String location;
    public String date;
    public int capacity;
    public int type;
    public String id;
    public int classStatus;
    public String grade;
    public int flag;
    public String time;
    public String endTime;
    public int seats;
    public String coverUrl;
    public String subtitle;
    public String remark;
    public int level;
    public String notice;
    public String map;
    public String extra;
    public String room;
    public int view_status;
    public String memo;

    public ClassListBean() {

    }

    /**
     * Returns view_status, which only the 21-argument constructor sets.
     */
    public int getStatus() {
        return view_status;
    }

    public int getClassStatus() {
        return classStatus;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the String id field; the teacher field is read by getName.
     */
    public String getTeacher() {
        return id;
    }

    /**
     * Returns classId, which only the 18-argument constructor sets; id is a separate String field.
     */
    public int getId() {
        return classId;
    }

    /**
     * Returns map, which the 21-argument constructor fills from its url parameter.
     */
    public String getUrl() {
        return map;
    }

    public int getOrder() {
        return order;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return teacher;
    }

    public String getRoom() {
        return room;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Fills the display fields such as cover, subtitle, notice, room, status and memo; maxCount
     * and minCount go into maxseats and minseats. classId, seatCount, location, classStatus,
     * grade, flag, time and endTime stay at defaults.
     */
    public ClassListBean(int seats, int type, String coverUrl, String teacher, String id, int rank, String subtitle, String remark, String title, int maxCount, int minCount, int level, String date, int capacity, String notice, int order, String url, String extra, String room, int status, String memo) {
        this.seats = seats;
        this.type = type;
        this.coverUrl = coverUrl;
        this.teacher = teacher;
        this.id = id;
        this.rank = rank;
        this.subtitle = subtitle;
        this.remark = remark;
        this.title = title;
        this.maxseats = maxCount;
        this.minseats = minCount;
        this.level = level;
        this.date = date;
        this.capacity = capacity;
        this.notice = notice;
        this.order = order;
        this.map = url;
        this.extra = extra;
        this.room = room;
        this.view_status = status;
        this.memo = memo;
    }

    /**
     * Fills the scheduling fields such as classId, seatCount, location, classStatus, grade, flag,
     * time and endTime; seats, coverUrl, subtitle, remark, level, notice, map, extra, room,
     * view_status and memo stay at defaults.
     */
    public ClassListBean(int classId, int rank, int order, int seatCount, String title, int maxCount, int minCount, String teacher, String location, String date, int capacity, int type, String id, int classStatus, String grade, int flag, String time, String endTime) {
        this.classId = classId;
        this.rank = rank;
        this.order = order;
        this.seatCount = seatCount;
        this.title = title;
        this.maxseats = maxCount;
        this.minseats = minCount;
        this.teacher = teacher;
        this.location = location;
        this.date = date;
        this.capacity = capacity;
        this.type = type;
        this.id = id;
        this.classStatus = classStatus;
        this.grade = grade;
        this.flag = flag;
        this.time = time;
        this.endTime = endTime;
    }
}
