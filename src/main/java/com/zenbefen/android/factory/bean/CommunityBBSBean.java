/*
 * Plain holder for one board's properties. Its getters and setters store and return values as
 * given, with no checks, so every field is null until set. Counts and flags are held as strings.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

/**
 * A board (forum). Also stored in the search-word database, where only the title is used;
 * "1" in tag marks a section title row in board lists.
 */
public class CommunityBBSBean {
    /**
     * Passed as "id" in the bundle that opens a board's details screen from the grid.
     */
    private String id;
    /**
     * Shown as the grid cell name, and in the search list as the stored word. A null or empty
     * value turns that search row into the clear row.
     */
    private String title;
    /**
     * Loaded as the grid icon; null leaves the placeholder.
     */
    private ImageData picUrl;
    private ImageData module_bg_url;
    private String brief;
    private String cares_num;
    private String all_post_num;
    private String is_my_care;
    private String tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ImageData getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(ImageData picUrl) {
        this.picUrl = picUrl;
    }

    public ImageData getModule_bg_url() {
        return module_bg_url;
    }

    public void setModule_bg_url(ImageData module_bg_url) {
        this.module_bg_url = module_bg_url;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getCares_num() {
        return cares_num;
    }

    public void setCares_num(String cares_num) {
        this.cares_num = cares_num;
    }

    public String getAll_post_num() {
        return all_post_num;
    }

    public void setAll_post_num(String all_post_num) {
        this.all_post_num = all_post_num;
    }

    public String getIs_my_care() {
        return is_my_care;
    }

    public void setIs_my_care(String is_my_care) {
        this.is_my_care = is_my_care;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
