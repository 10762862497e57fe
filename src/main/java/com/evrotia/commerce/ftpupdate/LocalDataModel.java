/*
 * Caches the version record, its last refresh time, a download-finished flag and a saved version
 * code in the private preferences file "ftp_update_config", and mirrors the record and refresh
 * time in memory. One instance per process comes from getInstance. getLocalVersionBean loads the
 * cache on the given executor and reports through Handler messages, while updateLocalDataModel
 * stores a new record. The refresh time stays in memory until setSpLastUpdateTime writes it, so
 * setLastUpdateTime alone does not survive a restart.
 */
package com.evrotia.commerce.ftpupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.evrotia.commerce.ftpupdate.entity.VersionBean;
import com.jb.ga0.commerce.util.LogUtils;

import org.json.JSONException;

import java.util.concurrent.ExecutorService;

/**
 * 本地缓存的版本信息(SharedPreferences)
 */
public class LocalDataModel {
	private static final String SP_NAME = "ftp_update_config";
	private static final String KEY_VERSION_BEAN = "version_bean";
	private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
	private static final String KEY_DOWNLOAD_SUCCESS = "download_success";
	private static final String KEY_LAST_PACKAGE_NUMBER = "last_package_number";
	/** 版本信息的有效时长, 也是闹钟重复检测的间隔: 8小时 */
	private static final long VALID_DURATION = 8 * 60 * 60 * 1000L;

	/**
	 * Once created, later getInstance calls ignore their executor and context until onDestory
	 * clears this.
	 */
	private static LocalDataModel sInstance;
	private final ExecutorService mExecutorService;
	private final SharedPreferences mSp;
	/**
	 * volatile because the executor thread writes these and callers on other threads read them.
	 */
	private volatile VersionBean mVersionBean;
	private volatile long mLastUpdateTime;

	private LocalDataModel(ExecutorService executorService, Context context) {
		mExecutorService = executorService;
		// The application context keeps the long-lived singleton from holding on to a
		// shorter-lived context.
		mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized LocalDataModel getInstance(ExecutorService executorService, Context context) {
		if (sInstance == null) {
			sInstance = new LocalDataModel(executorService, context);
		}
		return sInstance;
	}

	/**
	 * 在线程池中读取缓存, 然后按缓存的状态给handler发消息
	 */
	public void getLocalVersionBean(final Handler handler, Context context) {
		// Returns at once; the messages below arrive later, from the executor thread.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				String json = mSp.getString(KEY_VERSION_BEAN, null);
				// A missing entry reads as 0, so getElapsTime then returns the whole current epoch
				// time and getIsValid is false for any present time.
				mLastUpdateTime = mSp.getLong(KEY_LAST_UPDATE_TIME, 0);
				if (json != null) {
					// On a parse failure mVersionBean keeps its previous value, which is null on a
					// first load, so none of the version messages are sent.
					try {
						mVersionBean = VersionBean.parse(json);
					} catch (JSONException e) {
						LogUtils.w("FtpUpdateApi", "LocalDataModel 缓存解析失败", e);
					}
				}
				// Sends INITLOCALSUCCESS, then CHECK2UPDATEINSTALL if the download flag is set or
				// CONTINUTEDOWNFILE if not; SETALARM follows in every case, even with no cache.
				if (mVersionBean != null) {
					handler.sendEmptyMessage(FtpUpdateManager.INITLOCALSUCCESS);
					if (isFtpDownloadSuccess()) {
						handler.sendEmptyMessage(FtpUpdateManager.CHECK2UPDATEINSTALL);
					} else {
						handler.sendEmptyMessage(FtpUpdateManager.CONTINUTEDOWNFILE);
					}
				}
				handler.sendEmptyMessage(FtpUpdateManager.SETALARM);
			}
		});
	}

	public VersionBean getVersonBean() {
		return mVersionBean;
	}

	public boolean canInitLocalVersionInfo() {
		return mVersionBean != null;
	}

	/**
	 * Example: a refresh 7 hours ago (25,200,000 ms) is valid against 28,800,000 ms, and 9 hours
	 * is not; a negative difference also counts as valid.
	 */
	public boolean getIsValid(long now, long lastUpdateTime) {
		return now - lastUpdateTime < VALID_DURATION;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	/**
	 * commit writes synchronously and returns only after the write finishes.
	 */
	public void setSpLastUpdateTime() {
		mSp.edit().putLong(KEY_LAST_UPDATE_TIME, mLastUpdateTime).commit();
	}

	public long getValidDuration() {
		return VALID_DURATION;
	}

	/**
	 * Uses wall-clock time, so a change to the device clock shifts the result.
	 */
	public long getElapsTime() {
		return System.currentTimeMillis() - mLastUpdateTime;
	}

	public boolean isFtpDownloadSuccess() {
		return mSp.getBoolean(KEY_DOWNLOAD_SUCCESS, false);
	}

	public void changeSpDownloadState(boolean isDownLoadSuccess) {
		mSp.edit().putBoolean(KEY_DOWNLOAD_SUCCESS, isDownLoadSuccess).commit();
	}

	/**
	 * Reads 0 until saveAppVersionCode has stored a value.
	 */
	public int getLastPackgeNumber() {
		return mSp.getInt(KEY_LAST_PACKAGE_NUMBER, 0);
	}

	public void saveAppVersionCode(int versionCode) {
		mSp.edit().putInt(KEY_LAST_PACKAGE_NUMBER, versionCode).commit();
	}

	/** 保存新的版本信息; url变了, 原来的下载状态属于旧文件, 置为未下载 */
	public void updateLocalDataModel(Context context, VersionBean bean) {
		SharedPreferences.Editor editor = mSp.edit().putString(KEY_VERSION_BEAN, bean.toJson());
		// The flag is cleared only when an older record exists and its URL differs; on the first
		// save it is left as stored.
		if (mVersionBean != null && !mVersionBean.getUrl().equals(bean.getUrl())) {
			editor.putBoolean(KEY_DOWNLOAD_SUCCESS, false);
		}
		editor.commit();
		// Memory is updated after the commit, so readers see the new record only once it is on
		// disk.
		mVersionBean = bean;
	}

	public void onDestory() {
		// Locks LocalDataModel.class, the same lock that static synchronized getInstance holds, so
		// clearing and creating cannot interleave.
		synchronized (LocalDataModel.class) {
			sInstance = null;
		}
	}
}
