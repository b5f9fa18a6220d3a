/*
 * Turns JSON text into app beans and beans back into JSON, using fastjson for generic binding and
 * org.json for the hand-written user mapping. The three generic parse helpers catch every failure
 * and return null, so callers must null-check. getSettingList accepts either a bare array or an
 * object holding a "plat" array and builds one UserBean per element through parseJsonBykey. Each
 * nested section (bind, credit, avatar, myData, extension) has its own try block, so a bad section
 * leaves those fields unset and does not drop the record. getSettingBean maps one third-party
 * login payload into a single bean.
 */
package com.zenbefen.android.community.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.zenbefen.android.community.bean.BindPlatBean;
import com.zenbefen.android.community.bean.MineRemindBean;
import com.zenbefen.android.community.bean.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JsonUtil {

    protected static Map<String, String> module_data;


    /**
     * 根据key解析json
     * @param jsonObject json对象
     * @param key json key
     * @return json value
     */
    public static String parseJsonBykey(JSONObject jsonObject, String key) {
        // Starts as "" so a null object, a missing key or a failure all give an empty string
        // rather than null, which lets callers test with TextUtils.isEmpty; a JSON null value
        // comes back from optString as the text "null", which is why callers below also compare
        // against "null".
        String value = "";
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.optString(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Finds only the first {word} placeholder in shareContent and returns the whole result as that
     * key's value in jsonObject, or as the bare word when jsonObject is null; e.g. "Share {title}
     * now" yields the "title" value, not a substituted sentence, and text with no placeholder is
     * returned unchanged.
     */
    private static String martch(JSONObject jsonObject, String shareContent) {
        String result = shareContent;
        // 创建一个模式(正则表达式)
        Pattern p = Pattern.compile("\\{\\w+\\}");
        // 创建一个匹配器
        Matcher m = p.matcher(shareContent);
        if (m.find()) {
            // 再创建一个模式
            Pattern p1 = Pattern.compile("\\w+");
            // 再创建一个匹配器
            Matcher m1 = p1.matcher(m.group());
            if (m1.find()) {
                if (jsonObject == null) {
                    result = m1.group();
                } else {
                    result = parseJsonBykey(jsonObject, m1.group());
                }
            }
        }
        return result;
    }

    /**
     * 根据字符串转换bean
     *
     * @param cls 转换class
     */
    public static <T> T getJsonBean(String jsonString, Class<T> cls) {
        T t = null;
        try {
            t = JSON.parseObject(jsonString, cls);
        } catch (Exception e) {
        }
        return t;
    }

    /**
     * 根据字符串转换列表list
     */
    public static <T> ArrayList<T> getJsonList(String jsonString,
                                             Class<T> cls) {
        ArrayList<T> list = null;
        try {
            // The cast to ArrayList is checked at run time inside the try, so a parse error or a
            // list of another type also yields null.
            list = (ArrayList<T>) JSON.parseArray(jsonString, cls);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 根据json字符串转换成复杂类型
     * 例如：ArrayList<T>格式
     *
     * @param jsonString
     * @param mTypeReference
     * @return
     */
    public static <T> T getJsonByTypeReference(String jsonString, TypeReference<T> mTypeReference) {
        T t = null;
        try {
            t = JSON.parseObject(jsonString, mTypeReference);
        } catch (Exception e) {
        }
        return t;
    }


    /**
     * 根据json格式对象打包成字符串
     */
    public static String getJsonFromObject(Object object) {
        // The true argument asks fastjson for pretty (indented, multi-line) output; unlike the
        // parse helpers, any exception here propagates to the caller.
        return JSONArray.toJSONString(object, true);
    }

    /**
     * 用户登录信息的转换 列表
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static ArrayList<UserBean> getSettingList(String data) throws Exception {
        ArrayList<UserBean> list = new ArrayList<>();
        // Null or empty data returns an empty list, never null.
        if (!TextUtils.isEmpty(data)) {
            UserBean bean;
            org.json.JSONArray array = null;
            // The object form is chosen only when the text starts with "{" and contains "config",
            // e.g. {"config":..,"plat":[..]}; any other text is parsed as an array, so an object
            // without "config" makes the JSONArray constructor throw out of this method.
            if (data.contains("config") && data.startsWith("{")) {
                JSONObject configObj = new JSONObject(data);
                // When "plat" is absent or empty, array stays null and the size below becomes 0,
                // giving an empty list.
                if (!TextUtils.isEmpty(parseJsonBykey(configObj, "plat"))) {
                    array = configObj.getJSONArray("plat");
                }
            } else {
                array = new org.json.JSONArray(data);
            }
            int size = array == null ? 0 : array.length();
            for (int i = 0; i < size; i++) {
                bean = new UserBean();
                // A non-object element throws here, outside the per-section try blocks, so the
                // whole call fails instead of skipping that element.
                JSONObject obj = array.getJSONObject(i);
                bean.setAbout(parseJsonBykey(obj, "about"));
                bean.setName(parseJsonBykey(obj, "name"));
                bean.setMark(parseJsonBykey(obj, "mark"));
                bean.setType(parseJsonBykey(obj, "type"));
                bean.setAccess_token(parseJsonBykey(obj, "access_token"));
                bean.setMember_name(parseJsonBykey(obj, "member_name"));
                bean.setNick_name(parseJsonBykey(obj, "nick_name"));
                bean.setMember_id(parseJsonBykey(obj, "member_id"));
                bean.setIsBind(parseJsonBykey(obj, "is_bind"));
                bean.setIs_bind_mobile(parseJsonBykey(obj, "is_bind_mobile"));
                bean.setIs_force_mobile_bind(parseJsonBykey(obj, "is_force_mobile_bind"));
                bean.setIsBind(parseJsonBykey(obj, "is_bind"));
                bean.setIs_bind_email(parseJsonBykey(obj, "is_bind_email"));
                bean.setMobile(parseJsonBykey(obj, "mobile"));
                bean.setEmail(parseJsonBykey(obj, "email"));
                bean.setGraname(parseJsonBykey(obj, "graname"));
                bean.setGroupname(parseJsonBykey(obj, "groupname"));
                bean.setIsSign(parseJsonBykey(obj, "isSign"));
                bean.setDigital(parseJsonBykey(obj, "digital"));
                bean.setDigitalname(parseJsonBykey(obj, "digitalname"));
                bean.setNextgraderate(parseJsonBykey(obj, "nextgraderate"));
                bean.setNextgrade(parseJsonBykey(obj, "nextgrade"));
                bean.setCopywriting_credit(parseJsonBykey(obj, "copywriting_credit"));
                bean.setExtensionTel(parseJsonBykey(obj, "brief"));
                bean.setIsVerify(parseJsonBykey(obj, "isVerify"));
                bean.setVerfy_refuse_desc(parseJsonBykey(obj, "verfy_refuse_desc"));
                // Sex and birthday set here are overwritten later when the extension block runs.
                bean.setSex(parseJsonBykey(obj, "sex"));
                bean.setBirthday(parseJsonBykey(obj, "birthday"));
                try {
                    // parseJsonBykey serves only as a presence test; if "bind" holds something
                    // other than an array, getJSONArray throws, the catch logs it and bindPlats
                    // stays unset.
                    if (!TextUtils.isEmpty(parseJsonBykey(obj, "bind"))) {
                        org.json.JSONArray bindarr = obj.getJSONArray("bind");
                        BindPlatBean platBean;
                        ArrayList<BindPlatBean> bindPlats = new ArrayList<>();
                        int length = bindarr.length();
                        for (int tmp = 0; tmp < length; tmp++) {
                            JSONObject bindobj = bindarr.getJSONObject(tmp);
                            platBean = new BindPlatBean();
                            platBean.setType(parseJsonBykey(bindobj, "type"));
                            platBean.setThird_name(parseJsonBykey(bindobj, "third_name"));
                            platBean.setNick_name(parseJsonBykey(bindobj, "nick_name"));
                            platBean.setPlatform_id(parseJsonBykey(bindobj, "platform_id"));
                            bindPlats.add(platBean);
                        }
                        bean.setBindPlats(bindPlats);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // org.json throws for a missing or non-object "credit", so that case lands in
                    // the catch and both credits stay unset.
                    JSONObject credit_obj = obj.getJSONObject("credit");
                    if (credit_obj != null) {
                        bean.setCredit1(parseJsonBykey(credit_obj, "credit1"));
                        bean.setCredit2(parseJsonBykey(credit_obj, "credit2"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setIs_exist_password(parseJsonBykey(obj, "is_exist_password"));
                try {
                    JSONObject avatar = obj.getJSONObject("avatar");
                    if (avatar != null) {
                        String host = parseJsonBykey(avatar, "host");
                        String dir = parseJsonBykey(avatar, "dir");
                        String filepath = parseJsonBykey(avatar, "filepath");
                        String filename = parseJsonBykey(avatar, "filename");
                        // Both host and filename must be non-empty and not the text "null", while
                        // dir and filepath may be empty; e.g. host "H", dir "D/", filepath "P/",
                        // filename "f.jpg" give "HD/P/f.jpg".
                        if (!TextUtils.isEmpty(host) && !"null".equals(host) && !TextUtils.isEmpty(filename) && !"null".equals(filename)) {
                            bean.setAvatar(host + dir + filepath + filename);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Skips the list when myData is absent, empty or JSON null; a non-array value
                    // throws in getJSONArray and is caught.
                    if (obj.has("myData") && !TextUtils.isEmpty(obj.getString("myData")) && !"null".equals(obj.getString("myData"))) {
                        org.json.JSONArray arr = obj.getJSONArray("myData");
                        MineRemindBean rbean;
                        List<MineRemindBean> myDataList = new ArrayList<>();
                        for (int j = 0; j < arr.length(); j++) {
                            rbean = new MineRemindBean();
                            JSONObject tmp = arr.getJSONObject(j);
                            rbean.setTitle(parseJsonBykey(tmp, "title"));
                            rbean.setMark(parseJsonBykey(tmp, "mark"));
                            rbean.setTotal(parseJsonBykey(tmp, "total"));
                            rbean.setUrl(parseJsonBykey(tmp, "url"));
                            rbean.setTotalsum(parseJsonBykey(tmp, "totalsum"));
                            myDataList.add(rbean);
                        }
                        bean.setMyDate(myDataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The test looks at the whole input text, not this element, so an element
                    // without "extension" throws in getJSONObject and the catch skips the block
                    // for it.
                    if (data.contains("extension")) {
                        JSONObject extension = obj.getJSONObject("extension");
                        // parseExtensionValueJson returns "" for a missing key, so when extension
                        // exists but lacks, say, "gender", the sex set earlier is replaced with
                        // "".
                        bean.setSex(parseExtensionValueJson(extension, "gender"));
                        bean.setBrief(parseExtensionValueJson(extension, "brief"));
                        bean.setBirthday(parseExtensionValueJson(extension, "birthday"));
                        bean.setName(parseExtensionValueJson(extension, "name"));
                        bean.setIdentification(parseExtensionValueJson(extension, "ID"));
                        bean.setAddress(parseExtensionValueJson(extension, "address"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * ExtensionValueJson
     *
     * @param object
     * @param key
     * @return
     */
    public static String parseExtensionValueJson(JSONObject object, String key) {
        // Expects entries shaped like {"gender":{"value":"1"}}, which gives "1"; a missing key, a
        // non-object entry or a missing "value" all give "", the last two after logging.
        try {
            if (object.has(key)) {
                return object.getJSONObject(key).getString("value");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 第三方登录信息的转换
     *
     * @param data
     * @return
     */
    public static UserBean getSettingBean(String data) throws Exception {
        // Sina fields come from the top level and Tencent fields from an optional "data" object;
        // invalid JSON, or a "data" value that is not an object, throws a JSONException to the
        // caller.
        UserBean bean = new UserBean();
        JSONObject jsonObject = new JSONObject(data);
        bean.setSina_name(parseJsonBykey(jsonObject, "name"));
        bean.setSina_screen_name(parseJsonBykey(jsonObject, "screen_name"));
        bean.setSina_avatar_url(parseJsonBykey(jsonObject, "avatar_large"));
        if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))
                && !"null".equals(jsonObject.getString("data"))) {
            JSONObject obj = jsonObject.getJSONObject("data");
            bean.setTencent_head(parseJsonBykey(obj, "head"));
            bean.setTencent_nick(parseJsonBykey(obj, "nick"));
            bean.setName(parseJsonBykey(obj, "name"));
            bean.setTencent_openid(parseJsonBykey(obj, "openid"));
        }
        return bean;
    }

}
