/*
 * Plain holder for one row of community server data, with getters and setters only. Values are
 * stored and returned unchanged with no checks, so any field can be null. Counts, ids, flags and
 * times are all strings that the reader must parse. Pictures come as ImageData, and images is a
 * list of them.
 */
package com.zenbefen.android.factory.bean;

import com.zenbefen.android.community.bean.ImageData;

import java.util.ArrayList;

/**
 * A post row as the community server sends it; notices, post records and report rows use the
 * same properties. Times are in seconds; flags are "1" when set.
 */
public class CommunityDataBean {
    private String id;
    private String title;
    private String username;
    /**
     * Held as text. To build a millisecond time, parse it with Long.parseLong and multiply by
     * 1000, because for example 1500000000 * 1000 does not fit in an int.
     */
    private String create_time;
    private String forum_id;
    private String forum_title;
    private String user_info_user_id;
    /**
     * avatar and index_pic can be handed to CommunityCommonUtil.loadImage, which accepts null and
     * then shows only the placeholder.
     */
    private ImageData avatar;
    /**
     * Counts arrive as text, and Integer.parseInt throws NumberFormatException on null or empty
     * values, so check before parsing.
     */
    private String click_num;
    private String comment_num;
    private String css_id;
    /**
     * Test the flags with "1".equals(...), which stays false when the field is null.
     */
    private String is_top;
    private String is_hot;
    private String is_essence;
    /**
     * getImages returns this same list object and setImages stores the caller's object, so a
     * change made through either is seen by every holder of that list. It stays null until set.
     */
    private ArrayList<ImageData> images;
    /**
     * Held separately from images, so nothing here checks it against images.size().
     */
    private String pics_num;
    private ImageData index_pic;
    private String videoImg;
    private String act_title;
    private String enroll_num;
    /**
     * Text like create_time; it needs the same long parsing.
     */
    private String start_time;
    private String act_address;
    private String charge_type;
    private String per_capita;
    /**
     * time_status and time_status_text are separate fields, and nothing here keeps them
     * consistent.
     */
    private String time_status;
    private String time_status_text;
    private String post_id;
    private String content;
    /**
     * report_status and report_status_show are independent strings; setting one does not change
     * the other.
     */
    private String report_status;
    private String report_status_show;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getForum_id() {
        return forum_id;
    }

    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    public String getForum_title() {
        return forum_title;
    }

    public void setForum_title(String forum_title) {
        this.forum_title = forum_title;
    }

    public String getUser_info_user_id() {
        return user_info_user_id;
    }

    public void setUser_info_user_id(String user_info_user_id) {
        this.user_info_user_id = user_info_user_id;
    }

    public ImageData getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageData avatar) {
        this.avatar = avatar;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getCss_id() {
        return css_id;
    }

    public void setCss_id(String css_id) {
        this.css_id = css_id;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public String getIs_essence() {
        return is_essence;
    }

    public void setIs_essence(String is_essence) {
        this.is_essence = is_essence;
    }

    public ArrayList<ImageData> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageData> images) {
        this.images = images;
    }

    public String getPics_num() {
        return pics_num;
    }

    public void setPics_num(String pics_num) {
        this.pics_num = pics_num;
    }

    public ImageData getIndex_pic() {
        return index_pic;
    }

    public void setIndex_pic(ImageData index_pic) {
        this.index_pic = index_pic;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getAct_title() {
        return act_title;
    }

    public void setAct_title(String act_title) {
        this.act_title = act_title;
    }

    public String getEnroll_num() {
        return enroll_num;
    }

    public void setEnroll_num(String enroll_num) {
        this.enroll_num = enroll_num;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getAct_address() {
        return act_address;
    }

    public void setAct_address(String act_address) {
        this.act_address = act_address;
    }

    public String getCharge_type() {
        return charge_type;
    }

    public void setCharge_type(String charge_type) {
        this.charge_type = charge_type;
    }

    public String getPer_capita() {
        return per_capita;
    }

    public void setPer_capita(String per_capita) {
        this.per_capita = per_capita;
    }

    public String getTime_status() {
        return time_status;
    }

    public void setTime_status(String time_status) {
        this.time_status = time_status;
    }

    public String getTime_status_text() {
        return time_status_text;
    }

    public void setTime_status_text(String time_status_text) {
        this.time_status_text = time_status_text;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReport_status() {
        return report_status;
    }

    public void setReport_status(String report_status) {
        this.report_status = report_status;
    }

    public String getReport_status_show() {
        return report_status_show;
    }

    public void setReport_status_show(String report_status_show) {
        this.report_status_show = report_status_show;
    }
}
