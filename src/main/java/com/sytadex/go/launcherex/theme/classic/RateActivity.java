/*
 * Activity with no UI that forwards to the rating page and closes.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.os.Bundle;

import com.evrotia.business.advert.util.AppUtil;

/**
 * 应用主题通知栏的入口：打开本主题在商店的评分页
 */
public class RateActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.gotoDownload(Constants.RATE_IT, this);
		// Finishes inside onCreate, so no window of this Activity is shown.
		finish();
	}
}
