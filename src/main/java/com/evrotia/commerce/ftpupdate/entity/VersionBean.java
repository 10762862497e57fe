/*
 * Holds one version record from the update server: version number, URL, URL type, display
 * suggestion, forced flag, detail text and preview links. parse reads it from JSON, and toJson
 * writes the same seven keys back, which LocalDataModel uses to cache it. equals and hashCode both
 * work on the toJson string, so two records are equal when every field serializes the same.
 */
package com.evrotia.commerce.ftpupdate.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 服务器下发的版本信息, 以json形式缓存在本地
 */
public class VersionBean {
	private int mVersionNumber;
	private String mUrl;
	private String mUrlType;
	private int mSuggest;
	private boolean mSuggestIsForced;
	private String mDetail;
	private String mPreviews;

	/**
	 * versionNumber, url and urlType are required, and getInt/getString throw JSONException when
	 * they are missing; the other keys default to 0, false and "".
	 */
	public static VersionBean parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		VersionBean bean = new VersionBean();
		bean.mVersionNumber = obj.getInt("versionNumber");
		bean.mUrl = obj.getString("url");
		bean.mUrlType = obj.getString("urlType");
		bean.mSuggest = obj.optInt("suggest");
		bean.mSuggestIsForced = obj.optBoolean("suggestIsForced");
		bean.mDetail = obj.optString("detail");
		bean.mPreviews = obj.optString("previews");
		return bean;
	}

	public String toJson() {
		try {
			return new JSONObject().put("versionNumber", mVersionNumber).put("url", mUrl)
					.put("urlType", mUrlType).put("suggest", mSuggest)
					.put("suggestIsForced", mSuggestIsForced).put("detail", mDetail)
					.put("previews", mPreviews).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public int getVersionNumber() {
		return mVersionNumber;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getUrl_type() {
		return mUrlType;
	}

	public int getSuggest() {
		return mSuggest;
	}

	public boolean getSuggestIsForced() {
		return mSuggestIsForced;
	}

	public String getDetail() {
		return mDetail;
	}

	/** 预览图链接, 以#分隔 */
	public String getPreviews() {
		return mPreviews;
	}

	/** apk的下载路径, 固定一个文件: url变了时先删除旧文件再下载 */
	public String getDownloadFilePath(Context context) {
		// Gives <files dir>/ftpupdate/update.apk for every record, whatever its fields.
		return new File(context.getFilesDir(), "ftpupdate" + File.separator + "update.apk")
				.getAbsolutePath();
	}

	@Override
	public boolean equals(Object o) {
		// Compares the full serialized form, so records with different values in any of the seven
		// fields are unequal.
		return o instanceof VersionBean && toJson().equals(((VersionBean) o).toJson());
	}

	@Override
	public int hashCode() {
		return toJson().hashCode();
	}

	@Override
	public String toString() {
		return toJson();
	}
}
