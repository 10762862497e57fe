package cn.m15.demo.wpalbum.utils;

/**
 * Addresses of images scaled by the image server.
 */
public class ImageUrlUtil {

	/** The address of the image at the given width. */
	public static String getThumb(String url, int width) {
		// "a.jpg" with 300 gives "a.jpg?w=300"; "a.jpg?x=1" gives "a.jpg?x=1&w=300".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width;
	}
}
