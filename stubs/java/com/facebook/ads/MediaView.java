// Stand-in for the Facebook Audience Network SDK (not the real library): the view that shows a
// native ad's cover. There is no ad network here, so it has nothing to draw.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
	private NativeAd mNativeAd;

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNativeAd(NativeAd nativeAd) {
		mNativeAd = nativeAd;
	}
}
