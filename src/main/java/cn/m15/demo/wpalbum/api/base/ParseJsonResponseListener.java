package cn.m15.demo.wpalbum.api.base;

/**
 * The callbacks of a request whose JSON answer is parsed into a model. Both are called on the main
 * thread, and neither after the request was cancelled.
 */
public class ParseJsonResponseListener {

	public interface ResultListener<T> {
		void onResult(T result);
	}

	public interface ApiErrorListener {
		/**
		 * tag names the failing request; ChangeWpAlbumReq passes its TAG.
		 */
		void onError(String tag, ApiError error);
	}
}
