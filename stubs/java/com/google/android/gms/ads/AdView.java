// Stand-in for Google Play services ads (not the real SDK): a banner view. There is no ad network
// here, so every load reports ERROR_CODE_NETWORK_ERROR to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener mAdListener;
	private String mAdUnitId;
	private AdSize mAdSize;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public void destroy() {
		mAdListener = null;
	}
}
