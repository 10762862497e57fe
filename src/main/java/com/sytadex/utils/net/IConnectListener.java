/*
 * Callbacks around one THttpRequest: a start, a finish carrying the IResponse, and two failure
 * forms, one with only a reason code and one with the raw HttpResponse.
 */
package com.sytadex.utils.net;

import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import org.apache.http.HttpResponse;

/**
 * <br>类描述: 网络请求回调
 */
public interface IConnectListener {
    void onStart(THttpRequest request);

    void onFinish(THttpRequest request, IResponse response);

    void onException(THttpRequest request, int reason);

    /**
     * 服务器返回非200时回调，reason为状态码
     */
    void onException(THttpRequest request, HttpResponse response, int reason);
}
