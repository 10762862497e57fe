package com.sytadex.go.launcherex.theme.classic;

/**
 * ScrollLayout翻页的监听
 */
public interface OnPagerChangedListener {
	/**
	 * 停在第index页
	 */
	void onPagerSelected(int index);

	/**
	 * 滑动中：pos为左边可见的页，radius为它已移出的像素
	 */
	void onPagerScrolled(int pos, int radius);
}
