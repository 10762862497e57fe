/*
 * Holds a parsed result as Object, so callers cast it to the type their operator produces.
 */
package com.sytadex.utils.net.response;

/**
 * <br>类描述: 请求结果，由请求的IHttpOperator生成
 */
public interface IResponse {
    Object getResponse();
}
