// Stand-in for the Facebook Audience Network SDK (not the real library): why an ad did not load.
package com.facebook.ads;

public class AdError {
	public static final int NETWORK_ERROR_CODE = 1000;

	private final int mErrorCode;
	private final String mErrorMessage;

	public AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}
}
