/*
 * Turns a response body stream into an IResponse for the request that carries this operator; read
 * errors surface as IOException.
 */
package com.sytadex.utils.net.operator;

import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * <br>类描述: 把服务器返回的数据流转换成请求结果
 */
public interface IHttpOperator {
    IResponse operateHttpResponse(THttpRequest request, InputStream body) throws IOException;
}
