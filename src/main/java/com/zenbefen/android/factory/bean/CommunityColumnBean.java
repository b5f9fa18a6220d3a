package com.zenbefen.android.factory.bean;

/**
 * A column of boards (a tab of the board page), or an activity type (name).
 */
public class CommunityColumnBean {
    /**
     * Columns use id and title. An activity type uses name only.
     */
    private String id;
    private String title;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
