/*
 * Sends the device reading to the shield endpoint as a POST whose form carries two JSON strings,
 * phead and shieldValidator, and turns the reply into an AvoidResponse for the listener.
 * startRequest queues the request on AdvertHttpAdapter with this object as connect listener, so
 * onFinish and onException are the completion paths. With a listener set, each request reports
 * through onAvoidFinish, with null for no network, a cid below 1, a failure while building the
 * request, a transport error, or a body that is not JSON. With no listener, nothing is sent.
 */
package com.evrotia.commerce.ad.avoid.ref;

import android.content.Context;

import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.Machine;
import com.evrotia.commerce.ad.http.AdHttpPostHandlerForNet;
import com.evrotia.commerce.ad.http.AdvertHttpAdapter;
import com.evrotia.commerce.ad.http.AdvertJsonOperator;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.product.Product;
import com.evrotia.commerce.utils.NetworkUtils;
import com.evrotia.commerce.utils.ResourcesFinder;
import com.evrotia.commerce.utils.RootTools;
import com.evrotia.commerce.utils.StringUtils;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>类描述: 广告开关请求
 */
public class AvoidHttpHandler extends AdHttpPostHandlerForNet implements IConnectListener {

    /**
     * CID is both the head key written by createHead and the key createRequest reads back to check
     * the id.
     */
    static final String URL = "https://shield.example/adv_shield/shield/validateShield";
    static final String CID = "cid";
    private AvoidHttpListener mAvoidHttpListener;

    public AvoidHttpHandler(Context context, AvoidHttpListener listener) {
        super(context);
        mAvoidHttpListener = listener;
    }

    /**
     * The null results for no network or no request are reported at once, on the calling thread.
     */
    public void startRequest(AvoidDetector.DetectInfo di) {
        if (mAvoidHttpListener != null) {
            if (!NetworkUtils.isNetworkOK(mContext)) {
                mAvoidHttpListener.onAvoidFinish(null);
            } else {
                THttpRequest request = createRequest(di);
                if (request != null) {
                    AdvertHttpAdapter adapter = AdvertHttpAdapter.getInstance(mContext);
                    adapter.addTask(request, true);
                } else {
                    mAvoidHttpListener.onAvoidFinish(null);
                }
            }
        }
    }

    /**
     * @cid
     * @pversion
     * @simCountry
     * @localCountry
     * @success
     * @message
     * @data
     *  isShield
     *  currentTime
     *  shieldType
     *  shieldReson
     */
    @Override
    public void onFinish(THttpRequest request, IResponse response) {
        String resp = response.getResponse().toString();
        if (LogUtils.isShowLog()) {
            LogUtils.i("Ad_SDK", getLogPrefix() + "onFinish-->" + resp);
        }
        AvoidResponse ret = null;
        try {
            // The finally block reports to the listener whether parsing succeeded or not; ret
            // stays null when the body is not a JSON object.
            ret = new AvoidResponse(new JSONObject(resp));
        } catch (JSONException e) {
            LogUtils.w("Ad_SDK", getLogPrefix() + "onFinish-->", e);
        } finally {
            mAvoidHttpListener.onAvoidFinish(ret);
        }
    }

    @Override
    public void onException(THttpRequest request, int reason) {
        LogUtils.w("Ad_SDK", getLogPrefix() + "onException-->" + "reason=" + reason);
        // Transport failures report null, which callers treat as no answer.
        mAvoidHttpListener.onAvoidFinish(null);
    }

    @Deprecated
    @Override
    public void onException(THttpRequest request, HttpResponse response, int reason) {
        // The deprecated overload delegates so both report the same way.
        onException(request, reason);
    }

    @Override
    public void onStart(THttpRequest request) { }

    @Override
    protected JSONObject createHead() {
        // Adds cid, protocol version 20, and root and tablet flags as 1 or 0 to the base head; a
        // JSONException is only printed, so later fields may be absent.
        JSONObject pheadJson = super.createHead();
        try {
            pheadJson.put(CID, getCid());
            pheadJson.put("pversion", 20);
            pheadJson.put("hasroot",
                    RootTools.isRootAvailable() ? 1 : 0);
            pheadJson.put("istablet",
                    Machine.isTablet(mContext) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pheadJson;
    }

    /**
     * Booleans go out as 1 or 0; with org.json a null country removes its key, so the key is left
     * out.
     */
    protected JSONObject createShieldValidator(AvoidDetector.DetectInfo di) {
        JSONObject json = new JSONObject();
        try {
            json.put("simCountry", di.mSIMCountry);
            json.put("localCountry", di.mLocalCountry);
            json.put("isVpn", di.mVpnConnected ? 1 : 0);
            json.put("isSim", di.mHasSIM ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Takes the SDK manager's cid, parsed with -1 as fallback; when that is below 1 it uses the
     * host app's string resource cfg_commerce_cid. For example a manager cid of "0" gives 0, so a
     * resource value of "123" gives 123; a failed lookup leaves null and gives -1.
     */
    private int getCid() {
        int cid = StringUtils.toInteger(AdSdkManager.getInstance().getCid(), -1);
        if (cid < 1) {
            ResourcesFinder rf = new ResourcesFinder(Product.getHostContext(mContext));
            String cidStr = null;
            try {
                cidStr = rf.getString("cfg_commerce_cid");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            cid = StringUtils.toInteger(cidStr, -1);
        }
        return cid;
    }

    private THttpRequest createRequest(AvoidDetector.DetectInfo di) {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject json = createHead();
        // The cid is read back from the built head, so a value createHead failed to add also reads
        // as -1.
        int cid = json.optInt("cid", -1);
        THttpRequest httpRequest = null;
        // A cid below 1 builds no request; startRequest then reports null.
        if (cid < 1) {
            LogUtils.w("Ad_SDK", getLogPrefix() + "createRequest-->" + " invalid cid:" + cid);
        } else {
            params.put("phead", StringUtils.toString(json));
            params.put("shieldValidator", StringUtils.toString(createShieldValidator(di)));
            if (LogUtils.isShowLog()) {
                LogUtils.i("Ad_SDK", getLogPrefix() + " url=" + URL
                        + " param=" + params.toString());
            }

            try {
                // Fifteen-second timeout and priority 10; exceptions here leave httpRequest null.
                httpRequest = new THttpRequest(URL, this);
                httpRequest.setParamMap(params);
                httpRequest.setProtocol(THttpRequest.PROTOCOL_POST);
                httpRequest.setTimeoutValue(15000);
                httpRequest.setRequestPriority(10);
                httpRequest.setOperator(new AdvertJsonOperator(false));
            } catch (Exception e) {
                LogUtils.w("Ad_SDK", getLogPrefix() + "createRequest-->" + "error", e);
            }
        }
        return  httpRequest;
    }

    private String getLogPrefix() {
        return "AvoidHttpHandler:";
    }

    interface AvoidHttpListener {
        void onAvoidFinish(AvoidResponse ret);
    }

    /**
     * Fields stay at their defaults (false, 0, null) unless success is 1 and a data object is
     * present; optString gives an empty string for a missing message or reason.
     */
    static class AvoidResponse {
        private int mSuccess;
        private String mMsg;
        private boolean mIsShield;
        private long mServerTimeStamp;
        private int mShieldType;
        private String mShieldReason;

        AvoidResponse(JSONObject jsonObject) {
            mSuccess = jsonObject.optInt("success");
            mMsg = jsonObject.optString("message");
            if (isSuccess()) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    mIsShield = data.optBoolean("isShield");
                    // A missing currentTime reads as 0.
                    mServerTimeStamp = data.optLong("currentTime");
                    mShieldType = data.optInt("shieldType");
                    mShieldReason = data.optString("shieldReson");
                }
            }
        }

        public boolean isSuccess() {
            return  1 == mSuccess;
        }

        public String getMsg() {
            return mMsg;
        }

        /**
         * 是否屏蔽广告
         */
        public boolean isShield() {
            return mIsShield;
        }

        /**
         * 服务器时间
         */
        public long getServerTimeStamp() {
            return mServerTimeStamp;
        }

        public int getShieldType() {
            return mShieldType;
        }

        public String getShieldReason() {
            return mShieldReason;
        }
    }
}
