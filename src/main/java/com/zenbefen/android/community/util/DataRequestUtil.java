package com.zenbefen.android.community.util;

import android.content.Context;

import com.dingdone.base.android.volley.RequestCallBack;
import com.dingdone.base.http.DDHttp;
import com.dingdone.base.http.NetCode;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Requests to the community server for one screen (context). Answers arrive on the main thread;
 * after cancel, the answers still pending for that screen are dropped.
 */
public class DataRequestUtil {

    public interface SuccessResponseListener {
        void successResponse(String response);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error);
    }

    /**
     * Weak keys: once a screen is collected, its instance goes with it.
     */
    private static final Map<Context, DataRequestUtil> INSTANCES = new WeakHashMap<Context, DataRequestUtil>();

    /** Bumped by cancel; an answer to a request of an older generation is dropped. */
    private int generation;

    private DataRequestUtil() {
    }

    /**
     * The instance of that context (one per context).
     */
    public static synchronized DataRequestUtil getInstance(Context context) {
        DataRequestUtil instance = INSTANCES.get(context);
        if (instance == null) {
            instance = new DataRequestUtil();
            INSTANCES.put(context, instance);
        }
        return instance;
    }

    /**
     * GET url.
     */
    public void request(String url, SuccessResponseListener success, ErrorResponseListener error) {
        DDHttp.GET(url, callback(success, error));
    }

    /**
     * POST params (form-encoded) to url.
     */
    public void post(String url, SuccessResponseListener success, ErrorResponseListener error,
            HashMap<String, Object> params) {
        DDHttp.POST(url, params, callback(success, error));
    }

    /**
     * Drops the answers still pending for context.
     */
    public void cancel(Context context) {
        // Looks up the instance of the given context, which need not be this one.
        DataRequestUtil instance;
        synchronized (DataRequestUtil.class) {
            instance = INSTANCES.get(context);
        }
        if (instance != null) {
            // Requests already sent keep running; their answers are ignored when they arrive.
            instance.generation++;
        }
    }

    private RequestCallBack<String> callback(final SuccessResponseListener success, final ErrorResponseListener error) {
        // Captured when the request is made; any later cancel turns both callbacks into no-ops.
        final int requestGeneration = generation;
        return new RequestCallBack<String>() {
            @Override
            public void onResponse(String response) {
                if (requestGeneration == generation) {
                    success.successResponse(response);
                }
            }

            @Override
            public void onError(NetCode code) {
                if (requestGeneration == generation) {
                    error.errorResponse(code.codeStr);
                }
            }
        };
    }
}
