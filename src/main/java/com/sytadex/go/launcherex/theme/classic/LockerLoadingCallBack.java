package com.sytadex.go.launcherex.theme.classic;

/**
 * LockerLoadingView的回调
 */
public interface LockerLoadingCallBack {
	/**
	 * 进入动画结束，开始加载
	 */
	void ready();

	/**
	 * 退出动画结束，移除加载界面
	 */
	void destoryLoadingView();
}
