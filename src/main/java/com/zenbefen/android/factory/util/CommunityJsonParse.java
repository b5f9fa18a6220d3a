package com.zenbefen.android.factory.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityColumnBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityLifeBean;
import com.zenbefen.android.factory.bean.CommunityModuleNoticeBean;
import com.zenbefen.android.factory.bean.CommunityPeopleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the community server's answers into beans. The list methods never throw: an error
 * answer, an empty or a broken text gives an empty list. The single-object methods throw on such
 * answers; their callers catch.
 */
public class CommunityJsonParse {

    /** Boards: bbs_forum_index (by column or key), bbs_care_careForum, bbs_index_forum, bbs_forum_ManageForums. */
    public static ArrayList<CommunityBBSBean> getBBSBeanList(String data) {
        return parseList(data, CommunityBBSBean.class);
    }

    /** Columns of the board page (bbs_forum_index with father=1). */
    public static List<CommunityColumnBean> getBBSTabBeanList(String data) {
        return parseList(data, CommunityColumnBean.class);
    }

    /** Activity types (bbs_type_list): id and name. */
    public static ArrayList<CommunityColumnBean> getColumnData(String data) {
        return parseList(data, CommunityColumnBean.class);
    }

    /** Board notices (bbs_announcement_show). */
    public static List<CommunityModuleNoticeBean> getModuleNoticeData(String data) {
        return parseList(data, CommunityModuleNoticeBean.class);
    }

    /**
     * The board of bbs_forum_detail, as a one-element list; null when the answer holds no board,
     * since the caller reads element 0 of any list it gets.
     */
    public static ArrayList<CommunityBBSBean> getModuleHeaderList(String data) {
        ArrayList<CommunityBBSBean> list = parseList(data, CommunityBBSBean.class);
        return list.isEmpty() ? null : list;
    }

    /** Posts of a board, of the hot/essence lists, or found by key (bbs_post_index and others). */
    public static ArrayList<CommunityDataBean> getModuleListData(String data) {
        return parseList(data, CommunityDataBean.class);
    }

    /** The life page (bbs_index): {"hotPostList":[..],"goodPostList":[..],"gridList":[..]}. */
    public static CommunityLifeBean getCommunityLifeList(String data) {
        return parseObject(data, CommunityLifeBean.class);
    }

    /** Notices of one type (bbs_notice_show). */
    public static List<CommunityDataBean> getMSGDetailData(String data) {
        return parseList(data, CommunityDataBean.class);
    }

    /** The user of bbs_get_user. */
    public static CommunityPeopleBean getMineBean(String data) {
        return parseObject(data, CommunityPeopleBean.class);
    }

    /** Users: fans, followed users, users who liked a post. */
    public static ArrayList<CommunityPeopleBean> getFansList(String data) {
        return parseList(data, CommunityPeopleBean.class);
    }

    /** Post records and reports (bbs_post_index by user, bbs_complain_*). */
    public static ArrayList<CommunityDataBean> getRecordListData(String data) {
        return parseList(data, CommunityDataBean.class);
    }

    /** The users who reported a post (bbs_manager_complain_user). */
    public static ArrayList<CommunityDataBean> getReportUserData(String data) {
        return parseList(data, CommunityDataBean.class);
    }

    /** A JSON array of beans; an empty list for anything else. */
    private static <T> ArrayList<T> parseList(String data, Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        if (TextUtils.isEmpty(data) || !data.trim().startsWith("[")) {
            return list;
        }
        try {
            List<T> parsed = JSON.parseArray(data, cls);
            if (parsed != null) {
                for (T t : parsed) {
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** A JSON object as a bean; throws IllegalArgumentException on an error answer or non-object. */
    private static <T> T parseObject(String data, Class<T> cls) {
        if (TextUtils.isEmpty(data) || !data.trim().startsWith("{")) {
            throw new IllegalArgumentException("not a JSON object: " + data);
        }
        JSONObject obj = JSON.parseObject(data);
        if (obj.containsKey("ErrorCode") || obj.containsKey("ErrorText")) {
            throw new IllegalArgumentException("error answer: " + data);
        }
        return obj.toJavaObject(cls);
    }
}
