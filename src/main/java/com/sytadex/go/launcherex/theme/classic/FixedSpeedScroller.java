/*
 * Scroller whose animations always last DURATION milliseconds, whatever duration the caller asks
 * for.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller，翻页的快慢与距离无关
 */
public class FixedSpeedScroller extends Scroller {
	private static final int DURATION = 400;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration is ignored. Through ScrollLayout.setScroller, this replaces the
		// |delta| duration used by snapToScreen.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
