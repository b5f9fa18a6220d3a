/*
 * Plain holder for one user's server properties. Its getters and setters store and return values
 * as given, with no checks, so fields stay null until set.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

/**
 * A community user with counts; isMyCare is "1" when the caller follows the user.
 */
public class CommunityPeopleBean {
    private String user_id;
    private String user_name;
    private ImageData avatar;
    /**
     * A string; compare it with equals, which stays false on null.
     */
    private String is_manager;
    /**
     * The counts are strings. Check for null or empty before parsing, since Integer.parseInt
     * throws NumberFormatException on either.
     */
    private String post_num;
    private String cares_num;
    private String fans_num;
    private String reply_post_num;
    /**
     * Compare with "1".equals(isMyCare), so a null value reads as not following.
     */
    private String isMyCare;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public ImageData getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageData avatar) {
        this.avatar = avatar;
    }

    public String getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(String is_manager) {
        this.is_manager = is_manager;
    }

    public String getPost_num() {
        return post_num;
    }

    public void setPost_num(String post_num) {
        this.post_num = post_num;
    }

    public String getCares_num() {
        return cares_num;
    }

    public void setCares_num(String cares_num) {
        this.cares_num = cares_num;
    }

    public String getFans_num() {
        return fans_num;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public String getReply_post_num() {
        return reply_post_num;
    }

    public void setReply_post_num(String reply_post_num) {
        this.reply_post_num = reply_post_num;
    }

    public String getIsMyCare() {
        return isMyCare;
    }

    public void setIsMyCare(String isMyCare) {
        this.isMyCare = isMyCare;
    }
}
