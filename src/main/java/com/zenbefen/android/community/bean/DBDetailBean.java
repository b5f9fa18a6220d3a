package com.zenbefen.android.community.bean;

/**
 * A cached server answer for a detail page, stored under its request URL in a table of its own;
 * the same columns as DBListBean.
 */
public class DBDetailBean extends DBListBean {
}
