/*
 * Activity that shows a bare WebView filling the screen.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 全屏广告网页，web_url_type为1时打开应用主题的广告页
 */
public class FullScreenAdWebPage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// Only type 1 loads a page. A missing extra or any other value leaves the WebView blank.
		if (getIntent().getIntExtra("web_url_type", 0) == 1) {
			webView.loadUrl(Constants.THEME_WEBVIEW_APPLY);
		}
	}
}
