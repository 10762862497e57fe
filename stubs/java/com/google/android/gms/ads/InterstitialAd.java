// Stand-in for Google Play services ads (not the real SDK): a full-screen ad. There is no ad
// network here, so a load reports ERROR_CODE_NETWORK_ERROR and the ad never becomes loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;
	private String mAdUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		throw new IllegalStateException("The interstitial has not loaded");
	}
}
