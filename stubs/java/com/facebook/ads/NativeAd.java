// Stand-in for the Facebook Audience Network SDK (not the real library): a native ad. There is no
// ad network here, so a load reports a network error to the listener (on the main thread, as the
// SDK does) and the ad never becomes loaded: it has no title, body, action or images.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
	private final String mPlacementId;
	private AdListener mAdListener;
	private View mRegisteredView;

	public NativeAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onError(NativeAd.this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return false;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public void registerViewForInteraction(View view) {
		mRegisteredView = view;
	}

	public void unregisterView() {
		mRegisteredView = null;
	}

	public void destroy() {
		mAdListener = null;
		mRegisteredView = null;
	}

	/** Nothing can be downloaded here, so the view is left without an image. */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
		imageView.setImageDrawable(null);
	}

	public static class Image {
		private final String mUrl;
		private final int mWidth;
		private final int mHeight;

		public Image(String url, int width, int height) {
			mUrl = url;
			mWidth = width;
			mHeight = height;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}
}
