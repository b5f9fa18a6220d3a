/*
 * Keeps one shared helper that starts a login and reports back when it finishes. goLogin stores an
 * ILoginListener and opens the login screen through DDController. When a
 * DDConstants.ACTION_USER_INFO broadcast reaches the receiver added by register() and
 * DDMemberManager reports a logged-in member, the receiver copies the member id into Variable and
 * calls the stored listener. register must therefore run before the login finishes, and unregister
 * must be called on the same activity later. goLoginGo2 opens a page at once if a token exists;
 * otherwise it goes through goLogin first. getUserInfo is separate: it fetches the user record and
 * reports through LoginListener.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dingdone.base.android.volley.RequestCallBack;
import com.dingdone.base.http.DDHttp;
import com.dingdone.base.http.NetCode;
import com.dingdone.baseui.user.DDMemberManager;
import com.dingdone.commons.constants.DDConstants;
import com.dingdone.commons.control.DDController;
import com.zenbefen.android.community.bean.UserBean;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.JsonUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.views.CustomToast;

public class MyLoginUtils {

    /**
     * The static singleton holds this reference, so the context from the latest getInstance call
     * stays reachable until the next call replaces it.
     */
    private Context mContext;
    private static MyLoginUtils mInstance;
    /**
     * Used only by getUserInfo; the broadcast path reports through ILoginListener instead.
     */
    public interface LoginListener {
        void loginSuccess(UserBean userBean);
        void loginFailure(String msg);
    }

    private MyLoginUtils(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * Each call returns the same instance and keeps the caller's context, which goLogin casts to
     * Activity.
     */
    public static MyLoginUtils getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new MyLoginUtils(mContext);
        }
        mInstance.mContext = mContext;
        return mInstance;
    }

    /**
     * Holds the pending callback for one login round. A second goLogin before the broadcast
     * arrives replaces the first listener, so the first one is not called.
     */
    private ILoginListener listener;
    public void goLogin(ILoginListener listener) {
        this.listener = listener;
        // mContext must be an Activity, or this cast throws ClassCastException.
        DDController.goToLogin((Activity) mContext);
    }

    public static void goLoginGo2(final Context mContext, final String classname, final Bundle bundle) {
        // A null or empty token counts as logged out, because TextUtils.isEmpty treats null as
        // empty.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            CustomToast.showToast(mContext, "请先登录", 100);
            // With no Looper argument, this Handler binds to the calling thread's Looper, so
            // goLoginGo2 must be called on a thread that has one, such as the main thread.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    MyLoginUtils.getInstance(mContext).goLogin(new ILoginListener() {
                        @Override
                        public void onLoginSuccess(Context mContext) {
                            ((Activity)mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            // The context here is the one the broadcast receiver received, not the
                            // one passed to goLoginGo2, and it is cast to Activity for the
                            // transition.
                            Go2Util.goTo(mContext, CommunityCommonUtil.join(classname), "", "", bundle);
                        }
                    });
                }
            };
            // The login screen opens 500 ms after the toast; the message's content is not read.
            handler.sendEmptyMessageDelayed(0,500);
        } else {
            Go2Util.goTo(mContext, CommunityCommonUtil.join(classname), "", "", bundle);
        }
    }

    public static void getUserInfo(final String access_token, final LoginListener listener) {
        // The token goes on the query string; the POST call here passes no body.
        String url = ConfigureUtils.getUrl("userInfo/m_member") + "&access_token=" + access_token;
        DDHttp.POST(url, new RequestCallBack<String>() {
            @Override
            public void onResponse(String data) {
                try{
                    // If the parsed list is empty, get(0) throws, and the catch below turns that
                    // into loginFailure.
                    UserBean bean = JsonUtil.getSettingList(data).get(0);
                    // The token used for this request is set on the bean before saving, so the
                    // saved user carries it.
                    bean.setAccess_token(access_token);
                    Util.saveUserInfo(bean);
                    if(listener != null){
                        listener.loginSuccess(bean);
                    }
                }catch (Exception e){
                    // Any exception in parsing, saving or loginSuccess itself is reported as
                    // NetCode.DATA_ERROR.
                    e.printStackTrace();
                    if(listener != null){
                        listener.loginFailure(NetCode.DATA_ERROR.codeStr);
                    }
                }
            }
        });
    }

    public void register(Activity activity) {
        IntentFilter intentFilter = new IntentFilter(DDConstants.ACTION_USER_INFO);
        // Each registration needs a matching unregister on the same activity; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        activity.registerReceiver(userInfoReceiver,intentFilter);
    }

    public void unregister(Activity activity) {
        activity.unregisterReceiver(userInfoReceiver);
    }

    /**
     * One receiver instance serves every activity that registers it, and all of them share the
     * single listener field.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The listener runs once, and only when a member is logged in.
            if(TextUtils.equals(action, DDConstants.ACTION_USER_INFO)){
                if(DDMemberManager.isLogin()){
                    String memberId = DDMemberManager.getMemberId();
                    // The member id becomes both the token and the user id, so later goLoginGo2
                    // calls skip the login step.
                    Variable.SETTING_USER_TOKEN = memberId;
                    Variable.SETTING_USER_ID = memberId;
                    if (listener != null) {
                        ILoginListener done = listener;
                        // The field is cleared before the call, so a goLogin made inside the
                        // callback keeps its new listener.
                        listener = null;
                        done.onLoginSuccess(context);
                    }
                }
            }
        }
    };
}
