/*
 * Names the two urlType strings a record can carry, read back through getValue for comparison with
 * getUrl_type.
 */
package com.evrotia.commerce.ftpupdate.entity;

/**
 * url的类型: 1 apk文件, 2 应用商店(GP)链接
 */
public enum VersionUrlType {
	APK("1"), GP("2");

	private final String mValue;

	VersionUrlType(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
