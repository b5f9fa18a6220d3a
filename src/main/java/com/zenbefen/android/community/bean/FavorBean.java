package com.zenbefen.android.community.bean;

/**
 * A saved favourite: the item (data_id) of a module, with its title, author (pic1) and the time
 * it was saved in epoch milliseconds.
 */
public class FavorBean {
    /**
     * id has no accessors here.
     */
    private int id;
    private String module_id;
    private String data_id;
    private String title;
    private String pic1;
    /**
     * Epoch milliseconds as a String; order by the parsed number, not the text.
     */
    private String save_time;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}
