/*
 * Value holder for one install and activation record.
 */
package com.sytadex.go.launcherex.theme.classic;

/**
 * 一条安装/激活统计的数据(StatisticUtils.sendData按此顺序上传)
 */
public class StatisticBean {
	/**
	 * Fields are package-private because StatisticUtils.sendData reads them directly, in the
	 * declared order.
	 */
	String mImei;
	String mCouontry;
	String mPackageName;
	String mInstall;
	String mActivate;
	String mDriveInstall;
	String mInstallTimestamp;
	String mPaySuccessTimestamp;
	String mChannelNumber;

	/**
	 * Setters keep the m-prefixed field names.
	 */
	public void setmImei(String imei) {
		mImei = imei;
	}

	public void setmCouontry(String country) {
		mCouontry = country;
	}

	public void setmPackageName(String packageName) {
		mPackageName = packageName;
	}

	public void setmInstall(String install) {
		mInstall = install;
	}

	public void setmActivate(String activate) {
		mActivate = activate;
	}

	public void setmDriveInstall(String driveInstall) {
		mDriveInstall = driveInstall;
	}

	public void setmInstallTimestamp(String installTimestamp) {
		mInstallTimestamp = installTimestamp;
	}

	public void setmPaySuccessTimestamp(String paySuccessTimestamp) {
		mPaySuccessTimestamp = paySuccessTimestamp;
	}

	public void setmChannelNumber(String channelNumber) {
		mChannelNumber = channelNumber;
	}
}
