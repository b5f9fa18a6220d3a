package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

/**
 * The life page: hot posts, essence posts and the boards of the grid. The getters return the
 * live lists, so callers may remove items from them.
 */
public class CommunityLifeBean {
    /**
     * Each list starts empty, so a bean nobody filled gives empty lists, not null. A setter swaps
     * the reference, so an adapter holding the old list keeps showing it.
     */
    private ArrayList<CommunityDataBean> hotPostList = new ArrayList<>();
    private ArrayList<CommunityDataBean> goodPostList = new ArrayList<>();
    private ArrayList<CommunityBBSBean> gridList = new ArrayList<>();

    public ArrayList<CommunityDataBean> getHotPostList() {
        return hotPostList;
    }

    public void setHotPostList(ArrayList<CommunityDataBean> hotPostList) {
        this.hotPostList = hotPostList;
    }

    public ArrayList<CommunityDataBean> getGoodPostList() {
        return goodPostList;
    }

    public void setGoodPostList(ArrayList<CommunityDataBean> goodPostList) {
        this.goodPostList = goodPostList;
    }

    public ArrayList<CommunityBBSBean> getGridList() {
        return gridList;
    }

    public void setGridList(ArrayList<CommunityBBSBean> gridList) {
        this.gridList = gridList;
    }
}
