/*
 * Holds the ordered names of the attached APK chunks and treats a null list as no attachment.
 */
package com.sytadex.go.launcherex.theme.classic;

/**
 * 主题包里附带的APK：assets/attach/下按名字排序的分块
 */
public class AttachInfo {
	private final String[] mParts;

	public AttachInfo(String[] parts) {
		// Null becomes an empty array, so callers never need a null check.
		mParts = parts != null ? parts : new String[0];
	}

	public boolean isAttachApk() {
		return mParts.length > 0;
	}

	public String[] getParts() {
		return mParts;
	}
}
