/*
 * Drives a theme preview screen: it reads preview image names from the themecfg.xml asset, builds
 * one page per preview with matching indicator dots, and places up to two of them in a
 * ScrollLayout that a background thread auto-advances through myHandler until the user drags.
 * Startup shows a loading overlay whose text changes on three timed posts; requestExitLoading
 * closes it and moves mPageState from splash to main. Clicks go through the inner OnClickListener,
 * which ignores input while the ad progress bar is visible and routes theme activation,
 * wallpapers, exit and lucky-gift taps. Most of these actions show an AdCoreController ad first
 * and continue in its finish callback. Back presses and the exit countdown also end the activity
 * through ads, and onDestroy may schedule a later alarm check before killing the process.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.activity.MainActivity;

import com.sytadex.go.weatherex.common.ResIdUtil;
import com.sytadex.go.weatherex.common.XMLParser;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;
import com.golauncher.statistics.ThemeOperationStaticstc;
import com.evrotia.business.ThemeApplication;
import com.evrotia.business.advert.util.AppUtil;
import com.evrotia.business.advert.util.ToolUtil;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Listens to pager touches to stop auto-advance, and to page changes to move the indicator and
 * show an ad on page 1.
 */
public class ViewPageActivity extends Activity implements View.OnTouchListener, OnPagerChangedListener {

	/**
	 * Every inflated preview page, in preview order; only the first two are added to the pager.
	 */
	private List<View> mListViews;
	private ScrollLayout mViewPager;
	/**
	 * Set by a drag in onTouch or when changPreview reaches the last page; RefreshRunner loops
	 * only while it is false.
	 */
	private Boolean mTouchMove = false;
	/**
	 * Message code sent by RefreshRunner and matched in myHandler to advance the preview.
	 */
	private final int mChangeUi = 4;
	/**
	 * Next page index for changPreview, counting up from 0.
	 */
	private int mCount = 0;
	/**
	 * Number of pages inflated, equal to the preview count at that point; bounds setCurView,
	 * setCurPoint and changPreview.
	 */
	private int mViewCountVirtual;
	private Button mDownloadBt;
	private ImageView[] mImageViews;
	/**
	 * Index of the indicator dot that is currently disabled to mark the shown page.
	 */
	private int mCurSel;
	/**
	 * Holds the preview count while pages are built, then the number of pages in the pager, which
	 * is also the number of dots.
	 */
	private int mViewCount;
	private AttachInfo mAi = null;
	public static final int DOWNLOAD_BUTTON = 0;
	public static final int DOWNLOAD_IMAGE = 1;
	public static final int DOWNLOAD_NOTIFICATION = 2;
	/**
	 * How the download was started; DOWNLOAD_NOTIFICATION keeps onDestroy from scheduling the
	 * alarm check.
	 */
	private int mDownloadType = DOWNLOAD_BUTTON;
	/**
	 * Set when the download button starts a download; one of the conditions under which onDestroy
	 * considers the alarm check.
	 */
	private boolean mIsClickDownload = false;
	private PurchaseStateManager mPurchaseStateManager = null;
	private int mDisplayWidth;
	private LinearLayout mParentLayout;
	private int mEnterCount = 3;
	private static final String DEV_HASH = "YOUR_DEV_HASH";
	private static final String SAMPLE_URL = "www.mobilecore.com";
	/**
	 * Delay before the alarm check in milliseconds: 1800000 ms is 30 minutes.
	 */
	private static final int AUTO_CHECK_GOLAUNCHEREX_EXIST_DELAY = 1800000;
	/**
	 * When true, setActiveTheme starts a fresh instance of this activity with an entry extra
	 * instead of showing an ad first.
	 */
	public static boolean sIsExistAd = false;
	/**
	 * Drawable names read from the preview tag, minus any attribute named thumb.
	 */
	private ArrayList<String> mPreImgNameList;
	private ImageView mRightLuckyBt;
	private ImageView mRightLuckyGift;
	/**
	 * Its visibility gates clicks, back handling and ads; while it is visible the click handler
	 * ignores every tap.
	 */
	private ProgressBar mAdmobLoadingProgress;

	/**
	 * Id given to the image of the last preview page.
	 */
	private final static int LASTIMAGEID = 0x100001;
	private boolean mIsPrimeLauncher;
	OnClickListener mOnClickListener;
	boolean mBackKeyPressed;
	private int mFBNativeADHeightShrinkPercent = 10;
	private SdkAdSourceAdInfoBean mSdkAdBean;
	private RelativeLayout mGoRecommendPage;
	/**
	 * Set when the set-active flow commits to showing an ad; onAdForSetActiveThemePlayDone acts
	 * only while this is true and clears it, so its steps run once.
	 */
	boolean mContinueToAdDialogClicked;
	/**
	 * When true, onResume runs onAdForSetActiveThemePlayDone.
	 */
	boolean mContinueToAdActivity;
	boolean mHasGoWeather = true;
	Dialog mContinueToAdDialog;
	Dialog mContinueToRecommendDialog;

	/**
	 * Screen state: starts at splash, becomes main once requestExitLoading closes the loading
	 * overlay, and steers onBackPressed.
	 */
	int mPageState = PAGE_STATE_SPLASH;
	static final int PAGE_STATE_SPLASH = -1;
	static final int PAGE_STATE_WELCOME = 0;
	static final int PAGE_STATE_MAIN = 1;
	static final int PAGE_STATE_EXIT_TO_WELCOME = 2;
	static final int PAGE_STATE_EXIT_DIALOG = 3;
	/**
	 * Becomes true with the move to PAGE_STATE_MAIN; until then onPagerSelected ignores page
	 * changes.
	 */
	private boolean mIsWelcomePageEnd = false;

	LuckyAD mLuckyAD = new LuckyAD(this);

	/** 退出按钮 **/
	static final int EXIT_AD_TIMEOUT = 10000;

	public ViewPageActivity() {
		super();
	}

	private class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every click is dropped while the ad progress bar is showing.
			if (mAdmobLoadingProgress.getVisibility() != View.VISIBLE) {
				switch (v.getId()) {
				case R.id.viewpage_set_active: {
					// With the main package present, a notification that opens RateActivity is
					// posted before the theme is applied.
					if (mHasGoWeather) {
						Intent notificationIntent = new Intent(ViewPageActivity.this, RateActivity.class);
						String title = mActivity.getString(R.string.push_go_launcherex_title);
						String content = mActivity.getString(R.string.push_go_launcherex);
						AppUtil.sendNotification(ViewPageActivity.this, notificationIntent, title, content);
					}

					if (mIsPrimeLauncher) {
						if (!GoLauncherUtils.isGoWeatherExistByPackageName(ViewPageActivity.this,
								"com.sytadex.go.launcherex.gowidget.weatherwidget")) {
							AppUtil.downloadGOWeatherEX(ViewPageActivity.this);
						} else {
							AppUtil.applyTheme(ViewPageActivity.this);

							String string = getResources().getString(R.string.back_to_launcher_toast);
							Toast.makeText(ViewPageActivity.this, string, Toast.LENGTH_LONG).show();
						}
					} else {
						if (mHasGoWeather) {
							// hasVideoAdForSetActiveTheme returns false and
							// hasStaticAdForSetActiveTheme returns true, so this chain reaches
							// playAdForSetActiveTheme, whose finish callback shows the success
							// dialog and applies the theme.
							if (hasVideoAdForSetActiveTheme()) {
								Dialog dialog = new Dialog(ViewPageActivity.this, R.style.continue_to_ad_dialog);
								dialog.setCancelable(false);
								dialog.setContentView(R.layout.continue_to_video);
								TextView textView = (TextView) dialog.findViewById(R.id.continue_to_ad_text);
								Button button = (Button) dialog.findViewById(R.id.continue_to_ad_button);
								// The dialog button uses this same listener, which handles
								// continue_to_ad_button below.
								button.setOnClickListener(this);
								dialog.show();
								mContinueToAdDialog = dialog;
								mContinueToAdDialogClicked = false;
							} else if (hasStaticAdForSetActiveTheme()) {
								// Armed before the ad so that onAdForSetActiveThemePlayDone acts
								// when the ad callback arrives.
								mContinueToAdDialogClicked = true;
								playAdForSetActiveTheme();
							} else {
								mContinueToAdDialogClicked = true;
								showContinueToRecommendDialog();
								setActiveTheme();
							}
						} else {
							// Without the main package, setActiveTheme takes its download path.
							setActiveTheme();
						}

					}
					break;
				}
				case R.id.viewpage_free_wallpapers: {
					if (mIsPrimeLauncher) {
						startActivity(new Intent(ViewPageActivity.this, MainActivity.class));
					} else {
						gotoMoreTheme();
					}
					break;
				}

				case R.id.exit_no_thanks_btn: {
					// The countdown runnable is posted on the first tap only; later taps do not
					// restart it.
					if (mExitRunnablePosted == false) {
						v.post(mExitRunnable);
					}
					mExitRunnablePosted = true;
					if (mAdmobLoadingProgress.getVisibility() != View.VISIBLE) {
						// Shows an exit ad limited to EXIT_AD_TIMEOUT and finishes when it ends;
						// mExitRunnable finishes earlier if the progress bar is still visible when
						// its countdown reaches zero.
						new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {
							
							@Override
							public void showAdFinished() {
								finish();
							}
						}, new Integer[] { 8 }, EXIT_AD_TIMEOUT);
					}
					break;
				}
				// Tap in the continue-to-video dialog: arms the done flag and plays the ad.
				case R.id.continue_to_ad_button: {
					mContinueToAdDialogClicked = true;
					playAdForSetActiveTheme();
					break;
				}
				case R.id.ad_viewpage_lucky_bg:
				case R.id.ad_viewpage_lucky_gift:
					mLuckyAD.startBalloonAnimation();
					break;
				}
			}
		}
	}

	/**
	 * Set in onCreate and cleared in onDestroy; the posted runnables and ad callbacks use it.
	 */
	private Activity mActivity;
	/**
	 * True unless the last selected page was page 1; onPagerSelected shows its ad only on arrival
	 * at page 1 while this is true.
	 */
	private boolean mLastIndicator = true;
	/**
	 * Intent extra key telling which entry, download or apply, setActiveTheme started this
	 * activity for.
	 */
	private static final String ADINTENT_ID = "adintent_id";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		// The loading overlay appears first; requestExitLoading later removes it.
		PreviewLoadingManager imgLoadingMgr = PreviewLoadingManager.getInstance(this);
		imgLoadingMgr.showLoading();

		if (!mIsPrimeLauncher) {
			ADPreloader.preloadAD(this);
			// Re-posts itself every 100 ms until ThemeApplication.mFinish is true, then shows an
			// ad whose finish also asks to close the loading overlay.
			ThemeApplication.postRunOnUiThread(new Runnable() {
				public void run() {
					if (!ThemeApplication.mFinish) {
						ThemeApplication.postRunOnUiThread(this, 100);
					} else {
						new AdCoreController(ViewPageActivity.this.mActivity).showAd(
								new AdCoreController.IShowAdFinished() {
									
									@Override
									public void showAdFinished() {
										requestExitLoading();
									}
								}, null);
					}
				}
			});
		}


		// With 3000 ms the texts change at 3000 and 6000 ms and the step at 9000 ms sets the done
		// text and requests the exit; with 500 ms these become 500, 1000 and 1500 ms.
		int intervalMs = mIsPrimeLauncher ? 500 : 3000;

		ThemeApplication.postRunOnUiThread(new Runnable() {
			public void run() {
				mLoadingText = getResources().getString(R.string.ad_loading_decompressing_text);
				PreviewLoadingManager imgLoadingMgr = PreviewLoadingManager.getInstance(mActivity);
				imgLoadingMgr.setLoadingText(mLoadingText);
			}
		}, intervalMs * 1);

		ThemeApplication.postRunOnUiThread(new Runnable() {
			public void run() {
				mLoadingText = getResources().getString(R.string.ad_loading_optimizing_text);
				PreviewLoadingManager imgLoadingMgr = PreviewLoadingManager.getInstance(mActivity);
				imgLoadingMgr.setLoadingText(mLoadingText);
			}
		}, intervalMs * 2);

		ThemeApplication.postRunOnUiThread(new Runnable() {

			public void run() {

				mLoadingText = getResources().getString(R.string.ad_loading_done_text);
				PreviewLoadingManager imgLoadingMgr = PreviewLoadingManager.getInstance(mActivity);
				imgLoadingMgr.setLoadingText(mLoadingText);

				requestExitLoading();
			}
		}, intervalMs * 3);

		mAi = MergeUtil.getAttachInfo(this);

		// A launch with gotodownload equal to DOWNLOAD_NOTIFICATION starts the download and calls
		// finish; finish does not return, so the rest of onCreate still builds the screen.
		int downloadType = getIntent().getIntExtra("gotodownload", -1);
		if (downloadType == DOWNLOAD_NOTIFICATION) {
			mDownloadType = DOWNLOAD_NOTIFICATION;
			goDownload();
			ThemeUtils.activeApplyThemeFlag(this);
			finish();
		}

		mPurchaseStateManager = new PurchaseStateManager(this, getPackageName());

		// initViewPage must run before init, because init sizes the dot array from the mViewCount
		// it leaves.
		setContentView(R.layout.main);
		initViewPage();

		init();

		// mViewCount is at most 2 here, so auto-advance starts only when there are two pages.
		if (mViewCount > 1) {
			new Thread(new RefreshRunner()).start();
		}

		ThemeRequestControl.request(mActivity);
	}

	protected void onResume() {
		super.onResume();
		if (mContinueToAdActivity) {
			onAdForSetActiveThemePlayDone();
		}
	}

	/**
	 * Common end of the set-active ad flow, reached from the ad callback or onResume; the flag
	 * lets only the first caller dismiss the continue dialog, show the success dialog and apply
	 * the theme.
	 */
	void onAdForSetActiveThemePlayDone() {
		if (mContinueToAdDialogClicked) {
			mContinueToAdDialogClicked = false;
			if (mContinueToAdDialog != null && mContinueToAdDialog.isShowing()) {
				mContinueToAdDialog.dismiss();
				mContinueToAdDialog = null;
			}
			showContinueToRecommendDialog();
			setActiveTheme();
		}
	}

	/**
	 * Hides the progress bar, shows a non-cancelable success dialog using Roboto-Light from the
	 * assets, and 1500 ms later dismisses it and opens RecommendedForYouActivity with a bottom
	 * slide.
	 */
	void showContinueToRecommendDialog() {
		dismissProgress();
		Dialog dialog = new Dialog(ViewPageActivity.this, R.style.continue_to_ad_dialog);
		dialog.setContentView(R.layout.set_active_theme_success);
		dialog.setCancelable(false);
		TextView textView = (TextView) dialog.findViewById(R.id.set_activie_theme_success_text);

		textView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
		dialog.show();
		mContinueToRecommendDialog = dialog;
		dialog.getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				if (mContinueToRecommendDialog != null) {
					mContinueToRecommendDialog.dismiss();
					mContinueToRecommendDialog = null;
				}

				startActivity(new Intent(ViewPageActivity.this, RecommendedForYouActivity.class));
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);

			}
		}, 1500);
	}

	/**
	 * Reads preview names from themecfg.xml, decodes their drawables, inflates one page per
	 * preview with the image width scaled to its aspect ratio, and installs a ScrollLayout holding
	 * up to two pages in preview_container.
	 */
	private void initViewPage() {

		mListViews = new ArrayList<View>();

		LayoutInflater mLayoutInflater = getLayoutInflater();
		XmlPullParser xrp = null;
		InputStream istr = null;
		try {
			AssetManager mAssetManager = getAssets();
			istr = mAssetManager.open("themecfg.xml");

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xrp = factory.newPullParser();
			xrp.setInput(istr, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (xrp != null) {
			try {
				// Walks parser events to the first preview start tag and breaks there, so only one
				// preview element is read.
				while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xrp.getEventType() == XmlPullParser.START_TAG) {
						String tag = xrp.getName();
						if (tag.equals("preview")) {
							// The attribute count is capped at 5, and attributes named thumb in
							// any case are skipped: three attributes with the middle one named
							// thumb give a two-entry list.
							mViewCount = xrp.getAttributeCount();
							if (mViewCount > 5) {
								mViewCount = 5;
							}
							mPreImgNameList = new ArrayList<String>();
							for (int i = 0; i < mViewCount; i++) {
								String name = xrp.getAttributeName(i);
								String value = xrp.getAttributeValue(i);
								if (!name.equalsIgnoreCase("thumb")) {
									mPreImgNameList.add(value);
								}
							}
							break;
						}
					} else if (xrp.getEventType() == XmlPullParser.END_TAG) {
					} else if (xrp.getEventType() == XmlPullParser.TEXT) {
					}
					xrp.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (istr != null) {
			try {
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The page count becomes the number of names kept, not the attribute count.
		mViewCount = mPreImgNameList.size();

		// An empty list makes names2Ids return null, which falls back to the single
		// theme_big_preview page; a name with no matching drawable maps to id 0.
		ArrayList<Integer> idList = names2Ids(mPreImgNameList, getResources());

		if (idList == null) {
			idList = new ArrayList<Integer>();
			idList.add(R.drawable.theme_big_preview);
			mViewCount = 1;
		}

		// Bitmaps are keyed by resource id, so two names resolving to the same id share one entry.
		SparseArray<Bitmap> mPreViewBitmap = new SparseArray<Bitmap>();
		for (int i = 0; i < mViewCount; i++) {
			mPreViewBitmap.put(idList.get(i), FileUtil.decodeBitmap(getResources(), idList.get(i)));
		}

		mViewCountVirtual = mViewCount;

		View view = null;
		int index = 0;
		mParentLayout = (LinearLayout) findViewById(R.id.preview_container);

		int marginLeft = getResources().getDimensionPixelSize(R.dimen.ad_viewpager_margin_left);

		mDisplayWidth = getResources().getDisplayMetrics().widthPixels;

		int viewWidth = mDisplayWidth - marginLeft * 2;

		int viewHeight = getResources().getDimensionPixelSize(R.dimen.ad_viewpager_height);

		// Target height-to-width ratio of a page: a 720 px display with a 20 px margin and 340 px
		// height gives 340 / 680 = 0.5.
		float ratio = viewHeight * 1f / viewWidth;
		for (int i = 0; i < mViewCountVirtual; i++) {
			view = mLayoutInflater.inflate(R.layout.viewitem, null);
			ImageView img_show_pre = (ImageView) view.findViewById(R.id.preview);
			img_show_pre.setImageBitmap(mPreViewBitmap.get(idList.get(index)));
			Drawable drawable = img_show_pre.getDrawable();
			ViewGroup.LayoutParams lp = img_show_pre.getLayoutParams();

			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();

			// Height is floored at 1 to keep the width formulas below from dividing by zero.
			int imgHeight = intrinsicHeight <= 0 ? 1 : intrinsicHeight;
			float bitmapRatio = imgHeight * 1.0f / intrinsicWidth;

			// When the bitmap is at least as tall for its width as the page, say 400 by 800 (ratio
			// 2.0 against 0.5), width follows the layout height: with height 600 and paddings of
			// 10, (600 - 20) * 400 / 800 + 20 = 310.
			if (ratio - bitmapRatio < 0.0001F) {

				lp.width = (lp.height - 2 * img_show_pre.getPaddingTop()) * intrinsicWidth / imgHeight + 2 * img_show_pre.getPaddingLeft();
			} else if (mDisplayWidth <= 320) {
				lp.width = (lp.height - 6 * img_show_pre.getPaddingTop() - 6 * img_show_pre.getPaddingBottom())
						* intrinsicWidth / imgHeight - 4 * img_show_pre.getPaddingLeft();
			} else {
				lp.width = (lp.height - 2 * img_show_pre.getPaddingTop() - 2 * img_show_pre.getPaddingBottom())
						* intrinsicWidth / imgHeight - 2 * img_show_pre.getPaddingLeft();
			}

			img_show_pre.setLayoutParams(lp);

			if (mViewCount - 1 == i) {
				img_show_pre.setId(LASTIMAGEID);
			}

			// Tag is the page's preview index.
			img_show_pre.setTag(index % mViewCount);
			img_show_pre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((Integer) v.getTag() == mViewCount - 1) {
					}
				}
			});
			mListViews.add(view);
			index++;
			// index wraps to 0 after the last id; with mViewCountVirtual equal to the id count it
			// wraps only after the final page.
			if (index >= idList.size()) {
				index = 0;
			}
		}
		mViewPager = new ScrollLayout(this, 0);
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Drags stop auto-advance; page changes update the dots and may show an ad.
		mViewPager.setOnTouchListener(this);
		mViewPager.setOnPageChangedListener(this);
		mParentLayout.removeAllViewsInLayout();
		mParentLayout.addView(mViewPager);

		// Only the first two pages go into the pager, or the one page that a single preview gives;
		// the indicator dots built in init() number the same.
		mViewCount = Math.min(2, mListViews.size());
		for (int i = 0; i < mViewCount; i++) {
			mViewPager.addView(mListViews.get(i));
		}
		// Replaces the pager's scroller with FixedSpeedScroller on an accelerating curve.
		FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
		mViewPager.setScroller(scroller);
		initLuckyButtonAnimation();
	}

	/**
	 * On the non-prime path an ad is shown first and the more-themes screen opens when it
	 * finishes.
	 */
	void gotoMoreTheme() {
		if (mIsPrimeLauncher) {
			ThemeOperations.gotoMoreTheme(mActivity);
		} else {
			new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {
			
			
				@Override
				public void showAdFinished() {
					ThemeOperations.gotoMoreTheme(mActivity);
				}
			}, null);
		}
	}

	/**
	 * Maps each drawable name to its resource id in this package; returns null for an empty list
	 * so the caller can fall back.
	 */
	private ArrayList<Integer> names2Ids(ArrayList<String> ss, Resources res) {
		ArrayList<Integer> list = null;
		if (ss.size() > 0) {
			list = new ArrayList<Integer>();
			for (int i = 0; i < ss.size(); i++) {
				int id = res.getIdentifier(ss.get(i), "drawable", getPackageName());
				list.add(id);
			}
		}
		return list;
	}

	/**
	 * Builds one indicator dot per pager page, marks the first as current, and wires the download,
	 * set-active, lucky and wallpaper buttons.
	 */
	private void init() {
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.llayout);
		mImageViews = new ImageView[mViewCount];


		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = getImageViewPoint();
			mImageViews[i].setEnabled(true);
			mImageViews[i].setTag(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setTag(i);
			mLayout.addView(mImageViews[i]);
		}
		mCurSel = 0;
		// A disabled dot marks the current page; setCurPoint moves this mark.
		mImageViews[mCurSel].setEnabled(false);
		mDownloadBt = (Button) findViewById(R.id.download);
		// With an attached apk, the download button label comes from ThemeOperations.
		if (mAi != null && mAi.isAttachApk()) {
			String btnText = ThemeOperations.getDownloadButtonText(mActivity);
			mDownloadBt.setText(btnText);
		}
		mDownloadBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while GoDownloadService runs shows a toast instead of starting another
				// download; the zh locale gets its own text, every other locale the English one.
				if (!ThemeUtils.isServiceRunning(ViewPageActivity.this, GoDownloadService.class.getName())) {
					mDownloadType = DOWNLOAD_BUTTON;
					mIsClickDownload = true;
					goDownload();
					ThemeUtils.activeApplyThemeFlag(ViewPageActivity.this);
					// Click time is stored in seconds.
					ThemeUtils.setStatisticsClickDownloadTime(ViewPageActivity.this, new Date().getTime() / 1000);
				} else {
					String lag = Locale.getDefault().getLanguage();
					if (lag.equals("zh")) {
						lag = "\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u67e5\u770b\u901a\u77e5\u680f";
					} else {
						lag = "Being downloaded, please view the notification bar";
					}
					Toast.makeText(ViewPageActivity.this, lag, Toast.LENGTH_LONG).show();
				}
			}
		});

		OnClickListener l = new OnClickListener();
		mOnClickListener = l;
		Button applyThemeTextView = (Button) findViewById(R.id.viewpage_set_active);
		mRightLuckyBt = (ImageView) findViewById(R.id.ad_viewpage_lucky_bg);
		mRightLuckyGift = (ImageView) findViewById(R.id.ad_viewpage_lucky_gift);
		mAdmobLoadingProgress = (ProgressBar) findViewById(R.id.ad_loading_progress);
		mGoRecommendPage = (RelativeLayout) findViewById(R.id.go_recommend_page);
		// Lucky buttons are shown only when there is a network connection
		if(!mIsPrimeLauncher && ToolUtil.contectionTest(mActivity)) {
			mRightLuckyBt.setVisibility(View.VISIBLE);
			mRightLuckyGift.setVisibility(View.VISIBLE);
		}

		// Without the main package, mHasGoWeather becomes false, which turns off the notification
		// and ad branches in the click handler and the back-button flow, and the set-active button
		// takes the download label.
		if (!ThemeOperations.existMainPackage(mActivity)) {
			mHasGoWeather = false;
			mGoRecommendPage.setVisibility(View.GONE);
			String btnText = ThemeOperations.getDownloadButtonText(mActivity);
			applyThemeTextView.setText(btnText);
		}

		applyThemeTextView.setOnClickListener(l);
		mRightLuckyBt.setOnClickListener(l);
		mRightLuckyGift.setOnClickListener(l);

		findViewById(R.id.viewpage_free_wallpapers).setOnClickListener(l);
	}

	/**
	 * Opens play_url from the app_config xml in the com.android.vending app; if no activity
	 * handles it, opens http_url with any viewer, and logs a second failure.
	 */
	private void downloadGOWeatherEX() {
		Intent downloadGOWeather = new Intent(Intent.ACTION_VIEW, Uri.parse(XMLParser.parseAppConfig(this,
				ResIdUtil.getXmlId(this, "app_config"),
				"goweatherex-app", "play_url")));
		downloadGOWeather.setPackage("com.android.vending");
		downloadGOWeather.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(downloadGOWeather);
		} catch (ActivityNotFoundException e) {
			Uri uri = Uri.parse(XMLParser.parseAppConfig(this,
					ResIdUtil.getXmlId(this, "app_config"),
					"goweatherex-app", "http_url"));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts this activity again in a new task with an entry extra when sIsExistAd is set; if the
	 * package checked by name is missing, the entry is download and without sIsExistAd an ad runs
	 * before downloadGOWeatherEX, otherwise the entry is apply and the theme is applied either
	 * way.
	 */
	private void setActiveTheme() {

		Intent intent = new Intent(this, ViewPageActivity.class);
		if (!GoLauncherUtils.isGoWeatherExistByPackageName(this, "com.sytadex.go.launcherex.gowidget.weatherwidget")) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ADINTENT_ID, Constants.ENTRY_ADACTIVITY_DOWNLOAD_LAUNCHER);

			if (sIsExistAd) {
				startActivity(intent);
			} else {
				new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {


					@Override
					public void showAdFinished() {
						downloadGOWeatherEX();
					}
				}, null);
			}
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ADINTENT_ID, Constants.ENTRY_ADACTIVITY_APPLYTHEME);

			if (sIsExistAd) {
				startActivity(intent);
			}

			AppUtil.applyTheme(ViewPageActivity.this);
		}
	}

	/**
	 * Background loop that sends mChangeUi to myHandler every 1500 ms until mTouchMove is set or
	 * the thread is interrupted; the page change itself runs on the main thread.
	 */
	class RefreshRunner implements Runnable {

		public void run() {
			while (!mTouchMove && !Thread.currentThread().isInterrupted()) {
				try {
					Message message = new Message();
					message.what = mChangeUi;
					myHandler.sendMessage(message);
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the loop condition sees it and ends.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Positions outside 0 to mViewCountVirtual - 1 are ignored.
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= mViewCountVirtual) {
			return;
		}
		mViewPager.snapToScreen(position);
	}

	/**
	 * Ignores out-of-range or already current indices; otherwise re-enables the old dot and
	 * disables the new one, taken modulo mViewCount.
	 */
	private void setCurPoint(int index) {

		if (index < 0 || index > mViewCountVirtual - 1 || mCurSel == index) {
			return;
		}
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index % mViewCount].setEnabled(false);
		mCurSel = index % mViewCount;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();

		// The alarm check is considered after a download click, after a non-first showing, or when
		// GoLockerUtils reports its package; it is scheduled only if getAllGoLauncher returns an
		// empty list, the SD card is available and the download did not come from the notification
		// entry.
		if (mIsClickDownload || !mPurchaseStateManager.isFirstShowViewPage() || GoLockerUtils.isExistGoLocker(this)) {
			if (GoLauncherUtils.getAllGoLauncher(getApplicationContext()).size() == 0) {
				if (FileUtil.isSDCardAvaiable() && mDownloadType != DOWNLOAD_NOTIFICATION) {
					startCheckGoLauncherExist();
				}
			}

			mPurchaseStateManager.saveFirstShowViewPage(false);
		}
		// The first-show flag is cleared on every destroy.
		mPurchaseStateManager.saveFirstShowViewPage(false);

		ADPreloader.clearAD();

		AdSdkApi.destory(mActivity);

		mAdmobLoadingProgress = null;

		mActivity = null;
		PreviewLoadingManager.destory();
		// Ends the whole process after the cleanup above, so static fields such as sIsExistAd
		// start fresh in the next process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case mChangeUi: {
					ViewPageActivity.this.changPreview();
					break;
				}
			}
		}

	};

	/**
	 * Moves the pager and its indicator to the next page, from the first one on. Counts outside
	 * 0..mViewCountVirtual are ignored. Reaching mViewCountVirtual stops the runner by setting
	 * mTouchMove.
	 */
	public void changPreview() {
		// Trace with two pages: mCount 0 shows page 0 with dot 0 already current, mCount 1 shows
		// page 1 and moves the dot, then mCount equals 2 and the runner stops.
		if (mCount < 0 || mCount > mViewCountVirtual) {
			return;
		}
		setCurView(mCount);
		setCurPoint(mCount % mViewCount);
		mCount++;
		if (mCount == mViewCountVirtual || mCount == 0) {
			mTouchMove = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Only a move, not a tap, stops auto-advance; returning false leaves the event to the
		// pager.
		if (MotionEvent.ACTION_MOVE == action) {
			mTouchMove = true;
		}
		return false;
	}

	/**
	 * Sets a one-shot wake-up alarm 30 minutes ahead that broadcasts the check action with this
	 * package name; request code 0 with the same intent yields a matching PendingIntent, so a new
	 * alarm replaces a pending one.
	 */
	private void startCheckGoLauncherExist() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		final long afterThirtyMinutes = System.currentTimeMillis() + AUTO_CHECK_GOLAUNCHEREX_EXIST_DELAY;
		Intent intent = new Intent("com.sytadex.go.launhcerex.action.check_golauncherex_exist");
		intent.putExtra("packageName", getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, afterThirtyMinutes, pi);
	}

	/**
	 * Records a download statistic plus the target package and time, then installs the merged apk
	 * when attach info has one and the file exists, else opens the store; the attached-apk path
	 * also finishes the activity.
	 */
	private void goDownload() {

		ThemeOperationStaticstc.uploadThemeButtonDownloadStatistic(this, ThemeApplication.THEME_MAP_ID,
				"com.sytadex.go.launcherex.gowidget.weatherwidget", "");

		ThemeUtils.setCurrentGoAppDownloadPkg(this, "com.sytadex.go.launcherex.gowidget.weatherwidget");
		ThemeUtils.setCurrentGoAppDownloadTime(this, System.currentTimeMillis());
		if (mAi != null && mAi.isAttachApk()) {
			String fileName = MergeUtil.getMergeFileName();
			File apkFile = new File(fileName);
			if (apkFile != null && apkFile.exists()) {
				installApplication(getApplicationContext(), fileName);
			} else {
				downloadGOWeatherEX();
			}

			finish();
		} else {
			downloadGOWeatherEX();
		}
	}

	/**
	 * Starts the package installer for a file uri; NEW_TASK is added when the context is not an
	 * Activity, as with the application context passed from goDownload.
	 */
	private void installApplication(Context context, String filename) {
		try {
			Uri uri = Uri.fromFile(new File(filename));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indicator dot: clickable, 5 dp padding on each side, centered vertically.
	 */
	private ImageView getImageViewPoint() {
		final ImageView image = new ImageView(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		image.setClickable(true);
		int paddingdistance = FileUtil.dip2px(5, this);
		image.setPadding(paddingdistance, paddingdistance, paddingdistance, paddingdistance);
		image.setImageResource(R.drawable.guide_round);
		image.setLayoutParams(params);
		return image;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rocks the lucky gift with a rotation that repeats every 2000 ms without end.
	 */
	void initLuckyButtonAnimation() {
		View luckyButton = findViewById(R.id.ad_viewpage_lucky_gift);

		// The rotation spans 0 to 1 degree, so the interpolator's output is the angle in degrees.
		RotateAnimation animation = new RotateAnimation(0, 1, RotateAnimation.RELATIVE_TO_SELF, 0.47727272f,
				RotateAnimation.RELATIVE_TO_SELF, 0.96045196f);

		animation.setDuration(2000);

		animation.setRepeatCount(Animation.INFINITE);

		Interpolator interpolator = new Interpolator() {

			final float mMax = 3.0f;
			final float mMin = -5.5f;

			@Override
			public float getInterpolation(float input) {
				// One sine period per cycle: input 0.25 gives 3 degrees and 0.75 gives -5.5.
				float result = (float) Math.sin(input * Math.PI * 2);

				// Swing up to mMax on the positive half and down to mMin on the negative half
				if (result > 0f)
					return result * mMax;
				else
					return result * -mMin;
			}
		};

		animation.setInterpolator(interpolator);

		luckyButton.startAnimation(animation);
	}

	private String mLoadingText = "Initializing...";
	/**
	 * Exit countdown: starting at 10, shows Waiting... with the remaining seconds and reposts each
	 * second until it has shown 0, eleven updates in all, then finishes if the progress bar is
	 * still visible.
	 */
	Runnable mExitRunnable = new Runnable() {
		int mRestSeconds = EXIT_AD_TIMEOUT / 1000;

		@Override
		public void run() {
			Button btn = (Button) findViewById(R.id.exit_no_thanks_btn);
			if (btn != null) {
				btn.setText("Waiting... (" + mRestSeconds + ")");
				if (mRestSeconds > 0) {
					btn.postDelayed(this, 1000);
				} else {
					if (mAdmobLoadingProgress.getVisibility() == View.VISIBLE) {
						finish();
					}
				}
			}
			// Decremented after display, so the first text shows the full 10.
			mRestSeconds--;
		}
	};

	/**
	 * Ignored until the loading overlay has closed; arriving at page 1 from another page with the
	 * progress bar gone shows an ad, and reselecting page 1 does not repeat it because
	 * mLastIndicator stays false until another page is chosen.
	 */
	@Override
	public void onPagerSelected(int index) {
		if (!mIsWelcomePageEnd) return;
		setCurPoint(index);

		if (index == 1 && mLastIndicator && mAdmobLoadingProgress.getVisibility() == View.GONE) {
			dismissProgress();
			if (mAdmobLoadingProgress.getVisibility() == View.GONE) {
				new AdCoreController(this).showAd(new AdCoreController.IShowAdFinished() {
					
					@Override
					public void showAdFinished() {
					}
				}, null);
			}
		}
		if (index != 1) {
			mLastIndicator = true;
		} else {
			mLastIndicator = false;
		}
	}

	@Override
	public void onPagerScrolled(int pos, int radius) {
		;
	}

	@Override
	public void onBackPressed() {
		// On the non-prime path with the main package, the first press sets mBackKeyPressed so
		// later presses are ignored, except that splash and main reset it; otherwise the activity
		// just finishes.
		if (!mIsPrimeLauncher && mHasGoWeather) {
			if (!mBackKeyPressed) {
				mBackKeyPressed = true;
				dismissProgress();
				switch (mPageState) {
				case PAGE_STATE_WELCOME:
					finish();
					break;
				case PAGE_STATE_SPLASH:
					mBackKeyPressed = false;
					break;
				case PAGE_STATE_EXIT_TO_WELCOME:
					finish();
					break;
				case PAGE_STATE_MAIN:
					mBackKeyPressed = false;
					// dismissProgress above has already hidden the bar, so this normally shows an
					// exit ad and finishes when it ends; if showing it throws, the activity
					// finishes at once.
					if (mAdmobLoadingProgress.getVisibility() == View.GONE) {
						try {
							new AdCoreController(this).showAd(new AdCoreController.IShowAdFinished() {
								
								@Override
								public void showAdFinished() {
									finish();
								}
							}, null);
						} catch (Exception e) {
							finish();
						}

					} else {
						mPageState = PAGE_STATE_EXIT_TO_WELCOME;
					}
					break;
				}
			}
		} else {
			mActivity.finish();
		}
	}

	/**
	 * Fixed answer that keeps the set-active click handler off the video dialog branch.
	 */
	boolean hasVideoAdForSetActiveTheme() {
		return false;
	}

	/**
	 * Fixed answer that sends the set-active click handler to playAdForSetActiveTheme.
	 */
	boolean hasStaticAdForSetActiveTheme() {
		return true;
	}

	/**
	 * Shows an ad and runs onAdForSetActiveThemePlayDone when it finishes.
	 */
	void playAdForSetActiveTheme() {
		new AdCoreController(mActivity).showAd(new AdCoreController.IShowAdFinished() {
			
			@Override
			public void showAdFinished() {
				onAdForSetActiveThemePlayDone();
			}
		}, null);
	}

	public void showProgress() {
		// No-op once onDestroy has cleared the field; the same holds for dismissProgress.
		if (mAdmobLoadingProgress != null) {
			mAdmobLoadingProgress.setVisibility(View.VISIBLE);
		}
	}

	public void dismissProgress() {
		if (mAdmobLoadingProgress != null) {
			mAdmobLoadingProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Uptime of the first exit request, or -1 before it; the 5000 ms limit counts from here.
	 */
	long mRequestExitLoaingTime = -1;
	Runnable mRequestExitLoadingRunnable;

	/**
	 * Acts only in splash state and creates its polling runnable once, so repeat calls from the ad
	 * callback and the timed post start no second poll; the runnable runs at once, then every 1000
	 * ms until sFacebookResulted is set or over 5000 ms have passed, so a first request at uptime
	 * 9000 without the flag exits near 15000, setting main state and closing the overlay.
	 */
	private void requestExitLoading() {
		if (mPageState == PAGE_STATE_SPLASH) {
			if (mRequestExitLoaingTime < 0) {
				mRequestExitLoaingTime = SystemClock.uptimeMillis();
			}
			if (mRequestExitLoadingRunnable == null) {
				mRequestExitLoadingRunnable = new Runnable() {

					public void run() {
						boolean exit = false;
						if (ADPreloader.sFacebookResulted || SystemClock.uptimeMillis() - mRequestExitLoaingTime > 5000) {
							exit = true;
						}
						if (exit) {
							if (mPageState == PAGE_STATE_SPLASH) {
								mPageState = PAGE_STATE_MAIN;
								mIsWelcomePageEnd = true;
							}
							PreviewLoadingManager imgLoadingMgr = PreviewLoadingManager.getInstance(mActivity);
							imgLoadingMgr.exitLoading();
						} else {
							ThemeApplication.postRunOnUiThread(this, 1000);
						}
					}
				};
				mRequestExitLoadingRunnable.run();
			}
		}
	}

	/**
	 * Set on the first exit tap so mExitRunnable is posted only once.
	 */
	boolean mExitRunnablePosted;
}
