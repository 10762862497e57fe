// Stand-in for Google Play services ads (not the real SDK): the listener that the ad views call.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
