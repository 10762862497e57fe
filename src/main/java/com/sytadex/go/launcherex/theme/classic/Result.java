/*
 * Plain holder filled by GoLauncherUtils.getAllGoLauncher.
 */
package com.sytadex.go.launcherex.theme.classic;

/**
 * 一个已安装的桌面
 */
public class Result {
	public String labelName;
	public String packageName;
	/**
	 * Class of the launch activity, or null when the package has none.
	 */
	public String componentName;
}
