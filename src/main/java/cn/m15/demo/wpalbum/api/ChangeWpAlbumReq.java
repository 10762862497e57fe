/*
 * Fetches another album from the server and turns the JSON answer into a WpAlbumDetail. execute
 * checks connectivity and builds the query from the current Params, then downloads and parses on a
 * new thread. The no-network error, the parsed result and the caught IO or JSON failures all go
 * through deliver, which posts to the main looper. The cancel flag is read only when that posted
 * runnable runs, so a cancel made before then drops the answer.
 */
package cn.m15.demo.wpalbum.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Asks the album server for another album. The request runs on its own thread, the JSON answer is
 * parsed there, and the listeners are called on the main thread unless the request was cancelled.
 */
public class ChangeWpAlbumReq {
	private static final String TAG = "ChangeWpAlbumReq";

	public static class Params {
		/** How many albums were asked for before. */
		public int mReqCount;
		/** The id of the album shown now. */
		public int mLastId;
	}

	private final Context mContext;
	private final ParseJsonResponseListener.ResultListener<WpAlbumDetail> mResultListener;
	private final ParseJsonResponseListener.ApiErrorListener mErrorListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts with both values at 0, so execute without setRequestParams asks with
	 * req_count=0&last_id=0.
	 */
	private Params mParams = new Params();
	/**
	 * Volatile because cancel may write it on any thread while the posted runnable reads it on the
	 * main thread.
	 */
	private volatile boolean mCancelled;

	public ChangeWpAlbumReq(Context ctx, ParseJsonResponseListener.ResultListener<WpAlbumDetail> resultListener,
			ParseJsonResponseListener.ApiErrorListener errorListener) {
		mContext = ctx.getApplicationContext();
		mResultListener = resultListener;
		mErrorListener = errorListener;
	}

	public ChangeWpAlbumReq setRequestParams(Params params) {
		mParams = params;
		return this;
	}

	public void execute() {
		// The no-network error is posted too, so the error listener always runs later on the main
		// thread and never inside execute.
		if (!isNetworkConnected()) {
			deliver(null, new ApiError(ApiError.ERROR_NO_NETWORK, "no network"));
			return;
		}
		// With mReqCount 3 and mLastId 12, the configured base string gets ?req_count=3&last_id=12
		// appended.
		final String url = mContext.getString(R.string.wpa_api_change_album) + "?req_count="
				+ mParams.mReqCount + "&last_id=" + mParams.mLastId;
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					// Parsing runs on the worker thread as well; a missing required field or a
					// malformed body becomes ERROR_REQUEST_FAILED with the exception text as its
					// message.
					deliver(parse(new JSONObject(get(url))), null);
				} catch (IOException | JSONException e) {
					deliver(null, new ApiError(ApiError.ERROR_REQUEST_FAILED, String.valueOf(e)));
				}
			}
		}.start();
	}

	/** After this, the request answers nothing. */
	public void cancel() {
		mCancelled = true;
	}

	private void deliver(final WpAlbumDetail result, final ApiError error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs rather than when it is posted, so a cancel
				// between post and run still suppresses both listeners.
				if (mCancelled) {
					return;
				}
				if (error != null) {
					mErrorListener.onError(TAG, error);
				} else {
					mResultListener.onResult(result);
				}
			}
		});
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A non-200 status becomes an IOException, which execute reports as a request failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static WpAlbumDetail parse(JSONObject json) throws JSONException {
		WpAlbumDetail album = new WpAlbumDetail();
		// id, cover and wallpapers are required and throw JSONException when absent; detail and
		// package_name fall back to an empty string.
		album.mId = json.getInt("id");
		album.mDetail = json.optString("detail");
		album.mCover = json.getString("cover");
		album.mPackageName = json.optString("package_name");
		album.mWallpapers = new ArrayList<Wallpaper>();
		JSONArray wallpapers = json.getJSONArray("wallpapers");
		for (int i = 0; i < wallpapers.length(); i++) {
			Wallpaper wallpaper = new Wallpaper();
			// Each entry must be an object with a source string, and one bad entry fails the whole
			// album.
			wallpaper.mSource = wallpapers.getJSONObject(i).getString("source");
			album.mWallpapers.add(wallpaper);
		}
		return album;
	}
}
