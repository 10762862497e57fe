// Stand-in for Google Play services ads (not the real SDK): an ad request, built by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
	/** The code that the stand-in reports: there is no ad network here. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
