/*
 * Acts as the theme's launch activity. When MergeUtil reports an attached package, it runs a merge
 * task that reports back through mHandler and keeps the window hidden; otherwise it goes straight
 * to ViewPageActivity. Handler messages other than the known advert codes either apply the theme
 * or fall back to the pager, depending on whether any launcher from
 * GoLauncherUtils.getAllGoLauncher is installed. Applying shows a progress dialog, sends the apply
 * broadcast through ThemeUtils and finishes. The dialog methods share mConfirmDialog and the async
 * tasks share mProgressDialog; each builder dismisses the previous dialog first, and onDestroy
 * dismisses both before uploading the accumulated reveal time.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;
import com.golauncher.statistics.ThemeOperationStaticstc;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evrotia.business.ThemeApplication;
import com.evrotia.business.advert.util.CallbackUtil;
import com.evrotia.business.advert.util.FileUtilBusiness;
import com.evrotia.business.advert.util.ToolUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationActivity extends Activity {
	/**
	 * Ad unit ids passed to setAdUnitId for the banner and for the interstitial.
	 */
	public final static String ADMOB_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
	public final static String ADMOB_SCREEN_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public final static String ADMOB_APP_ID = "YOUR_APP_ID";
	
	/**
	 * Fixed view ids; ID_ADVIEW lets the cancel button's RelativeLayout rules align to the banner.
	 */
	private static final int ID_ADVIEW = 0x9999;
	private static final int ID_CANVEL_BTN = 0x5555;
	private InterstitialAd mInterstitialAd;
	private AdView mAdView;
	private RelativeLayout mAdLayout;
	private ImageView mCancelBtn;
	
	public final static String APP_DETAIL = "market://details?id=";
	public static String sMARKET_PACKAGE_NAME = "com.android.vending";
	public static String sGOLAUNCHER_MARKET_HTTP_URL = "https://play.google.com/store/apps/details?id=com.sytadex.go.launcherex";
	/**
	 * Used only as a Message.what code in both handlers, not as a delay in this class.
	 */
	private final static int TIMEOUT = 8000;
	private static final float WIDGET_SIZE_RATIO = 0.5225f;
	private boolean mApplyTheme = false;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog mConfirmDialog = null;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private WebView mWebView;
	private Button mApplyButton;
	private Button mMoreThemeButton;
	private TextView mNameTextView;
	private TextView mTypeTextView;
	private ImageView mAdImageView;
	private ImageView mAdDownloadView;
	private ViewGroup mRecommWidgetArea;
	private long mLastContentSwitchingTime;
	private boolean mHasGetBannerAdm = false;
	/**
	 * Starts true, so a banner that finishes loading is shown unless this is cleared first.
	 */
	private boolean mSwitchStateOver = true;
	
	/**
	 * Entrance code sent with every statistics upload here; onDestroy also stores "4" as the
	 * current entrance.
	 */
	protected String mEntrance = "4";
	
	/**
	 * Time of the last apply-button click, used to debounce clicks 3000 ms apart.
	 */
	private long mLastClickApplyTime = 0;
	private AttachInfo mAi = null;
	
	/**
	 * While true, initIntermediateview skips reading the current-theme file and leaves the apply
	 * button enabled.
	 */
	private boolean isUseOldApply = true; 
	/**
	 * Reveal time builds up over resume/pause pairs: resumed at 10000 and paused at 25500 adds
	 * 15500 ms, and a second 4000 ms visit gives 19500 ms, which onDestroy reports as 19 seconds.
	 */
	private long mThemeRevealTimeStart = 0;
	private long mThemeRevealTimeStop = 0;
	private long mThemeRevealTime = 0;
		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The attach info decides the start-up path; a null result is handled like a non-attached
		// build.
		mAi = MergeUtil.getAttachInfo(NotificationActivity.this);
		if (mAi != null && mAi.isAttachApk()) {
			MergeUtil.doMergeFileTask(mHandler, NotificationActivity.this);
			// Keeps the window invisible while the merge task runs; its messages later reach
			// mHandler, which picks the next step.
			setVisible(false);
		} else {
			goViewPageActivity();
		}
	}

	@SuppressWarnings("unused")
	private void applyTheme() {
		// With the "upgrade" extra set to true this method does nothing.
		boolean upgrade = getIntent().getBooleanExtra("upgrade", false);
		if(!upgrade) {
			// Both callbacks dismiss and clear mConfirmDialog if it is showing; the positive one
			// then starts the apply task.
			IOnDialogClickListener onDialogClickListener = new IOnDialogClickListener() {
				@Override
				public void onPositiveClick(int which) {
					if (mConfirmDialog != null
							&& mConfirmDialog.isShowing()) {
						mConfirmDialog.dismiss();
						mConfirmDialog = null;
					}
					startApplyTheme();
				}

				@Override
				public void onNegativeClick() {
					if (mConfirmDialog != null
							&& mConfirmDialog.isShowing()) {
						mConfirmDialog.dismiss();
						mConfirmDialog = null;
					}
				}
			};
			startApplyTheme();
		}
	}

	/**
	 * Reports an unsent activation, asks the home screen for a shortcut on first open, then
	 * replaces itself with ViewPageActivity.
	 */
	private void goViewPageActivity(){
		if (ThemeUtils.getIsStatisticsActivateUnsend(NotificationActivity.this)) {
			// No launcher package is known on this path, so the channel number is "-1";
			// startGoLauncher looks up a real uid instead.
			String uid = "-1";
			StatisticBean sendDataObject = new StatisticBean();
            //imei
            sendDataObject.setmImei(StatisticUtils.getImei(NotificationActivity.this));
            //country
            sendDataObject.setmCouontry(StatisticUtils.getCountry(NotificationActivity.this));
            //app包名
            sendDataObject.setmPackageName(StatisticUtils.getPackName(NotificationActivity.this));
            //新安装
            sendDataObject.setmInstall("0");
            //激活
            sendDataObject.setmActivate("1");
            //新安装被激活数
            sendDataObject.setmDriveInstall("-1");
            //安装日期
            sendDataObject.setmInstallTimestamp("-1");
            //付费成功日期
            sendDataObject.setmPaySuccessTimestamp("-1");
            //渠道号
			sendDataObject.setmChannelNumber(uid);
            
            // The upload runs on its own thread so the network call stays off the main thread; the
            // activity may already have finished when it completes.
            new Thread() {
                @Override
                public void run() {
                	StatisticUtils.sendData(NotificationActivity.this, "is_statistics_activate_unsend", sendDataObject);
                }
            }.start();
		}
		if(ThemeOperations.getIsFirstOpen(this)){
			// The shortcut request is a broadcast to launchers; "duplicate" false asks the
			// receiver not to add a second copy.
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 名称
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			// 不允许重复创建
			shortcutIntent.putExtra("duplicate", false);
			// 意图
			Intent intent2 = new Intent();
			// The shortcut opens this package's MAIN/DEFAULT entry, so tapping it comes back
			// through onCreate.
			intent2.setPackage(getPackageName());

			intent2.setAction("android.intent.action.MAIN");
			intent2.addCategory("android.intent.category.DEFAULT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
			// 图标
			shortcutIntent
					.putExtra(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource
									.fromContext(this, R.drawable.icon));
			// 发送广播
			sendBroadcast(shortcutIntent);
			// Cleared right after the broadcast so later starts skip the shortcut request.
			ThemeUtils.setIsFirstOpen(this, false);
		}
		Intent showintent = new Intent();
		showintent.setClass(NotificationActivity.this, ViewPageActivity.class);
		// The same "adintent_id" value is sent by the update dialog's Chinese-user branch.
		showintent.putExtra("adintent_id", Constants.ENTRY_ADACTIVITY_OPEN_APP);
		startActivity(showintent);
    	// Finishing removes this activity from the back stack, so back from the pager does not
    	// return here.
    	finish();
	}
	
	/**
	 * Message codes 0 to 4 are advert updates that mHandler ignores; they overlap in value with
	 * the dialog codes below.
	 */
	private static final int sADVERT_DATA_CHANGE = 0;
	private static final int sADVERT_TYPE_CHANGE = 1;
	private static final int sADVERT_IMAGE_CHANGE = 2;
	private static final int sADVERT_FULLSCREEN_CHANGE = 3;
	private static final int sADVERT_FULLSCREEN_INMOBI_CHANGE = 4;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// TIMEOUT (8000) is a message code; receiving it stops the web view's current load.
			if (msg.what == TIMEOUT) {
				mWebView.stopLoading();
				
			} else if(msg.what == sADVERT_DATA_CHANGE || msg.what == sADVERT_IMAGE_CHANGE || msg.what == sADVERT_TYPE_CHANGE ||
					msg.what == sADVERT_FULLSCREEN_CHANGE || msg.what == sADVERT_FULLSCREEN_INMOBI_CHANGE){
				// advert messages need no handling here
			} else if (!checkGoLauncherExist()) {
				goViewPageActivity();
	        } else {
				applyTheme();
			}
		}
	};
	
	private static final int SADVERT_DIALOGMESSAGE_DATA_CHANGE = 0;
	private static final int SADVERT_DIALOGMESSAGE_IMAGE_CHANGE = 1;

	private boolean mHasGetFullcreenAdm = false;
	private boolean mHasGetFullscreenAdInmobiFinish = false;
	private boolean mIsShowFullscreenAdInmobi = false;
	/**
	 * Follows the same rules as mHandler but ignores only codes 0 and 1, so a message with what=2
	 * here reaches the launcher check.
	 */
	private Handler mDialogMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == TIMEOUT) {
				mWebView.stopLoading();
			} else if(msg.what == SADVERT_DIALOGMESSAGE_DATA_CHANGE || msg.what == SADVERT_DIALOGMESSAGE_IMAGE_CHANGE){
				// dialog advert messages need no handling here
			} else if (!checkGoLauncherExist()) {
				goViewPageActivity();
	        } else {
				applyTheme();
			}
		}
	};
	

	
	private void initWebiew() {
	}

	/**
	 * The progress views exist only after initIntermediateview looks them up, hence the null guard
	 * in both show and dismiss.
	 */
	private void showProgress(){
		if (mProgressBar == null || mProgressText == null) {
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressText.setVisibility(View.VISIBLE);
	}
	
	private void dismissProgress(){
		if (mProgressBar == null || mProgressText == null) {
			return;
		}
		mProgressBar.setVisibility(View.GONE);
		mProgressText.setVisibility(View.GONE);
	}
	
	private final static float DENSITY_H = 1.5f;
	private final static float DENSITY_L = 2.0f;
	/**
	 * Densities 1.5 and 2.0 get MEDIUM zoom and every other density gets FAR; e.g. 3.0 falls
	 * through to FAR. The comparison is exact float equality.
	 */
	private void setWebViewDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		float density = getResources().getDisplayMetrics().density;
		if (density == DENSITY_H) {
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (density == DENSITY_L) {
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through web history first and closes the activity only when there is no
		// earlier page.
		if (this.mWebView != null && this.mWebView.canGoBack()) {
			this.mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Applies the theme, then shows the upgrade dialog only if the launching intent asked for it.
	 */
	public void goApplyTheme() {
		applyTheme();
		showUpgradeDialogByApplyTheme();
		mApplyTheme = false;
	}
	
	public void goMoreTheme() {
		Intent intent = new Intent();
		// NEW_TASK lets the themes screen start in its own task; the int extra 4 matches the
		// entrance code.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.sytadex.go.launcherex.MyThemes");
		intent.putExtra("entrance", 4);
		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mThemeRevealTimeStart = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mThemeRevealTimeStop = System.currentTimeMillis();
		// Adds the span of this visit; onResume must run first, or a stale start time is used.
		mThemeRevealTime += mThemeRevealTimeStop - mThemeRevealTimeStart;
	}
	
	private void showUpgradeDialogByApplyTheme() {
		// The upgrade dialog is opt-in through this intent extra, which defaults to false.
		boolean isShow = getIntent().getBooleanExtra("show_upgrade_dialog_by_apply_theme", false);
		if(isShow) {
			showUpgradeDialog();
		}
	}
	
	private void showUpgradeDialog() {
		String dialogtitle = null;
		String dialogmsg = null;
		String dialogok = null;
		String dialogcancel = null;
		
		String language = Locale.getDefault().getLanguage();
		// Only a "zh" language code gets the Chinese texts; any other locale gets English.
		if (language.equals("zh")) {
			dialogtitle = "信息";
			dialogmsg = "您使用的桌面版本较低,部分主题元素可能无法显示,请下载升级至最新版";
			dialogok = "马上升级";
			dialogcancel = "下次再说";
		} else {
			dialogtitle = "Info";
			dialogmsg = "This version of GO Launcher is too low to display all theme elements.Please update to the latest version.";
			dialogok = "Update now";
			dialogcancel = "Next time";
		}
		// Any earlier confirm dialog is dismissed and dropped so only one is ever held in
		// mConfirmDialog.
		if (mConfirmDialog != null) {
			if (mConfirmDialog.isShowing()) {
				mConfirmDialog.dismiss();
			}
			mConfirmDialog = null;
		}
		mConfirmDialog = new AlertDialog.Builder(this).setTitle(dialogtitle)
				.setMessage(dialogmsg)
				.setPositiveButton(dialogok, new DialogInterface.OnClickListener () {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Chinese users are sent to the pager's download page; others go to
							// the store app if it is installed and otherwise to the store's web
							// page.
							if (GoLauncherUtils.isCnUser(NotificationActivity.this)) {
								Intent showintent = new Intent();
								showintent.putExtra("gotodownload", ViewPageActivity.DOWNLOAD_NOTIFICATION);
								showintent.setClass(NotificationActivity.this, ViewPageActivity.class);
								startActivity(showintent);
							} else {
								if (isAppExist(NotificationActivity.this, "com.android.vending")) {
									String uriString = APP_DETAIL + "com.sytadex.go.launcherex";
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
									marketIntent.setPackage(sMARKET_PACKAGE_NAME);
									marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// A failed store launch is swallowed, so the dialog still
									// records its choice and finishes the activity.
									try {
										startActivity(marketIntent);
									} catch (android.content.ActivityNotFoundException e) {
									} catch (Exception e) {}
								} else {
									gotoBrowser(NotificationActivity.this, sGOLAUNCHER_MARKET_HTTP_URL);
								}
							}
							// Every exit from this dialog (update, cancel or back key) stores
							// false so the dialog is not offered again, then finishes.
							GoLauncherUtils.setShowUpgradeDialog(NotificationActivity.this, false);
							NotificationActivity.this.finish();
						}
						
					})
				.setNegativeButton(dialogcancel, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GoLauncherUtils.setShowUpgradeDialog(NotificationActivity.this, false);
							NotificationActivity.this.finish();
						}
					}
				)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								GoLauncherUtils.setShowUpgradeDialog(NotificationActivity.this, false);
								NotificationActivity.this.finish();
							}
	                        // Returning false leaves the key to default handling; since the dialog
	                        // is not cancelable, closing depends on the finish call above.
	                        return false;
						}
					}
				).setCancelable(false).show();
	}

	/**
	 * True when GoLauncherUtils reports at least one launcher; an empty list means none is
	 * installed.
	 */
	private boolean checkGoLauncherExist() {
		ArrayList<Result> results = GoLauncherUtils
				.getAllGoLauncher(NotificationActivity.this);
		if (results.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void displayChooseGoLauncherDialog(
			ArrayList<Result> launchers, final IOnDialogClickListener onClickListener) {
		try{
			// Waits two seconds on the calling thread before building the dialog.
			Thread.sleep(2000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		if (mConfirmDialog != null) {
			if (mConfirmDialog.isShowing()) {
				mConfirmDialog.dismiss();
			}
			mConfirmDialog = null;
		}
		// List entries are the launchers' labels in list order, so the index passed to
		// onPositiveClick selects the same entry in launchers.
		String[] items = new String[launchers.size()];
		for (int i = 0; i < launchers.size(); i++) {
			items[i] = launchers.get(i).labelName;
		}
		String title = "Select a launcher to apply";
		String language = Locale.getDefault().getLanguage();
		if (language.equals("zh")) {
			title = "请选择应用桌面";
		} 

		mConfirmDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The clicked position is handed on as the listener's argument.
								onClickListener.onPositiveClick(which);
							}

						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Back closes the whole activity, not just the list.
							NotificationActivity.this.finish();
						}
						return false;
					}
					
				}).show();
	}
	
	private void displayUpDateGoLauncherDialog() {
		String dialogtitle = null;
		String of_dialogmsg=null;
		String dialogok = null;
		String dialogcancel = null;
		String language = Locale.getDefault().getLanguage();
		if (language.equals("zh")) {
			dialogtitle = "信息";
			of_dialogmsg = "您的手机GO桌面EX版本过低，请先下载更新。";
			dialogok = "确定";
			dialogcancel = "取消";
		} else {
			dialogtitle = "Info";
			of_dialogmsg = "GO LauncherEX is not the newest. Please update it.";
			dialogok = "OK";
			dialogcancel = "Cancel";
		}
		if (mConfirmDialog != null) {
			if (mConfirmDialog.isShowing()) {
				mConfirmDialog.dismiss();
			}
			mConfirmDialog = null;
		}
		mConfirmDialog = new AlertDialog.Builder(this).setTitle(dialogtitle)
				.setMessage(of_dialogmsg)
				.setPositiveButton(dialogok, new DialogInterface.OnClickListener () {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Chinese users go to the pager with the same "adintent_id" used at
							// start-up; others follow the store, then browser, fallback.
							if (GoLauncherUtils.isCnUser(NotificationActivity.this)) {
								Intent showintent = new Intent();
								showintent.setClass(NotificationActivity.this, ViewPageActivity.class);
								showintent.putExtra("adintent_id", Constants.ENTRY_ADACTIVITY_OPEN_APP);
								startActivity(showintent);
							}else{
								if (isAppExist(NotificationActivity.this, "com.android.vending")) {
									String uriString = APP_DETAIL + "com.sytadex.go.launcherex";
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
									marketIntent.setPackage(sMARKET_PACKAGE_NAME);
									marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try {
										startActivity(marketIntent);
									} catch (android.content.ActivityNotFoundException e) {
									}catch(Exception e){
									}
								} else {
									gotoBrowser(NotificationActivity.this, sGOLAUNCHER_MARKET_HTTP_URL);
								}
							}
							// Both the store and the browser paths finish the activity, whether or
							// not the launch worked.
							NotificationActivity.this.finish();
						}
						
					})
				.setNegativeButton(dialogcancel, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NotificationActivity.this.finish();
						}
					}
				)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								NotificationActivity.this.finish();
							}
	                        return false;
						}
					}
				).show();
	}
	
	/**
	 * Starts the chosen launcher, sends activation statistics if still unsent, and then asks for
	 * the theme to be applied.
	 */
	private void startGoLauncher(final Result result) {
		
		String pkg = result.packageName;
		// A result with no package name falls back to the launcher package used elsewhere in this
		// class.
		if (pkg == null) {
			pkg = "com.sytadex.go.launcherex";
		}
		final String packageName = pkg;
		
		if (ThemeUtils.getIsStatisticsActivateUnsend(NotificationActivity.this)) {
			String uid = GetGOUidUtil.getUid(NotificationActivity.this, packageName);
			// A missing uid is reported as "-1", the same value goViewPageActivity sends.
			if (uid == null) {
				uid = "-1";
			}
			StatisticBean sendDataObject = new StatisticBean();
            //imei
            sendDataObject.setmImei(StatisticUtils.getImei(NotificationActivity.this));
            //country
            sendDataObject.setmCouontry(StatisticUtils.getCountry(NotificationActivity.this));
            //app包名
            sendDataObject.setmPackageName(StatisticUtils.getPackName(NotificationActivity.this));
            //新安装没有激活
            sendDataObject.setmInstall("1");
            //激活
            sendDataObject.setmActivate("1");
            //新安装被激活数
            sendDataObject.setmDriveInstall("-1");
            //安装日期
            sendDataObject.setmInstallTimestamp("-1");
            //付费成功日期
            sendDataObject.setmPaySuccessTimestamp("-1");
            //渠道号
			sendDataObject.setmChannelNumber(uid);
            
            
            new Thread() {
                @Override
                public void run() {
                	StatisticUtils.sendData(NotificationActivity.this, "is_statistics_activate_unsend", sendDataObject);
                }
            }.start();
		}
		
		new AsyncTask<Void, Void, Boolean>() {
			boolean mIsGoLauncherRunning = false;
			@Override
			protected void onPreExecute() {
				// Checked before starting, because a launcher that was not already running gets
				// extra time before the broadcast.
				mIsGoLauncherRunning = GoLauncherUtils.isGoLauncherRunning(NotificationActivity.this, packageName);
				String launcherName = "GO";
				// Any package containing "nextlauncher", e.g. "com.x.nextlauncher", is shown as
				// "Next"; all others as "GO".
				if (packageName.indexOf("nextlauncher") != -1) {
					launcherName = "Next";
				}
				String displayMsg = null;
				String language = Locale.getDefault().getLanguage();
				if (language.equals("zh")) {
					displayMsg = launcherName + "桌面启用中，请稍后";
				} else if (language.equals("ko")) {
					displayMsg = launcherName + "런처를 열고 있습니다. 잠시 기다려주십시오.";
				} else {
					displayMsg = "Starting " + launcherName + " Launcher，please wait";
				}
				mProgressDialog = ProgressDialog.show(NotificationActivity.this, null, displayMsg, true);
			}

			@Override
			protected Boolean doInBackground(Void... arg) {
				try{
					// A one-second pause, so the progress dialog is visible before the launcher
					// starts.
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				try {
					GoLauncherUtils.startGoLauncher(NotificationActivity.this, packageName, result.componentName);
				} catch (Throwable t) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (success != true) {
					String launcherName = "GO";
					if (packageName.indexOf("nextlauncher") != -1) {
						launcherName = "Next";
					}
					String toastStr;
					String language = Locale.getDefault().getLanguage();
					if (language.equals("zh")) {
						toastStr = launcherName + "桌面启用失败，请重新安装" + launcherName + "桌面";
					} else if (language.equals("ko")) {
						toastStr = launcherName + "런처EX를 열 수 없습니다. 다시 설치해보십시오. ";
					} else {
						toastStr = "Start " + launcherName + " Launcher failed, please reinstall " + launcherName + " Launcher";
					}
					Toast.makeText(NotificationActivity.this, toastStr, Toast.LENGTH_LONG).show();
				} else {
					if (!mIsGoLauncherRunning) {
						// If the launcher was not running before, this waits three seconds on the
						// main thread before sending the apply broadcast.
						SystemClock.sleep(3000);
					}
					sendApplyThemeBoardcast(packageName);
				}
				// The activity finishes on both outcomes.
				NotificationActivity.this.finish();
			}
		}.execute();
	}

	/**
	 * Shows a progress dialog, waits three seconds in the background, then sends the apply
	 * broadcast, shows a toast and finishes.
	 */
	private void startApplyTheme() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				String title = "Applying the theme，please wait";
				String language = Locale.getDefault().getLanguage();
				if (language.equals("zh")) {
					title = "主题应用中，请稍后";
				} 
				mProgressDialog = ProgressDialog.show(NotificationActivity.this, null, title, true);
			}

			@Override
			protected Boolean doInBackground(Void... arg) {
				try{
					Thread.sleep(3000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				// The background step only waits and always reports success, so onPostExecute
				// always sends the broadcast.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				// Disabling the button stops a second apply while the activity is closing.
				if(mApplyButton != null){
					mApplyButton.setEnabled(false);
				}
				
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ThemeUtils.sendApplyTheme(NotificationActivity.this);
				// The same Chinese text is shown whatever the device locale.
				String toastStr = "请返回桌面观看主题效果";
				Toast.makeText(NotificationActivity.this, toastStr, Toast.LENGTH_LONG).show();
				finish();
			}
		}.execute();
	}
	
	private void sendApplyThemeBoardcast(String packageName) {
		try {
			// If the broadcast throws, the stack trace is printed and finish is skipped.
			ThemeUtils.sendApplyTheme(this);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mApplyTheme) {
			mApplyTheme = false;
		}
		
	}

	@Override
	protected void onDestroy() {

		// Both dialogs are dismissed here so no window stays attached to a destroyed activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mConfirmDialog != null) {
			mConfirmDialog.dismiss();
			mConfirmDialog = null;
		}
		ThemeUtils.setCurrentEntrance(this, "4");
		//主题退出统计
		int revealTime = (int) (mThemeRevealTime/1000);
		ThemeOperationStaticstc.uploadThemeRevealExitStatistic(getApplicationContext(),
				ThemeApplication.THEME_MAP_ID, mEntrance, getPackageName(), "", revealTime + "");
		
		// The interstitial path needs mIsShowFullscreenAd set and the InMobi flag clear; the
		// InMobi page also needs its load to have finished.
		if(mIsShowFullscreenAd && !mIsShowFullscreenAdInmobi){
			showAD();
		}else if(mIsShowFullscreenAd && mIsShowFullscreenAdInmobi && mHasGetFullscreenAdInmobiFinish){
			showInmobiScreen();
		}
		
		
		// Cancels the timer, if one was created, so it cannot fire after destruction.
		if(mTime != null){
			mTime.cancel();
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Null arguments and any lookup failure both give false; only a successful getPackageInfo
	 * gives true.
	 */
	public static boolean isAppExist(Context context, String pkgName) {
		boolean bRet = false;
		if (context == null || pkgName == null) {
			return bRet;
		}
		try {
			PackageManager pkgManager = context.getPackageManager();
			pkgManager.getPackageInfo(pkgName, PackageManager.GET_SHARED_LIBRARY_FILES);
			bRet = true;
		} catch (PackageManager.NameNotFoundException e) {
			bRet = false;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Returns false for a null URL or when no activity can view it; otherwise starts the view
	 * intent in a new task and returns true.
	 */
	public static boolean gotoBrowser(Context context, String url) {
		boolean bRet = false;
		if (url == null) {
			return bRet;
		}
		Uri gotoUri = Uri.parse(url);
		if (gotoUri != null) {
			Intent goToBrowser = new Intent(Intent.ACTION_VIEW, gotoUri);
			goToBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(goToBrowser);
				bRet = true;
			} catch (android.content.ActivityNotFoundException e) {
				bRet = false;
			} catch (Exception e) {
				bRet = false;
			}
		}
		return bRet;
	}
	
	/**
	 * Action-type codes "1" to "4", kept as strings.
	 */
	class ViewHolder {

		public static final String ACT_TYPE_WEB = "1";
		public static final String ACT_TYPE_WEB_View = "2";
		public static final String ACT_TYPE_GOOGLEPLAY = "3";
		public static final String ACT_TYPE_INTENT = "4";

		@SuppressWarnings("unused")
		private ImageView mWidgetImageView;
	}
	
	private void initIntermediateview() {
		mProgressBar = (ProgressBar)findViewById(R.id.theme_webview_progress);
		mProgressText = (TextView)findViewById(R.id.theme_webview_progress_now);
		showProgress();
		
		mApplyButton = (Button)findViewById(R.id.applybutton);
		mApplyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				long currentClickTime = System.currentTimeMillis();
				// Clicks less than 3000 ms apart are ignored, and every click, accepted or not,
				// resets the clock. Clicks at 10000 and 11500 ms differ by 1500, so the second is
				// dropped and a third must come at 14500 or later.
				if (currentClickTime - mLastClickApplyTime >= 3000) {
					//应用主题统计
					ThemeOperationStaticstc.uploadThemeButtonApplyStatistic(getApplicationContext(),
							ThemeApplication.THEME_MAP_ID, mEntrance, getPackageName(), "");
					goApplyTheme();
				}
				mLastClickApplyTime = currentClickTime;
			}
		});
		
		mMoreThemeButton = (Button)findViewById(R.id.morethemebutton);
		mMoreThemeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//更多主题统计
				ThemeOperationStaticstc.uploadThemeButtonMoreStatistic(getApplicationContext(),
						ThemeApplication.THEME_MAP_ID, mEntrance, getPackageName(), "");
				goMoreTheme();
			}
		});
		
		mNameTextView = (TextView)findViewById(R.id.sms_text);
		mNameTextView.setClickable(false);
		mTypeTextView = (TextView)findViewById(R.id.action_text);
		mTypeTextView.setClickable(false);
		mAdImageView = (ImageView)findViewById(R.id.bestgame);
		mAdImageView.setImageResource(R.drawable.gostore);
		mAdImageView.setClickable(false);
		mAdDownloadView = (ImageView)findViewById(R.id.download_image);
		mAdDownloadView.setClickable(false);
		mAdViewGroup = (ViewGroup)findViewById(R.id.include_item_bestgame);
		mAdViewGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The group's tag must be a ViewTag with a non-null downloadUri, or this handler
				// throws.
				ViewTag tag = (ViewTag)v.getTag();
				String downloadUrl = tag.downloadUri;
				int mapid = tag.mapid;
				String packageName = tag.packageName;
				gotoDetial(downloadUrl);
				ThemeOperationStaticstc.uploadThemeAdvertClickStatistic(getApplicationContext(),
						"" + mapid, mEntrance, getPackageName(), "");
				
		    	// Stores the advert's map id, package, click time and install callback so later
		    	// steps can match an install to this click.
		    	ThemeUtils.setCurrentAdvertMapId(getApplicationContext(), "" + mapid);
		        
			    ThemeUtils.setCurrentAdvertDownloadPkg(getApplicationContext(), packageName);
	            ThemeUtils.setCurrentAdvertDownloadTime(getApplicationContext(), System.currentTimeMillis());
			    ThemeUtils.setCurrentAdvertDownloadInstallCallUrl(getApplicationContext(), tag.installCallUrl);
			    Log.d("ThemeDebug", "点击回调：" + tag.clickCallUrl);
			    // Reports the click to the advert's callback URL off the main thread.
			    CallbackUtil.sendCallbackOnThread(tag.clickCallUrl);
			}
		});
		
		// Without the store app the progress views and the advert card are hidden, since advert
		// links may need the store.
		if (!NotificationActivity.isAppExist(NotificationActivity.this, "com.android.vending")) {
			mProgressBar.setVisibility(View.GONE);
			mProgressText.setVisibility(View.GONE);
			mAdViewGroup.setVisibility(View.GONE);
		}
		
		if(!isUseOldApply) {
			String currentThemePkgName = getCurrentThemePkgName();
			Log.d("ThemeDebug", currentThemePkgName + "  " + getPackageName());
			// Disables applying when the current-theme file names this package; the file content
			// must not be null here.
			if(currentThemePkgName.equals(getPackageName())){
				mApplyButton.setEnabled(false);
			}
		}
	}
	
	private String getCurrentThemePkgName(){
		// Reads the current theme's package name from the file path given by Constants.
		String currentThemePkgName = FileUtilBusiness.ReadFile(Constants.PATH_THEME_CURRENT_SD);
		return currentThemePkgName;
	}
	
	private boolean gotoDetial(String downloadUrl){
		boolean bet = false;
		if(downloadUrl.startsWith("market")){
			bet = ToolUtil.gotoMarket(NotificationActivity.this, downloadUrl);
		}else{
			bet = ToolUtil.gotoBrowser(NotificationActivity.this, downloadUrl);
		}
		
		return bet;
	}
	
	/**
	 * Keeps navigation inside the web view and shows progress while a page loads.
	 */
	public class ThemeWebViewClient extends WebViewClient {
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mWebView.setVisibility(View.VISIBLE);
			showProgress();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same view and returns true so no outside browser opens.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			super.onUnhandledKeyEvent(view, event);
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()){
				view.goBack();
			}
		}

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
        		String description, String failingUrl) {
        	// On the first error with default caching, switches to cache-first and reloads the
        	// failing URL; a later error finds the mode changed and stops, so it retries only
        	// once.
        	if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
        		view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        		view.loadUrl(failingUrl);
        	}
        }
		
	}
	
	public class ThemeWebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, final int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Posts to mHandler so the progress text, e.g. "45%", is set on the main thread.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					mProgressText.setText(newProgress + "%");
				}
			});
		}
	}

	public interface IOnDialogClickListener {
		/**
		 * The dialogs here pass the clicked list position as this argument.
		 */
		public void onPositiveClick(int mapid);
		public void onNegativeClick();
	}
	
	/**
	 * Data stored as a view's tag so the advert click handler can read the link, package and
	 * callback URLs.
	 */
	public static class ViewTag {
		public int mapid;
		public String downloadUri;
		public String packageName;
		public String clickCallUrl;
		public String installCallUrl;
	}
	
	private ViewGroup mAdViewGroup;
	
	public static long btime;
	private Timer mTime;
	private TimerTask mTimerTask;

	/**
	 * Builds a banner in a RelativeLayout with a cancel image at the banner's top-right corner and
	 * adds it over the content at the bottom centre.
	 */
	private void initAdmobBanner(final Context context) {
		mAdLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams alp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		alp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		
		mAdView = new AdView(context);
		// Create an ad.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mAdView.setId(ID_ADVIEW);
		mAdView.setAdUnitId(ADMOB_BANNER_ID);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				mHasGetBannerAdm = false;
				Log.d("mAdView", "onAdFailedToLoad");
			}
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d("mAdView", "onAdLoaded");
				// Records that a banner loaded; it is shown only while mSwitchStateOver is true,
				// and the progress views are then hidden.
				mHasGetBannerAdm = true;
				
				if (mSwitchStateOver) {
					mAdLayout.setVisibility(View.VISIBLE);
				} else {
					mAdLayout.setVisibility(View.GONE);
				}
				dismissProgress();
			}
		});
		
		mAdLayout.addView(mAdView, rlp);

	    mCancelBtn = new ImageView(context);
		mCancelBtn.setId(ID_CANVEL_BTN);
	    mCancelBtn.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View v) {
				// Hiding the whole layout removes both the banner and the cancel image.
				mAdLayout.setVisibility(View.GONE);
			}
	    });
	    
	    
	    RelativeLayout.LayoutParams canrlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    canrlp.addRule(RelativeLayout.ALIGN_TOP, ID_ADVIEW);
	    canrlp.addRule(RelativeLayout.ALIGN_RIGHT, ID_ADVIEW);
	    mAdLayout.addView(mCancelBtn, canrlp);

	    // addContentView places the layout above the existing content instead of replacing it.
	    addContentView(mAdLayout, alp);
	}
	
	
	private boolean mIsShowFullscreenAd = false;
	/**
	 * Creates and starts loading the interstitial; the listener keeps mHasGetFullcreenAdm matching
	 * the latest load result.
	 */
	private void initAdmobScreen(final Context context){
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(ADMOB_SCREEN_ID);
		 // Create an ad request.

	    AdRequest adRequest = new AdRequest.Builder()
	    .build();
	    
	    mInterstitialAd.setAdListener(new AdListener() {
	    	
	    	@Override
	    	public void onAdLoaded() {
	    		mHasGetFullcreenAdm = true;
	    		Log.d("mInterstitialAd", "onAdLoaded");
	    	}
	    	
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    		mHasGetFullcreenAdm = false;
	    		
	    		Log.d("mInterstitialAd", "onAdFailedToLoad");
	    	}

	    });
	    
	    // Begin loading the interstitial.
	    mInterstitialAd.loadAd(adRequest);
	    
	}
	
	
	private void showAD(){
	    // Shows only when a load succeeded and the ad still reports itself as loaded; any
	    // exception is printed and nothing is shown.
	    if (mHasGetFullcreenAdm && mInterstitialAd != null) {
	    	try {
		    	if(mInterstitialAd.isLoaded()){
		    		mInterstitialAd.show();
		    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.theme_title) + " " + getResources().getString(R.string.ads_toust), Toast.LENGTH_LONG).show();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
	    } 
	}
	
	/**
	 * Opens FullScreenAdWebPage with web_url_type 1 and finishes; returns false if starting the
	 * activity throws.
	 */
	private boolean showInmobiScreen(){
		boolean bet = false;
		try {
			Intent intent = new Intent(this, FullScreenAdWebPage.class);
			intent.putExtra("web_url_type", 1);
			startActivity(intent);
			finish();
			bet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bet;
	}

}
