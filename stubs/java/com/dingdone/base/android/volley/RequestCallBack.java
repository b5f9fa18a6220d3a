// Stand-in for the host app framework's HTTP callback: the answer of a DDHttp request, on the main thread.
package com.dingdone.base.android.volley;

import com.dingdone.base.http.NetCode;

/**
 * Receives the body of a finished request, or the failure code.
 */
public interface RequestCallBack<T> {

    void onResponse(T t);

    /** Called instead of onResponse when the request failed; ignored unless overridden. */
    default void onError(NetCode code) {
    }
}
