package com.zenbefen.android.community.bean;

/**
 * A picture of the server: its URL and its size in pixels.
 */
public class ImageData {
    private String url;
    /**
     * Public fields with no accessors, unlike url; 0 when the server gave no size.
     */
    public int width;
    public int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
