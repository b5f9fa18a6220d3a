/*
 * Carries one bound third-party account as four string fields. Only setters are shown, so values
 * go in through them; UserBean.setBindPlats takes a list of these objects.
 */
package com.zenbefen.android.community.bean;

/**
 * A third-party account bound to the user.
 */
public class BindPlatBean {
    private String type;
    private String third_name;
    private String nick_name;
    private String platform_id;

    public void setType(String type) {
        this.type = type;
    }

    public void setThird_name(String third_name) {
        this.third_name = third_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }
}
