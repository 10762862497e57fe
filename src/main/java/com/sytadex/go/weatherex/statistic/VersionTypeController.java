/*
 * Resolves a country code once per process: the lowercase SIM country when the SIM is ready,
 * otherwise the resource locale country, then the default locale country, then uppercase "ZZ". The
 * result is cached in a static field, so later calls ignore the context.
 */
package com.sytadex.go.weatherex.statistic;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 版本控制获取类
 */
public class VersionTypeController {
	
	private static String sSimOperator = "";
	
	/**
	 * 获取当前的版本，在那个国家
	 * 
	 * @param context
	 * @return
	 */
	public static String getSimOperator(Context context){
		// A null context on the first call returns "" without caching anything, so a later call
		// with a context still resolves the code.
		if ("".equals(sSimOperator)) {
			if (context != null) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				boolean simCardExist = manager.getSimState() 
						== TelephonyManager.SIM_STATE_READY;
				if (simCardExist) {
					if (manager.getSimCountryIso() != null) {
						sSimOperator = manager.getSimCountryIso().toLowerCase();						
					}
				}
				//没有获取到的时候就从语言环境获取
				if ("".equals(sSimOperator)) {
					Locale locale = context.getResources().getConfiguration().locale;
					if (locale != null && !TextUtils.isEmpty(locale.getCountry())) {
						sSimOperator = locale.getCountry().toLowerCase();
					} else {
						if (!TextUtils.isEmpty(Locale.getDefault().getCountry())) {
							sSimOperator = Locale.getDefault().getCountry()
									.toLowerCase();
						} else {
							sSimOperator = "ZZ";//未知的国家码
						}
					}
				}
			}
		}
		return sSimOperator;
		
	}
}
