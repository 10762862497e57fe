/*
 * Maps the server's suggest value: 1 gives FTPDIALOG, and any other value, including the default
 * 0, gives FTPNOTIFICATION.
 */
package com.evrotia.commerce.ftpupdate.entity;

/**
 * 服务器建议的展示方式: 1 弹框, 其他 通知栏
 */
public enum VersionSuggest {
	FTPDIALOG, FTPNOTIFICATION;

	public static VersionSuggest getVersionSuggest(int suggest) {
		return suggest == 1 ? FTPDIALOG : FTPNOTIFICATION;
	}
}
