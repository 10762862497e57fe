/*
 * Preloads a Facebook native ad for each key in KEYS and keeps per-key ads and results in static
 * maps. preloadAD skips loading when the Facebook app is missing, marking the run failed and
 * finished. Otherwise each ad's listener records an error or loaded state, and
 * setFacebookNativeADState sets ThemeApplication.mFinish once every key has a result. clearAD
 * destroys the ads and resets all state so preloadAD can run again.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evrotia.business.ThemeApplication;
import com.evrotia.business.advert.util.AppUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Facebook原生广告的预加载，按key(广告位)保存广告和它的状态
 */
public class ADPreloader {
	private static final String FACEBOOK_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
	/**
	 * 预加载的广告位：0 默认(showAd没有给广告位时)，8 退出
	 */
	static final int[] KEYS = { 0, 8 };
	static final int STATE_ERROR = 1;
	static final int STATE_LOADED = 2;

	/** 出现错误或者没有安装facebook应用 */
	public static boolean sFacebookFailed = false;
	/** 已经有广告加载的结果(成功或失败) */
	public static boolean sFacebookResulted = false;

	private static final SparseArray<NativeAd> sNativeAds = new SparseArray<NativeAd>();
	/**
	 * A key with no entry reads as 0, which getFacebookNativeADState reports as still loading.
	 */
	private static final SparseIntArray sStates = new SparseIntArray();

	/**
	 * 为每个广告位加载一个原生广告；没有安装facebook应用时不加载，预加载即结束
	 */
	public static void preloadAD(Activity activity) {
		if (!AppUtil.isAppExist(activity, Constants.FACEBOOK)) {
			// With no app installed, all three flags are set together so waiting callers stop at
			// once.
			sFacebookFailed = true;
			sFacebookResulted = true;
			ThemeApplication.mFinish = true;
			return;
		}
		// key is final, so each anonymous listener records the result for its own key.
		for (final int key : KEYS) {
			NativeAd nativeAd = new NativeAd(activity, FACEBOOK_PLACEMENT_ID);
			nativeAd.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					// Becomes true on the first result from any key, before the others finish.
					sFacebookResulted = true;
					setFacebookNativeADState(key, true);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					sFacebookResulted = true;
					setFacebookNativeADState(key, false);
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
			// Stored before loadAd, so getFacebookNativeAD returns the ad while it is still
			// loading.
			sNativeAds.put(key, nativeAd);
			nativeAd.loadAd();
		}
	}

	public static NativeAd getFacebookNativeAD(int key) {
		return sNativeAds.get(key);
	}

	/**
	 * @return 1 出错，2 已加载，其他 还在加载
	 */
	public static int getFacebookNativeADState(int key) {
		return sStates.get(key);
	}

	/**
	 * 记录广告位的结果；所有广告位都有结果时预加载结束
	 */
	public static void setFacebookNativeADState(int key, boolean error) {
		sStates.put(key, error ? STATE_ERROR : STATE_LOADED);
		for (int k : KEYS) {
			// Example: key 0 loaded (2) and key 8 with no result (0) returns early; once key 8
			// errors (1), both are nonzero and mFinish becomes true, since an error also counts as
			// a result.
			if (sStates.get(k) == 0) {
				return;
			}
		}
		ThemeApplication.mFinish = true;
	}

	public static void clearAD() {
		for (int i = 0; i < sNativeAds.size(); i++) {
			// Each ad is destroyed before the map is cleared, so no stored ad is left undestroyed.
			sNativeAds.valueAt(i).destroy();
		}
		sNativeAds.clear();
		sStates.clear();
		sFacebookFailed = false;
		sFacebookResulted = false;
		ThemeApplication.mFinish = false;
	}
}
