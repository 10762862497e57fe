/*
 * Holds the settings of one HTTP request. The url and listener are fixed at construction; form
 * parameters, GET or POST, timeout, queue priority and the IHttpOperator that parses the body are
 * set afterwards. It only stores values and checks none of them.
 */
package com.sytadex.utils.net.request;

import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.operator.IHttpOperator;

import java.util.Map;

/**
 * <br>类描述: 一个http请求
 */
public class THttpRequest {
    public static final int PROTOCOL_GET = 0;
    public static final int PROTOCOL_POST = 1;

    private final String mUrl;
    private final IConnectListener mListener;
    /**
     * Null until setParamMap; the map is kept by reference, so later changes by the caller show
     * through.
     */
    private Map<String, String> mParamMap;
    private int mProtocol = PROTOCOL_GET;
    /**
     * Timeout and priority stay 0 until they are set.
     */
    private int mTimeoutValue;
    private int mRequestPriority;
    /**
     * Null until setOperator is called.
     */
    private IHttpOperator mOperator;

    public THttpRequest(String url, IConnectListener listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public IConnectListener getListener() {
        return mListener;
    }

    public Map<String, String> getParamMap() {
        return mParamMap;
    }

    /**
     * 表单参数：POST时放在请求体，GET时拼在url后
     */
    public void setParamMap(Map<String, String> paramMap) {
        mParamMap = paramMap;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    public int getTimeoutValue() {
        return mTimeoutValue;
    }

    /**
     * 连接和读取的超时(毫秒)
     */
    public void setTimeoutValue(int timeoutValue) {
        mTimeoutValue = timeoutValue;
    }

    public int getRequestPriority() {
        return mRequestPriority;
    }

    /**
     * 排队时优先级高的请求先执行
     */
    public void setRequestPriority(int requestPriority) {
        mRequestPriority = requestPriority;
    }

    public IHttpOperator getOperator() {
        return mOperator;
    }

    public void setOperator(IHttpOperator operator) {
        mOperator = operator;
    }
}
