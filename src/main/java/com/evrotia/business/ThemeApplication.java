package com.evrotia.business;

import android.app.Application;

/**
 * 主题的Application
 */
public class ThemeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
