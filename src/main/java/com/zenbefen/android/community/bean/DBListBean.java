package com.zenbefen.android.community.bean;

/**
 * A cached server answer for a list, stored under its request URL. save_time is the time it was
 * stored, in epoch milliseconds.
 */
public class DBListBean {
    private int id;
    private String url;
    private String data;
    /**
     * Epoch milliseconds as text; parse before comparing ("999" sorts after "1000" as strings).
     */
    private String save_time;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
