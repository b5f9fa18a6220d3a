/*
 * Carries the signed-in member's profile: 40 string fields plus two lists, one of bound
 * third-party accounts and one of reminder entries. Every field has a setter, but only six have
 * getters (name, access_token, member_name, nick_name, member_id and avatar), so the other values
 * can be filled in but not read back through this class.
 */
package com.zenbefen.android.community.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in member as the member service describes it. The getters are the part that is kept
 * (Util.saveUserInfo stores it as JSON).
 */
public class UserBean {
    private String about;
    private String name;
    private String mark;
    private String type;
    /**
     * The token comes back unchanged from getAccess_token; nothing here checks it for null or
     * empty.
     */
    private String access_token;
    private String member_name;
    private String nick_name;
    private String member_id;
    /**
     * These yes/no flags are strings, so null, empty or any other text reaches the field as given;
     * nothing here turns them into booleans.
     */
    private String isBind;
    private String is_bind_mobile;
    private String is_force_mobile_bind;
    private String is_bind_email;
    private String mobile;
    private String email;
    private String graname;
    private String groupname;
    private String isSign;
    private String digital;
    private String digitalname;
    private String nextgraderate;
    private String nextgrade;
    private String copywriting_credit;
    private String extensionTel;
    private String isVerify;
    private String verfy_refuse_desc;
    private String sex;
    private String birthday;
    /**
     * Credit values are text as well, so any sum or comparison of them has to parse them first.
     */
    private String credit1;
    private String credit2;
    private String is_exist_password;
    private String avatar;
    private String brief;
    private String identification;
    private String address;
    /**
     * The sina_* and tencent_* fields hold values from outside accounts and have setters only.
     */
    private String sina_name;
    private String sina_screen_name;
    private String sina_avatar_url;
    private String tencent_head;
    private String tencent_nick;
    private String tencent_openid;
    /**
     * bindPlats is declared as ArrayList while myDate accepts any List; both may be null when
     * never set.
     */
    private ArrayList<BindPlatBean> bindPlats;
    private List<MineRemindBean> myDate;

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * getName is one of the six getters; the other profile fields have no read path here.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns whatever setAccess_token last stored, or null if it was never called.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    public void setIs_bind_mobile(String is_bind_mobile) {
        this.is_bind_mobile = is_bind_mobile;
    }

    public void setIs_force_mobile_bind(String is_force_mobile_bind) {
        this.is_force_mobile_bind = is_force_mobile_bind;
    }

    public void setIs_bind_email(String is_bind_email) {
        this.is_bind_email = is_bind_email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGraname(String graname) {
        this.graname = graname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public void setDigital(String digital) {
        this.digital = digital;
    }

    public void setDigitalname(String digitalname) {
        this.digitalname = digitalname;
    }

    public void setNextgraderate(String nextgraderate) {
        this.nextgraderate = nextgraderate;
    }

    public void setNextgrade(String nextgrade) {
        this.nextgrade = nextgrade;
    }

    public void setCopywriting_credit(String copywriting_credit) {
        this.copywriting_credit = copywriting_credit;
    }

    public void setExtensionTel(String extensionTel) {
        this.extensionTel = extensionTel;
    }

    public void setIsVerify(String isVerify) {
        this.isVerify = isVerify;
    }

    public void setVerfy_refuse_desc(String verfy_refuse_desc) {
        this.verfy_refuse_desc = verfy_refuse_desc;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCredit1(String credit1) {
        this.credit1 = credit1;
    }

    public void setCredit2(String credit2) {
        this.credit2 = credit2;
    }

    public void setIs_exist_password(String is_exist_password) {
        this.is_exist_password = is_exist_password;
    }

    /**
     * Returns the stored avatar string unchanged.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSina_name(String sina_name) {
        this.sina_name = sina_name;
    }

    public void setSina_screen_name(String sina_screen_name) {
        this.sina_screen_name = sina_screen_name;
    }

    public void setSina_avatar_url(String sina_avatar_url) {
        this.sina_avatar_url = sina_avatar_url;
    }

    public void setTencent_head(String tencent_head) {
        this.tencent_head = tencent_head;
    }

    public void setTencent_nick(String tencent_nick) {
        this.tencent_nick = tencent_nick;
    }

    public void setTencent_openid(String tencent_openid) {
        this.tencent_openid = tencent_openid;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through this
     * field.
     */
    public void setBindPlats(ArrayList<BindPlatBean> bindPlats) {
        this.bindPlats = bindPlats;
    }

    /**
     * Same as setBindPlats: the passed list is kept by reference and null is accepted.
     */
    public void setMyDate(List<MineRemindBean> myDate) {
        this.myDate = myDate;
    }
}
