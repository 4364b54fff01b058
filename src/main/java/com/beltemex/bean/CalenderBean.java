/*
 * Holds one calendar day parsed from the schedule response: date parts as strings plus a num
 * count; ClassFragment keeps only days whose num is non-zero.
 */
package com.beltemex.bean;

public class CalenderBean {

    /**
     * Set straight from the response's timestr field, with no parsing.
     */
    public String timestr;
    public String year;
    public String month;
    public String day;
    public int num;

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    public String getTimestr() {
        return timestr;
    }

    public String getYear() {
        return year;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getNum() {
        return num;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
