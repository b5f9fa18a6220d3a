/*
 * Plain holder for one browsing-history row. Every field is a string apart from id, so savetime
 * keeps epoch milliseconds as text, and string order matches time order only while both values
 * have the same digit count.
 */
package com.zenbefen.android.community.bean;

/**
 * A post the user has looked at: who (userId), which module and post, its title and board, and
 * when (savetime, epoch milliseconds).
 */
public class BrowsingRecordBean {
    /**
     * id has neither getter nor setter here, so this class never sets or reads it.
     */
    private int id;
    private String userId;
    private String module_id;
    private String postId;
    private String title;
    private String forum_title;
    private String savetime;

    /**
     * userId can be written but has no getter in this class.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForum_title() {
        return forum_title;
    }

    public void setForum_title(String forum_title) {
        this.forum_title = forum_title;
    }

    public String getSavetime() {
        return savetime;
    }

    public void setSavetime(String savetime) {
        this.savetime = savetime;
    }
}
