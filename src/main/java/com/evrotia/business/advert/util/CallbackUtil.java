/*
 * Fires a GET at an ad callback address on a fresh thread and ignores the answer.
 */
package com.evrotia.business.advert.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告回调
 */
public class CallbackUtil {

	/**
	 * 在子线程里请求(GET)回调地址
	 */
	public static void sendCallbackOnThread(final String url) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Reading the response code is what sends the request; the body is never read,
					// and any failure is only printed.
					conn.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
