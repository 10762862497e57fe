/*
 * Shows one album's wallpapers full-screen in a swipeable pager, with an action-bar counter, a
 * bottom banner ad and a download button that opens the album's package in the Play Store.
 * goToActivity puts the start index and the parcelable album into the launching intent. onCreate
 * reads them back and uses the saved index after recreation. The page listener keeps mCurrentIndex
 * and the counter in step. Download tries the store app, then the Play web page, then shows a
 * toast.
 */
package cn.m15.demo.wpalbum.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WpDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String ARGS_CURRENT_INDEX = "current_index";
	private static final String ARGS_WP_ALBUM = "wp_album";
	/**
	 * Query suffix appended after the package id in both the market URI and the web URL, so both
	 * store paths carry the same referrer.
	 */
	private static final String GP_REFERRER = "&referrer=utm_source%3Dcom.gau.go.launcherex_theme%26utm_medium%3DHyperlink%26utm_campaign%3Dcom.gau.go.launcherex_theme";

	private TextView mCurrentIndexTv;
	private WpAlbumDetail mWpAlbum;
	private int mCurrentIndex;
	private AdView mAdView;

	/**
	 * Starts nothing when the album or its wallpaper list is null, which is what lets onCreate
	 * dereference mWpAlbum.mWallpapers without a check.
	 */
	public static void goToActivity(Activity activity, int curIndex, WpAlbumDetail wpAlbum) {
		if (wpAlbum != null && wpAlbum.mWallpapers != null) {
			Intent intent = new Intent(activity, WpDetailActivity.class);
			intent.putExtra(ARGS_CURRENT_INDEX, curIndex);
			intent.putExtra(ARGS_WP_ALBUM, wpAlbum);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wp_detail);

		Intent intent = getIntent();

		mWpAlbum = intent.getParcelableExtra(ARGS_WP_ALBUM);

		// A fresh launch takes the index from the intent, while a recreated activity takes the
		// last page the user viewed, as saved by onSaveInstanceState.
		if (savedInstanceState == null) {
			mCurrentIndex = intent.getIntExtra(ARGS_CURRENT_INDEX, 0);
		} else {
			mCurrentIndex = savedInstanceState.getInt(ARGS_CURRENT_INDEX, 0);
		}

		ViewUtil.f(this, R.id.btn_download).setOnClickListener(this);

		ViewPager viewPager = ViewUtil.f(this, R.id.vp_wallpaper);

		viewPager.setAdapter(new WpPagerAdapter(this, mWpAlbum.mWallpapers));

		// Set after the adapter is attached, so the pager has pages to move to.
		viewPager.setCurrentItem(mCurrentIndex);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentIndex = position;
				updateCurrentIndex();
			}
		});

		loadBottomAd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(ARGS_CURRENT_INDEX, mCurrentIndex);
	}

	/**
	 * Whether the banner loads or not, the pager and the download button keep working.
	 */
	private void loadBottomAd() {
		// 加载底部广告
		mAdView = ViewUtil.f(this, R.id.ad_view);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// The failure callback can arrive after the activity is gone, so the view is only
				// hidden while it is still available.
				if (isAvailable(WpDetailActivity.this)) {
					mAdView.setVisibility(View.GONE);
				}
			}

		});

		AdRequest.Builder builder = new AdRequest.Builder();

		AdRequest adRequest = builder.build();

		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate did not reach loadBottomAd.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wpa_wp_detail, menu);
		// The counter is a custom action view inflated separately and attached to the menu item,
		// since a plain menu title cannot hold two text views.
		View menuView = LayoutInflater.from(this).inflate(R.layout.menu_wpa_wp_detail, null);
		TextView wpAmountTv = ViewUtil.f(menuView, R.id.tv_wp_amount);
		wpAmountTv.setText(String.valueOf(mWpAlbum.mWallpapers.size()));

		mCurrentIndexTv = ViewUtil.f(menuView, R.id.tv_wp_current_index);
		// Fills in the index right away, because onPageSelected may already have run before the
		// menu existed.
		updateCurrentIndex();

		MenuItemCompat.setActionView(menu.findItem(R.id.menu_wp_detail), menuView);
		return true;
	}

	private void updateCurrentIndex() {
		if (mCurrentIndexTv != null) {
			// Converts the zero-based index to one-based and never shows less than 1: index 0
			// shows "1 / ", and index 4 shows "5 / ".
			int index = Math.max(1, mCurrentIndex + 1);
			mCurrentIndexTv.setText(String.format("%d / ", index));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_download) {
			goToGooglePlay(this, mWpAlbum.mPackageName);
		}
	}

	private static void goToGooglePlay(Context ctx, String packageName) {
		if (ctx != null && !TextUtils.isEmpty(packageName)) {
			Uri uri = Uri.parse("market://details?id=" + packageName + GP_REFERRER);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);

			// Restricts the intent to the Play Store app; if that app is not installed,
			// startActivity throws and the browser fallback runs.
			marketIntent.setPackage("com.android.vending");
			if (ctx instanceof Activity) {
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			} else {
				// A non-activity context cannot start an activity without a new task, so only an
				// Activity gets NO_HISTORY instead.
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			try {
				ctx.startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				gotoGooglePlayBrowser(ctx, packageName);
			}
		}
	}

	/**
	 * Opens the https store page in any app that handles it; if no app can, the user gets a toast
	 * instead of a crash.
	 */
	private static void gotoGooglePlayBrowser(Context context, String packageName) {
		if (context != null && !TextUtils.isEmpty(packageName)) {
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName
					+ GP_REFERRER);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, context.getString(R.string.wpa_no_google_play_or_browser),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Creates one ImageView per wallpaper and returns that view itself as the page key, which is
	 * why isViewFromObject compares by identity and destroyItem casts the key back to an
	 * ImageView.
	 */
	private static class WpPagerAdapter extends PagerAdapter {
		private ArrayList<Wallpaper> mWallpaperList;
		private Context mContext;

		public WpPagerAdapter(Context ctx, ArrayList<Wallpaper> wallpapers) {
			// Holds the application context rather than the activity, because Picasso loads finish
			// asynchronously.
			mContext = ctx.getApplicationContext();
			mWallpaperList = wallpapers;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Wallpaper wallpaper = mWallpaperList.get(position);

			final ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(
					R.layout.item_wpa_pager_wallpaper, container, false);

			// The view has no size right after inflation, so the image request waits for the first
			// layout pass to learn the page's width and height.
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removed before doing any work, so the image loads once per page and
							// not on every later layout.
							ViewUtil.removeGlobalOnLayoutListener(imageView, this);

							int width = imageView.getWidth();
							int height = imageView.getHeight();

							// A zero width or height leaves the page blank, because the listener
							// has already been removed and will not run again.
							if (width > 0 && height > 0) {
								Picasso.with(mContext)
										.load(ImageUrlUtil.getThumb(wallpaper.mSource, width))
										.resize(width, height).centerCrop().into(imageView);
							}
						}
					});

			container.addView(imageView);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView contentView = (ImageView) object;
			container.removeView(contentView);
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager instead of an exception.
			return mWallpaperList == null ? 0 : mWallpaperList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
