/*
 * Runs an in-app update flow that fetches version info, downloads a newer APK and offers it
 * through a dialog or a notification. Local cached data is checked first: if it is still valid,
 * the cached VersionBean goes straight to downloadFtpFile, otherwise a background task asks the
 * network and passes its VersionBean there. downloadFtpFile decides between skipping, resuming and
 * a fresh download, and FtpDownloader reports completion back through onPluginDownloadSucc. A
 * repeating alarm re-runs the check every validity period. UI work is posted to sHandler on the
 * main thread, while image loading and network requests run on mExecutorService.
 */
package com.evrotia.commerce.ftpupdate;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jb.ga0.commerce.util.CustomAlarm;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.io.ResourcesProvider;
import com.evrotia.commerce.ad.R;
import com.evrotia.commerce.ftpupdate.entity.VersionBean;
import com.evrotia.commerce.ftpupdate.entity.VersionSuggest;
import com.evrotia.commerce.ftpupdate.entity.VersionUrlType;
import com.evrotia.commerce.statistics.FtpSdkOperationStatistic;
import com.evrotia.commerce.utils.AlarmProxy;
import com.evrotia.commerce.utils.AppUtils;
import com.evrotia.commerce.utils.ImageUtils;
import com.evrotia.commerce.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the download listener that FtpDownloader calls back when an APK finishes, so the
 * download flag in LocalDataModel is set only from that callback.
 */
public class FtpUpdateManager implements FtpDownloader.IFtpDownloadListener {
	private final Context mContext;
	private ExecutorService mExecutorService;
	private LocalDataModel mLocalDataModel;
	private final FtpGetVersionInfoFromNetTask mFtpGetVersionInfoFromNetTask;
	private Timer mTimer;
	private CustomFtpDialog.Builder builder;
	static final public int sCHECKALARMID = 152;
	private CustomAlarm.OnAlarmListener mOnAlarmListener;
	/**
	 * Message codes handled on the main thread by sHandler; within this class only
	 * INITLOCALSUCCESS is sent, by checkInitAndValid.
	 */
	static public final int INITLOCALSUCCESS = 0x1;
	static public final int SETALARM = 0x2;
	static public final int CONTINUTEDOWNFILE = 0x3;
	static public final int CHECK2UPDATEINSTALL = 0x4;
	private static Handler sHandler;
	/**
	 * One-slot array so the nested runnables in showDialog can assign the dialog they build.
	 */
	private CustomFtpDialog[] mCustomFtpDialog;
	private static final int sDefaultNotificationId = 153;
	private static FtpUpdateManager mFtpUpdateManager;
	/**
	 * Set by display2user after any suggest value, including values that show nothing.
	 */
	public boolean mDisplayResult;
	/**
	 * Integer resource converted to text and passed to every statistic upload in this class.
	 */
	private String mEntrance;
	private InitSuccessListener mInitSuccessListener;

	public interface InitSuccessListener{
		void onInitSuccess();
	}

	public void setInitSuccessListener(InitSuccessListener mInitSuccessListener) {
		this.mInitSuccessListener = mInitSuccessListener;
	}

	public InitSuccessListener getInitSuccessListener() {
		return mInitSuccessListener;
	}

	/**
	 * Private so that the only way in is getInstance; the application context is kept so the
	 * singleton does not hold an Activity.
	 */
	private FtpUpdateManager(final Context context, int channel,
			InitSuccessListener initSuccessListener) {
		mContext = context.getApplicationContext();
		// Keeps 5 core threads and grows to at most 10, only once the 4-slot queue is full; idle
		// extra threads end after 3 seconds; with 10 busy threads and a full queue, the default
		// policy makes execute throw RejectedExecutionException.
		mExecutorService = new ThreadPoolExecutor(5, 10, 3000L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(4));
		mLocalDataModel = LocalDataModel.getInstance(mExecutorService, context);
		mFtpGetVersionInfoFromNetTask = new FtpGetVersionInfoFromNetTask(
				channel);
		mEntrance = String.valueOf(ResourcesProvider.getInstance(mContext).getInteger("cfg_commerce_statistic_id_105"));
		this.mInitSuccessListener = initSuccessListener;

		// Bound to the main looper, so every branch below and every runnable posted here runs on
		// the UI thread.
		sHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITLOCALSUCCESS:
					LogUtils.i("FtpUpdateApi", "FtpUpdateManager handleMessage,已经完成本地缓存读取,尝试加载监听任务");
					// The listener fires only when the download flag is set and the cached version
					// is above the installed one.
					if (isFtpDownloadSuccess()) {
						callBackOnSuccessListener();
					} else {
						LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler" + " 下载未完成,不加载监听任务");
					}
					break;
				case SETALARM:
					LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler" + " 设置闹钟");
					setAlarm();
					break;
				case CONTINUTEDOWNFILE:
					LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler" + " 上次没下载完,继续下载");
					downloadFtpFile(mLocalDataModel.getVersonBean());
					break;
				// Compares the installed version code with the one saved at download time.
				// Example: onPluginDownloadSucc saved 40 and the user installs 41, so 41 > 40
				// uploads the install event and saves 41; if 40 is still installed, nothing is
				// uploaded.
				case CHECK2UPDATEINSTALL:
					final int versionCode = AppUtils.getAppVersionCode(context,
							context.getPackageName());
					LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler" + " 获得当前app版本号: " + versionCode);
					LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler" + " 获得上一次打开时候的app版本号: "
							+ mLocalDataModel.getLastPackgeNumber());
					// A saved value of 0 counts as no earlier record: the current code is stored
					// and an install event is uploaded anyway.
					if (mLocalDataModel.getLastPackgeNumber() != 0) {
						// 当前最新版本号大于上次打开的版本号
						if (versionCode > mLocalDataModel
								.getLastPackgeNumber()) {
							// 安装成功后上传统计
							FtpSdkOperationStatistic.uploadFtpInstall(context,
									mEntrance);
							LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler"
									+ " 安装成功后上传统计");
							mLocalDataModel.saveAppVersionCode(versionCode);
						} else {
							LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler"
									+ " 小于或等于原来版本号,不上传");
						}
					} else {
						LogUtils.d("FtpUpdateApi", "FtpUpdateManager sHandler"
								+ " 版本号为0");
						mLocalDataModel.saveAppVersionCode(versionCode);
						FtpSdkOperationStatistic.uploadFtpInstall(context,
								mEntrance);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * A null listener is skipped, so init can succeed without anyone being notified.
	 */
	private void callBackOnSuccessListener(){
		if(mInitSuccessListener != null){
			LogUtils.i("FtpUpdateApi", "FtpUpdateManager handleMessage" + " 监听任务不为空,开始执行");
			mInitSuccessListener.onInitSuccess();
		}
	}

	/**
	 * Delays the first alarm by the rest of the validity period. Example: validDuration 8 h and
	 * getElapsTime 2 h give a 6 h delay; an elapsed time of 9 h gives 0, so the alarm fires at
	 * once and then repeats every validDuration.
	 */
	private void setAlarm() {
		long elapsTime = mLocalDataModel.getElapsTime();
		long triggerDelay = 0;
		if (elapsTime < mLocalDataModel.getValidDuration()) {
			triggerDelay = mLocalDataModel.getValidDuration() - elapsTime;
		}
		if (triggerDelay <= 0) {
			triggerDelay = 0;
		}
		LogUtils.d("FtpUpdateApi", "FtpUpdateManager setAlarm" + " triggerDelay : " + triggerDelay);
		mOnAlarmListener = new CustomAlarm.OnAlarmListener() {
			@Override
			public void onAlarm(int alarmId) {
				LogUtils.d("FtpUpdateApi", "FtpUpdateManager setAlarm" + " onAlarm 时间到了,闹钟吊起");
				check2GetVersionOrDownload();
			}
		};
		// Cancelling the same id first keeps a second setAlarm call from leaving two repeating
		// alarms.
		AlarmProxy.getAlarm(mContext).cancelAarm(sCHECKALARMID);
		AlarmProxy.getAlarm(mContext)
				.alarmRepeat(sCHECKALARMID, triggerDelay,
						mLocalDataModel.getValidDuration(), true,
						mOnAlarmListener);
	}

	/**
	 * Starts the asynchronous read of cached config; the model reports back through sHandler.
	 */
	public void getLocalVersionBean(Context context) {
		LogUtils.i("FtpUpdateApi", "FtpUpdateManager"
				+ "初始化完成,开始获取本地缓存配置");
		mLocalDataModel.getLocalVersionBean(sHandler, context);
	}

	// 检查网络情况, 以及本地缓存版本信息并且下载更新
	public void check2GetVersionOrDownload() {
		// The entry point the alarm calls; a valid cache avoids a network request and resumes with
		// the stored bean.
		LogUtils.i("FtpUpdateApi",
				"FtpUpdateManager" + " checkAndDownload 检查本地的版本信息");
		// Taken before the request, so the saved last-update time is when the check began, not
		// when the reply arrived.
		long lastUpdateTime = System.currentTimeMillis();
		if (checkInitAndValid(mLocalDataModel, lastUpdateTime)) {
			downloadFtpFile(mLocalDataModel.getVersonBean());
		} else {
			getVersionInfoFromNet(lastUpdateTime);
		}
	}

	// 从网络获取版本信息
	private void getVersionInfoFromNet(long lastUpdateTime) {
		// The config-request statistic is uploaded before the network check, so it is counted even
		// when there is no network.
		FtpSdkOperationStatistic.uploadRequesConfig(mContext, mEntrance);
		// 检测网络
		if (NetworkUtils.isNetworkOK(mContext)) {
			LogUtils.i("FtpUpdateApi", "FtpUpdateManager getVersionInfoFromNet"
					+ " 开始访问网络请求最新版本信息");
			// 更新时间可以记录请求配置访问网络的时间
			mFtpGetVersionInfoFromNetTask.setLastUpdateTime(lastUpdateTime);
			mExecutorService.execute(mFtpGetVersionInfoFromNetTask);
		} else {
			LogUtils.i("FtpUpdateApi", "FtpUpdateManager getVersionInfoFromNet"
					+ " 无网络,不请求最新版本信息");
		}
	}

	public LocalDataModel getLocalDataModel() {
		return mLocalDataModel;
	}

	// 检查初始化和数据是否有效
	private boolean checkInitAndValid(LocalDataModel localDataModel,
			long lastUpdateTime) {
		// Returns true only when cached data can be loaded and getIsValid accepts the current time
		// against the stored one; in that case INITLOCALSUCCESS is also posted.
		boolean needStartDownload = false;
		// 数据可使用
		if (localDataModel.canInitLocalVersionInfo()) {
			boolean isAvailable = localDataModel.getIsValid(lastUpdateTime,
					mLocalDataModel.getLastUpdateTime());
			if (isAvailable) {
				LogUtils.i("FtpUpdateApi",
						"FtpUpdateManager checkInitAndValid Ftp升级检测完成,数据有效 "
								+ mLocalDataModel.getVersonBean().toString());
				sHandler.sendEmptyMessage(INITLOCALSUCCESS);
				needStartDownload = true;
			} else {
				LogUtils.i("FtpUpdateApi",
						"FtpUpdateManager checkInitAndValid 本地缓存实例化缓存过期");
			}
		} else {
			LogUtils.i("FtpUpdateApi",
					"FtpUpdateManager checkInitAndValid 本地缓存实例化失败");
		}
		return needStartDownload;
	}

	/**
	 * Double-checked creation: channel and listener are used only on the first call, and later
	 * arguments are ignored.
	 */
	public static FtpUpdateManager getInstance(Context context, int channel,
			InitSuccessListener initSuccessListener) {
		if (mFtpUpdateManager == null) {
			synchronized (FtpUpdateManager.class) {
				if (mFtpUpdateManager == null) {
					mFtpUpdateManager = new FtpUpdateManager(context, channel,
							initSuccessListener);
				}
			}
		}
		return mFtpUpdateManager;
	}

	/**
	 * A null dialog means the built-in dialog; any other dialog is simply shown.
	 */
	public void showDialog(final Activity context, Dialog dialog) {
		// A fresh slot each call, so the dialog from an earlier call is not reused here.
		mCustomFtpDialog = new CustomFtpDialog[1];
		if (dialog == null) {
			LogUtils.i("FtpUpdateApi",
					"FtpUpdateManager showUpdateInfo 展示sdk的dialog");

			final boolean suggestIsForced = mLocalDataModel.getVersonBean()
					.getSuggestIsForced();
			String previews = mLocalDataModel.getVersonBean().getPreviews();

			// A version without previews shows the dialog with no pictures.
			final String[] splitPicUrl = TextUtils.isEmpty(previews) ? new String[0] : previews.split("#");
			final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			LogUtils.d("FtpUpdateApi", "FtpUpdateManager showUpdateInfo splitPicUrl长度为 "
					+ splitPicUrl.length);
			Runnable getImageBitmap = new Runnable() {
				@Override
				public void run() {
					// At most three images are loaded, so "a#b#c#d" loads a, b and c.
					int length = 3;

					if (splitPicUrl.length > 3) {
						length = 3;
					} else {
						length = splitPicUrl.length;
					}
					for (int i = 0; i < length; i++) {
						Bitmap bitmap = ImageUtils.loadImage(mContext,
								splitPicUrl[i], mContext.getCacheDir().getAbsolutePath()+File.separator+splitPicUrl[i].hashCode());
						LogUtils.d("FtpUpdateApi", "FtpUpdateManager showUpdateInfo splitPicUrl链接为 "
								+ splitPicUrl[i]+"---"+mContext.getCacheDir().getAbsolutePath()+File.separator+splitPicUrl[i].hashCode());
						bitmaps.add(bitmap);
					}
					LogUtils.d("FtpUpdateApi", "FtpUpdateManager showUpdateInfo bitmaps.size()为 "
							+ bitmaps.size());

					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// Cached data older than validDuration drops any held dialog so it is
							// rebuilt from the current bean.
							if (System.currentTimeMillis()
									- mLocalDataModel.getLastUpdateTime() > mLocalDataModel
										.getValidDuration()) {
								mCustomFtpDialog[0] = null;
							}
							if (mCustomFtpDialog[0] == null) {
								builder = new CustomFtpDialog.Builder(
										context);
								// When suggestIsForced is set, it is passed on so the dialog can
								// be cancelled by its image.
								builder.setMessage(
										mLocalDataModel.getVersonBean()
												.getDetail())
										.setmCanCancelByImg(
												suggestIsForced);
								builder.setUpdateButton(context
										.getString(R.string.ftp_update));
								builder.setBitmapList(bitmaps);
								mCustomFtpDialog[0] = builder
										.create(mLocalDataModel
												.getVersonBean());
							} else {
								mCustomFtpDialog[0].show();
							}
						}
					};
					sHandler.post(runnable);
				}
			};
			// Image loading needs the pool, so a shut-down or null executor leaves the dialog
			// unshown.
			if (mExecutorService != null && !mExecutorService.isShutdown()) {
				mExecutorService.execute(getImageBitmap);
			} else {
				LogUtils.i("FtpUpdateApi", "FtpUpdateManager showUpdateInfo mExecutorService isShutdown or null,无法进一步操作线程池");
			}
		} else {
			LogUtils.i("FtpUpdateApi",
					"FtpUpdateManager showUpdateInfo" + " 展示客户端的dialog");
			dialog.show();// 自定义弹框
		}
	}

	/**
	 * With previews, the first image is fetched on the pool and the notification is built on the
	 * main thread; without previews it is built at once with the small layout.
	 */
	public void showNotification() {
		final NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

		final Intent installIntent = getInstallIntentAndUploadStatistic(
				mContext, mLocalDataModel.getVersonBean()
						.getDownloadFilePath(mContext));
		Intent dismissIntent = getDismissIntentAndUploadStatistic(mContext);
		final Notification[] notification = new Notification[1];
		// Request code 0 with FLAG_UPDATE_CURRENT makes a later call update the same pending
		// intents instead of adding new ones.
		PendingIntent installPendingIntent = PendingIntent.getActivity(
				mContext, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(
				mContext, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Bitmap[] bitmap = new Bitmap[1];
		String previews = mLocalDataModel.getVersonBean().getPreviews();
		builder.setContentIntent(installPendingIntent)
				.setDeleteIntent(dismissPendingIntent)
				.setTicker(mLocalDataModel.getVersonBean().getDetail())
				.setAutoCancel(true).setSmallIcon(R.drawable.default_icon);
		if (!TextUtils.isEmpty(previews)) {
			final String[] splitPicUrl = previews.split("#");
			Runnable getBitmap = new Runnable() {
				@Override
				public void run() {
					// Only the first preview URL is used for the big picture.
					bitmap[0] = ImageUtils.downloadNetworkImageToSdcard(
							mContext, splitPicUrl[0],
							mContext.getCacheDir().getAbsolutePath());
					// 通知UI线程对bitmap赋值
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							// remoteview其实只支持部分属性的操作：
							// 使用remoteview只能设置RemoteViews内部定义的UI
							RemoteViews remoteViews = new RemoteViews(
									mContext.getPackageName(),
									R.layout.ftp_notification_layout);
							remoteViews
									.setTextViewText(
											R.id.tv_notification_content,
											mLocalDataModel.getVersonBean()
													.getDetail());
							remoteViews
									.setTextViewText(
											R.id.btn_notification_update,
											mContext.getString(R.string.ftp_update));
							// 在关键代码处加入setStyle代码来加入RemoteView或BitmapFactory
							builder.setStyle(new NotificationCompat.BigPictureStyle());
							notification[0] = builder.build();
							// 自定义notification内容，不用setcontent，setcontent会把整个自定义部分替换掉。
							notification[0].flags = Notification.FLAG_AUTO_CANCEL;
							// 改变通知入口视图，可以设置remoteview
							notification[0].contentView = remoteViews;
							// 改变通知的大图标层，bigcontentview属性值分别对应RemoteViews类型，可以通过bigcontentview设置大图片信息
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {// 定义一个大图，只有API level 16以上才支持。
								RemoteViews big_notification_remoteViews = new RemoteViews(
										mContext.getPackageName(),
										R.layout.ftp_big_notification_layout);
								big_notification_remoteViews.setImageViewBitmap(
										R.id.iv_pic, bitmap[0]);
								big_notification_remoteViews.setTextViewText(
										R.id.tv_notification_content,
										mLocalDataModel.getVersonBean()
												.getDetail());
								big_notification_remoteViews.setTextViewText(
										R.id.btn_notification_update, "Update");
								notification[0].bigContentView = big_notification_remoteViews;
								LogUtils.i("FtpUpdateApi",
										"FtpUpdateManager showUpdateInfo 版本大于等于API16,可以展示大图片通知栏");
							}
							// A fixed id, so a new notification replaces the previous update
							// notice.
							notificationManager.notify(sDefaultNotificationId,
									notification[0]);
						}
					};
					sHandler.post(runnable);
				}
			};
			mExecutorService.execute(getBitmap);
		} else {
			// remoteview其实只支持部分属性的操作：
			// 使用remoteview只能设置RemoteViews内部定义的UI
			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
					R.layout.ftp_notification_layout);
			remoteViews.setTextViewText(R.id.tv_notification_content,
					mLocalDataModel.getVersonBean().getDetail());
			remoteViews.setTextViewText(R.id.btn_notification_update, "Update");
			// setContent installs the small custom layout as the collapsed view.
			builder.setContent(remoteViews);
			notification[0] = builder.build();

			notification[0].flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(sDefaultNotificationId,
					builder.build());
			LogUtils.i("FtpUpdateApi",
					"FtpUpdateManager showUpdateInfo 版本小于API16,不能展示大图片通知栏");
		}
	}

	/**
	 * Returns an empty intent for the delete action, and the dismiss statistic is uploaded while
	 * building it.
	 */
	private Intent getDismissIntentAndUploadStatistic(Context mContext) {
		Intent dismissIntent = new Intent();
		FtpSdkOperationStatistic.uploadNotifyCannel(mContext, mEntrance);
		return dismissIntent;
	}

	/**
	 * Builds an ACTION_VIEW intent for the downloaded APK; the click statistic is uploaded while
	 * building it.
	 */
	private Intent getInstallIntentAndUploadStatistic(Context mContext, String filePath) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// Mode 644 gives the owner read-write access and everyone read access; a failed chmod is
		// only printed and the intent is still built.
		String[] argv = { "chmod", "644", filePath};
        ProcessBuilder chmod = new ProcessBuilder(argv);
        try {
			Process process = chmod.start();
			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e1) {
			e1.printStackTrace();
		}
		File file = new File(filePath);
		// 7.0及以上通过FileProvider提供文件Uri
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String fileproviderUri = null;
			if (TextUtils.isEmpty(fileproviderUri)) {
				PackageInfo packageInfo = null;
				try {
					packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PROVIDERS);
				} catch (PackageManager.NameNotFoundException e1) {
				}
				if (packageInfo != null && packageInfo.providers != null) {
					for (ProviderInfo providerInfo : packageInfo.providers) {
						// The authority of the first manifest provider whose class is the support
						// FileProvider is used.
						if (providerInfo.name.equals(FileProvider.class.getName())) {
							fileproviderUri = providerInfo.authority;
							break;
						}
					}
				}
			}
			LogUtils.d("FtpUpdateApi", "FtpUpdateApi getInstallIntent: "+fileproviderUri);
			Uri apkUri = FileProvider.getUriForFile(mContext, fileproviderUri, file);
			installIntent.setDataAndType(apkUri,
					"application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Lets the activity that receives the intent read the content Uri.
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// Below Android 7.0 the plain file Uri can be passed directly.
			installIntent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		FtpSdkOperationStatistic.uploadNotifyClick(mContext, mEntrance);
		return installIntent;
	}

	/**
	 * @des 这个函数的主要作用是展示更新，如果弹框或者notification，则展示之
	 */
	public void display2user(Activity context, Dialog dialog) {
		// Picks the channel from the cached suggest value: a dialog or a notification, each with
		// its own show statistic; other values show nothing.
		int suggest = mFtpUpdateManager.getLocalDataModel().getVersonBean()
				.getSuggest();
		VersionSuggest versionSuggest = VersionSuggest.getVersionSuggest(suggest);
		switch (versionSuggest) {
		case FTPDIALOG:
			mFtpUpdateManager.showDialog(context, dialog);
			FtpSdkOperationStatistic.uploadDialogShow(mContext, mEntrance);
			break;
		case FTPNOTIFICATION:
			mFtpUpdateManager.showNotification();
			FtpSdkOperationStatistic.uploadNotifyShow(mContext, mEntrance);
			break;

		default:
			break;
		}
		mDisplayResult = true;
	}

	/**
	 * Both must hold: the stored download flag and a cached version strictly above the installed
	 * one. Example: cached 42 with 42 installed gives false.
	 */
	public boolean isFtpDownloadSuccess() {
		return mLocalDataModel.isFtpDownloadSuccess()
				&& mLocalDataModel.getVersonBean().getVersionNumber() > AppUtils
						.getAppVersionCode(mContext, mContext.getPackageName());
	}

	/**
	 * Removing all handler messages and callbacks also drops pending dialog and notification
	 * runnables.
	 */
	public void onDestory() {
		if (mLocalDataModel != null) {
			mLocalDataModel.onDestory();
		}
		if (mCustomFtpDialog != null) {
			if (mCustomFtpDialog[0] != null) {
				if (mCustomFtpDialog[0].isShowing()) {
					mCustomFtpDialog[0].cancel();
				}
				mCustomFtpDialog[0] = null;
			}
		}
		if (sHandler != null) {
			sHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 文件下载成功时展示更新,返回是否已展示
	 */
	public boolean displayByDownLoadSuccess(Activity context, Dialog dialog) {
		// Shows the update only after a completed download and returns whether display2user was
		// called.
		boolean isDownSuccess = false;
		if (mFtpUpdateManager.isFtpDownloadSuccess()) {
			LogUtils.d("FtpUpdateApi", "文件下载成功,可以展示");
			mFtpUpdateManager.display2user(context, dialog);
			isDownSuccess = true;
		} else {
			LogUtils.d("FtpUpdateApi", "文件未下载成功,还不能展示");
		}
		return isDownSuccess;
	}

	/**
	 * Passes the new bean to the model so later checks compare against it.
	 */
	private void updateLocalDataModel(VersionBean versonBeanFromNet) {
		mLocalDataModel.updateLocalDataModel(mContext, versonBeanFromNet);
	}

	/**
	 * Fetches version info on a pool thread and receives the result through onFinish.
	 */
	private class FtpGetVersionInfoFromNetTask implements Runnable,
			FtpVersionInfoHandler.IFtpUpdateVersionInfoGetListener {
		/**
		 * Reset to 0 after a successful result; the failure path leaves it unchanged.
		 */
		private long lastUpdateTime = 0;
		private final int channel;

		public void setLastUpdateTime(long lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
		}

		public FtpGetVersionInfoFromNetTask(int channel) {
			this.channel = channel;
		}

		@Override
		public void run() {
			// The handler gets the shared task instance as its listener, so onFinish runs on this
			// same object.
			FtpVersionInfoHandler ftpUpdateHandler = new FtpVersionInfoHandler(
					mContext, mFtpGetVersionInfoFromNetTask, channel);
			// 发送网络请求
			ftpUpdateHandler.startTask();
		}

		@Override
		public void onFinish(VersionBean versonBeanFromNet) {
			// A null bean means the request failed; the saved time and cached data are then left
			// unchanged.
			if (versonBeanFromNet != null) {
				LogUtils.d("FtpUpdateApi", "访问成功,记录最后一次成功访问的时间");
				// The request start time is stored in memory and then in preferences, which
				// restarts the validity period.
				mLocalDataModel.setLastUpdateTime(lastUpdateTime);
				mLocalDataModel.setSpLastUpdateTime();
				lastUpdateTime = 0;
				downloadFtpFile(versonBeanFromNet);
			} else {
				LogUtils.d("FtpUpdateApi", "网络访问失败, " + "服务器上获取出现异常,获取不到版本信息,不更新本地信息");
			}
		}
	}

	/**
	 * Used both with a bean fresh from the network and with the cached one when the cache is valid
	 * or a download is resumed.
	 */
	private void downloadFtpFile(VersionBean versionBeanFromNetOrLocal) {
		if (versionBeanFromNetOrLocal != null) {
			LogUtils.i("FtpUpdateApi", "FtpUpdateManager downloadFtpFile 准备从网络下载文件");
			final int versionCode = AppUtils.getAppVersionCode(mContext,
					mContext.getPackageName());

			// A bean whose version equals the installed one also passes here; only lower versions
			// are ignored.
			if (versionBeanFromNetOrLocal.getVersionNumber() >= versionCode) {
				// Only the APK URL type is downloaded here; other types only log.
				if (versionBeanFromNetOrLocal.getUrl_type().equals(VersionUrlType.APK.getValue())) {
					VersionBean localVersonBean = mLocalDataModel
							.getVersonBean();
					if (localVersonBean != null) {
						// 检测逻辑比较url而不是文件路径
						LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 本地版本信息不为空,说明之前已经有访问过网络缓存本地");
						// When the beans differ, the model is updated first, and the URL then
						// decides between keeping and replacing the file.
						if (!versionBeanFromNetOrLocal
								.equals(localVersonBean)) {
							LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本信息跟本地版本不同");
							LogUtils.d("FtpUpdateApi", "判断是版本信息不同,还是url文件变了,哪个变了都要更新本地信息");
							updateLocalDataModel(versionBeanFromNetOrLocal);
							// Same URL: the file is kept, and a download runs only when the flag
							// shows it is not complete yet.
							if (versionBeanFromNetOrLocal.getUrl().equals(
									localVersonBean.getUrl())) {
								LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本信息跟本地版本的url相同");
								if (mLocalDataModel.isFtpDownloadSuccess()) {
									LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本已经下载了,该版本apk不需下载");
								} else {
									LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 原先服务器版本未下载成功,该版本apk开启下载,若满足条件可断点下载");
									startDownload(versionBeanFromNetOrLocal);
								}
							} else {
								// Different URL: the file named by the model's current bean is
								// deleted before a fresh download.
								LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本信息跟本地版本的url不同");
								LogUtils.d("FtpUpdateApi", "文件不同,需要删除原先下载好的文件");
								deleteOldVersionAPK();
								startDownload(versionBeanFromNetOrLocal);
							}
						} else {
							LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本信息跟本地版本相同");
							if (mLocalDataModel.isFtpDownloadSuccess()) {
								LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本已经下载了,该版本apk不需下载");
							} else {
								LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本未下载成功,该版本apk开启下载,若满足条件可断点下载");
								startDownload(versionBeanFromNetOrLocal);
							}
						}
					} else {
						// No cached bean yet, so this is the first run: the bean is saved and
						// downloaded.
						LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 本地版本信息为空,第一次进来");
						updateLocalDataModel(versionBeanFromNetOrLocal);
						startDownload(versionBeanFromNetOrLocal);
					}
				} else {
					LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本信息是GP路径,走GP流程");
				}
			} else {
				LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器版本信息小于本地版本信息,忽略该版本信息");
			}
		} else {
			LogUtils.d("FtpUpdateApi", "FtpUpdateManager downloadOrUseFtpFile 服务器上获取出现异常,获取不到版本信息");
		}
	}

	/**
	 * Works from the path of whatever bean the model holds when called; a missing file or failed
	 * delete is only logged.
	 */
	private void deleteOldVersionAPK() {
		if (mLocalDataModel.getVersonBean() != null) {
			File file = new File(mLocalDataModel.getVersonBean()
					.getDownloadFilePath(mContext));
			if (file.exists()) {
				if (file.delete()) {
					LogUtils.i("FtpUpdateApi",
							"FtpUpdateManager" + " downloadFtpFile "
									+ "检测到服务器上版本文件比现在已下载的版本新或者版本高,已删除低版本或旧apk文件");
				} else {
					LogUtils.i("FtpUpdateApi",
							"FtpUpdateManager" + " downloadFtpFile "
									+ "检测到服务器上版本文件比现在已下载的版本新或者版本高,低版本或旧apk文件删除失败");
				}
			} else {
				LogUtils.i("FtpUpdateApi",
						"FtpUpdateManager" + " downloadFtpFile " + "文件不存在");
			}
		}
	}

	/**
	 * The download statistic is uploaded before the download starts, and progress is then handled
	 * by the FtpDownloader singleton.
	 */
	private void startDownload(VersionBean versionBeanFromNetOrLocal) {
		LogUtils.i("FtpUpdateApi",
				"FtpUpdateManager" + " startDownload " + "开始下载任务,交由FtpDownloader处理更新,url: " + versionBeanFromNetOrLocal.getUrl());
		FtpSdkOperationStatistic.uploadDownloadApk(mContext, mEntrance);
		// Passes the singleton as listener so onPluginDownloadSucc reaches this manager.
		FtpDownloader ftpDownloader = FtpDownloader.getInstance(mContext,
				mFtpUpdateManager);
		ftpDownloader.download(versionBeanFromNetOrLocal);
	}

	@Override
	public void onPluginDownloadSucc(VersionBean versionBean) {
		LogUtils.i("FtpUpdateApi",
				"FtpDownloader" + " onPluginDownloadSucc: " + "更新本地下载情况");
		int versionCode = AppUtils.getAppVersionCode(mContext,
				mContext.getPackageName());
		// Saves the installed version code at download time, which the CHECK2UPDATEINSTALL branch
		// later compares to detect that the user installed the new version.
		mLocalDataModel.saveAppVersionCode(versionCode);
		changeFtpDownloadState(true);
	}

	/**
	 * Persists the flag that isFtpDownloadSuccess and downloadFtpFile read through the model.
	 */
	private void changeFtpDownloadState(boolean isDownLoadSuccess) {
		mLocalDataModel.changeSpDownloadState(isDownLoadSuccess);
	}

}
