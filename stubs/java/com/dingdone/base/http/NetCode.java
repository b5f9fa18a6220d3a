// Stand-in for the host app framework's request failure codes.
package com.dingdone.base.http;

/**
 * Why a request failed: no answer from the network, or an answer that is not usable data.
 */
public enum NetCode {
    NET_ERROR("网络连接失败"),
    DATA_ERROR("数据错误");

    public final String codeStr;

    NetCode(String codeStr) {
        this.codeStr = codeStr;
    }
}
