package com.evrotia.business;

import android.app.Application;

import com.evrotia.commerce.ad.avoid.ref.AvoidManager;

/**
 * 主题的Application
 */
public class ThemeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AvoidManager.getInstance(this);
	}
}
