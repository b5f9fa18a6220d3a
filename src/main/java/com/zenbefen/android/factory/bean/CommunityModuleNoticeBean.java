package com.zenbefen.android.factory.bean;

/**
 * A board notice, shown one title at a time in the board header.
 */
public class CommunityModuleNoticeBean {
    /**
     * Only the title is kept, and it is all the header shows of a notice.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
