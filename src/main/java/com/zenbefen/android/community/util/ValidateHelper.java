/*
 * Checks raw response strings and shows toasts for failures. Every isValidData and isHogeValidData
 * overload delegates to the five-argument isHogeValidData. That method treats empty or null-like
 * text, and any JSON object carrying ErrorText or ErrorCode, as invalid, and picks which message
 * to show. showFailureError chooses a toast for a failed request from the connection state and the
 * given message.
 */
package com.zenbefen.android.community.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.factory.views.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateHelper {
    public static final String ValidateHelperTag = "ValidateHelper";

    public interface IValidateListener {
        void doNextAction();
    }

    /**
     * 根据接口返回的 ErrorCode，给出不同提示
     */
    public static boolean isValidData(Context mContext, String data) {
        return isHogeValidData(mContext, data, null, true, null);
    }

    public static boolean isValidData(Context mContext, String data, boolean isShow) {
        return isHogeValidData(mContext, data, null, isShow, null);
    }

    public static boolean isHogeValidData(Context c, String data) {
        return isHogeValidData(c, data, null, true, null);
    }

    public static boolean isHogeValidData(Context c, String data, IValidateListener listener) {
        return isHogeValidData(c, data, null, true, listener);
    }

    public static boolean isHogeValidData(Context c, String data, String error) {
        return isHogeValidData(c, data, error, true, null);
    }

    public static boolean isHogeValidData(Context c, String data, boolean isShow) {
        return isHogeValidData(c, data, null, isShow, null);
    }

    public static boolean isHogeValidData(Context c, String data, String error, boolean isShow) {
        return isHogeValidData(c, data, error, isShow, null);
    }

    public static boolean isHogeValidData(Context c, String data, String error, boolean isShow,
            IValidateListener listener) {
        // Data that gets past both checks below keeps this true.
        boolean result = true;
        if (c == null) {
            return false;
        }

        if (TextUtils.isEmpty(error)) {
            error = "数据异常，请稍后重试";
        }
        // Treated as empty: null, "", "[]", a quoted empty string and "null" in any case; the
        // toast here appears only when Variable.IS_DEBUG is set.
        if (TextUtils.isEmpty(data)
                || data.equals("[]")
                || data.equals("\"\"")
                || data.equalsIgnoreCase("null")) {
            result = false;
            if (isShow) {
                if (Variable.IS_DEBUG) {
                    CustomToast.showToast(c, error, 101);
                }
            }
        } else {
            // A plain substring test, so any text containing either word is parsed as an error
            // object; e.g. {"ErrorCode":"NO_ACCESS_TOKEN"} yields the no_access_token string, a
            // toast and false.
            if (data.contains("ErrorText") || data.contains("ErrorCode")) {
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj != null) {
                        // 如果存在ErrorText，以ErrorText字段内容显示；不存在则以ErrorCode内容显示
                        String eText = JsonUtil.parseJsonBykey(obj, "ErrorText");
                        String eCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                        if (!TextUtils.isEmpty(eText) && !TextUtils.equals(eText, "null")) {
                            error = eText;
                        } else if (!TextUtils.isEmpty(eCode) && !TextUtils.equals(eCode, "null")) {
                            error = eCode;
                        }
                    }
                    // 鉴权失败
                    if (error.equalsIgnoreCase("NO_ACCESS_TOKEN")) {
                        error = c.getString(R.string.no_access_token);
                    }

                    if (isShow) {
                        CustomToast.showToast(c, error, 100);
                    }

                    result = false;
                } catch (JSONException e) {
                    // If the text is not a JSON object, parsing fails before result changes, so
                    // the data is reported valid.
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 失败结果提示
     */
    public static void showFailureError(Activity activity, String msg) {
        // A message equal to "null" in any case is dropped silently, just like a missing or
        // finishing activity.
        if (activity == null || activity.isFinishing() || "null".equalsIgnoreCase(msg)) {
            return;
        }

        // When offline, the connection error is shown whatever msg says; an empty msg gets the
        // same text.
        if (!Util.isConnected()) {
            CustomToast.showToast(activity, R.string.error_connection, 100);
        } else if (TextUtils.isEmpty(msg)) {
            CustomToast.showToast(activity, R.string.error_connection, 100);
        } else {
            CustomToast.showToast(activity, msg, 100);
        }
    }
}
