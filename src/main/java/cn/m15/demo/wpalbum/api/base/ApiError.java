package cn.m15.demo.wpalbum.api.base;

/**
 * Why a request gave no result.
 */
public class ApiError {
	/** The request could not be sent or its answer not read. */
	public static final int ERROR_REQUEST_FAILED = 2001;
	/** The device has no network connection. */
	public static final int ERROR_NO_NETWORK = 2005;

	/**
	 * One of the codes above; the message is free text, such as an exception's toString.
	 */
	public int mErrorCode;
	public String mMessage;

	public ApiError(int errorCode, String message) {
		mErrorCode = errorCode;
		mMessage = message;
	}
}
