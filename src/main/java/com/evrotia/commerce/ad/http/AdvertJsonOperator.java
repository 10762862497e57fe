/*
 * Reads an ad server response body fully into a UTF-8 string, first unwrapping gzip when built for
 * compressed answers, and returns it as the response object.
 */
package com.evrotia.commerce.ad.http;

import com.sytadex.utils.net.operator.IHttpOperator;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * <br>类描述: 把广告服务器返回的json数据读成字符串
 */
public class AdvertJsonOperator implements IHttpOperator {
    private final boolean mIsZip;

    /**
     * @param isZip 返回的数据是否gzip压缩
     */
    public AdvertJsonOperator(boolean isZip) {
        mIsZip = isZip;
    }

    @Override
    public IResponse operateHttpResponse(THttpRequest request, InputStream body) throws IOException {
        // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
        // gzip fails here with an IOException.
        InputStream in = mIsZip ? new GZIPInputStream(body) : body;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Closing the gzip wrapper also closes the body stream underneath it.
        in.close();
        final String json = out.toString("UTF-8");
        return new IResponse() {
            @Override
            public Object getResponse() {
                // The string is decoded once, and every call returns that same instance.
                return json;
            }
        };
    }
}
