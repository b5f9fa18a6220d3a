/*
 * Holds one reminder entry as five strings, filled through setters only; UserBean keeps a list of
 * these in myDate. total and totalsum are text, so counting with them needs parsing.
 */
package com.zenbefen.android.community.bean;

/**
 * One entry of the user's reminders (title, mark, counts and link).
 */
public class MineRemindBean {
    private String title;
    private String mark;
    private String total;
    private String url;
    private String totalsum;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotalsum(String totalsum) {
        this.totalsum = totalsum;
    }
}
