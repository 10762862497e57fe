/*
 * Runs THttpRequest objects over HttpURLConnection and reports to each request's IConnectListener.
 * addTask either runs the work on the caller's thread or queues it on a shared pool ordered by
 * request priority. A Task encodes the parameter map, sending it as a query string for non-POST
 * requests or as a form body for POST. On a 200 answer it passes the body stream to the request's
 * operator and gives the result to onFinish; other status codes and IO failures go to onException.
 */
package com.evrotia.commerce.ad.http;

import android.content.Context;

import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <br>类描述: 广告SDK的http请求执行者，用HttpURLConnection发送THttpRequest并回调其监听者
 */
public class AdvertHttpAdapter {
    /** 连接或读写失败时onException的reason */
    public static final int REASON_IO_ERROR = -1;

    /**
     * Created lazily in the synchronized getInstance, so two threads cannot build two pools.
     */
    private static AdvertHttpAdapter sInstance;
    /**
     * Core and maximum are both 2 over an unbounded queue, so at most two requests run at once,
     * and waiting tasks are taken in Task.compareTo order.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    private AdvertHttpAdapter() {
        // Lets both threads exit after 60 idle seconds, so an idle adapter holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static synchronized AdvertHttpAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdvertHttpAdapter();
        }
        return sInstance;
    }

    /**
     * @param async true:在后台线程排队执行，false:在当前线程执行
     */
    public void addTask(THttpRequest request, boolean async) {
        Task task = new Task(request);
        if (async) {
            mExecutor.execute(task);
        } else {
            // Synchronous mode blocks the caller for the whole connection, listener callbacks
            // included.
            task.run();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // With a=1 and b=null this gives a=1&b=: keys and values are UTF-8 URL-encoded in
                // the map's iteration order.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                  .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static class Task implements Runnable, Comparable<Task> {
        private final THttpRequest mRequest;

        Task(THttpRequest request) {
            mRequest = request;
        }

        @Override
        public int compareTo(Task another) {
            // Reversed subtraction puts higher priority first: for priorities 5 and 1 the 5 task
            // compares lower and is taken earlier, while equal priorities have no fixed order.
            return another.mRequest.getRequestPriority() - mRequest.getRequestPriority();
        }

        @Override
        public void run() {
            IConnectListener listener = mRequest.getListener();
            // onStart fires before any network work, on whichever thread runs the task.
            listener.onStart(mRequest);
            HttpURLConnection conn = null;
            try {
                String params = encode(mRequest.getParamMap());
                boolean post = mRequest.getProtocol() == THttpRequest.PROTOCOL_POST;
                String url = mRequest.getUrl();
                if (!post && params.length() > 0) {
                    // A URL that already holds ?x=1 gets &a=2 appended, and one without a query
                    // gets ?a=2.
                    url += (url.contains("?") ? "&" : "?") + params;
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(mRequest.getTimeoutValue());
                conn.setReadTimeout(mRequest.getTimeoutValue());
                if (post) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The body is written before getResponseCode, the call that completes the
                    // request and waits for the status.
                    OutputStream out = conn.getOutputStream();
                    out.write(params.getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    // Any non-200 code, 204 and 206 included, is reported with a synthetic
                    // HTTP/1.1 response carrying the status and message, and the body is not read.
                    listener.onException(mRequest,
                            new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage()), code);
                    return;
                }
                // The operator reads the stream while the connection is open; disconnect in
                // finally runs only after it returns.
                listener.onFinish(mRequest, mRequest.getOperator().operateHttpResponse(mRequest, conn.getInputStream()));
            } catch (IOException e) {
                // Every IOException, from encoding, connecting, writing or the operator, is
                // reported with REASON_IO_ERROR.
                listener.onException(mRequest, REASON_IO_ERROR);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
