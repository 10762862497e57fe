/*
 * Shows one wallpaper album as a header (a cover image and description) above a grid of
 * thumbnails, and fetches a different album on demand. Each request goes through ChangeWpAlbumReq
 * with mReqParams. onResult and onError both call onRequestFinished, and mReqCount tells the first
 * load apart from later refreshes. The album and counters are saved in the state bundle, so a
 * recreated view rebuilds the grid without a new request. Tapping a thumbnail opens
 * WpDetailActivity at that wallpaper.
 */
package cn.m15.demo.wpalbum.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m15.demo.wpalbum.activity.BaseActivity;
import cn.m15.demo.wpalbum.activity.WpDetailActivity;
import cn.m15.demo.wpalbum.api.ChangeWpAlbumReq;
import cn.m15.demo.wpalbum.api.base.ApiError;
import cn.m15.demo.wpalbum.api.base.ParseJsonResponseListener;
import cn.m15.demo.wpalbum.model.Wallpaper;
import cn.m15.demo.wpalbum.model.WpAlbumDetail;
import cn.m15.demo.wpalbum.utils.ImageUrlUtil;
import cn.m15.demo.wpalbum.utils.ViewUtil;
import cn.m15.demo.wpalbum.views.HeaderGridView;

import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WpAlbumDetailFragment extends Fragment implements ParseJsonResponseListener.ResultListener<WpAlbumDetail>,
		ParseJsonResponseListener.ApiErrorListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String ARGS_REQ_COUNT = "req_count";
	private static final String ARGS_LAST_ID = "last_id";
	private static final String ARGS_WP_ALBUM = "wp_album";

	// 列表
	private HeaderGridView mGridView;
	/**
	 * Holds the album's wallpapers only; the header is added to the grid separately in
	 * initHeadView.
	 */
	private ListAdapter mListAdapter;

	// 刷新
	private ImageView mRefreshBtn;
	private ProgressDialog mRefreshingDialog;

	private ProgressBar mProgressBar;
	private TextView mDescTv;
	private ImageView mCoverIv;

	private int mCoverWidth;
	private int mCoverHeight;
	/**
	 * Shared request state: mReqCount counts finished successful responses and mLastId holds the
	 * id of the album last shown. Both are sent with each request and survive recreation.
	 */
	private ChangeWpAlbumReq.Params mReqParams;
	private ChangeWpAlbumReq mChangeWpAlbumReq;
	private WpAlbumDetail mWpAlbum;

	private AlertDialog mNoConnectionDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wp_album_detail, container, false);

		mProgressBar = ViewUtil.f(rootView, R.id.progressbar);
		mGridView = ViewUtil.f(rootView, R.id.lv_wp_album);
		mReqParams = new ChangeWpAlbumReq.Params();

		initHeadView();

		mGridView.setOnItemClickListener(this);
		mListAdapter = new ListAdapter(getActivity());
		mGridView.setAdapter(mListAdapter);

		mRefreshBtn = ViewUtil.f(rootView, R.id.iv_change_wp_album);
		mRefreshBtn.setOnClickListener(this);

		// A first creation hides the grid and refresh button behind the spinner until the first
		// response. A restored view shows them at once and redraws from the saved album instead of
		// requesting again.
		if (savedInstanceState == null) {
			mProgressBar.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mRefreshBtn.setVisibility(View.GONE);

			requestChangeWpAlbum();

		} else {
			mProgressBar.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			mRefreshBtn.setVisibility(View.VISIBLE);

			mReqParams.mReqCount = savedInstanceState.getInt(ARGS_REQ_COUNT, 0);
			mReqParams.mLastId = savedInstanceState.getInt(ARGS_LAST_ID, 0);
			mWpAlbum = savedInstanceState.getParcelable(ARGS_WP_ALBUM);

			setWpAlbum();
		}

		return rootView;
	}

	private void initHeadView() {
		// The cover spans the full screen width at half its height, for example 1080 px wide by
		// 540 px tall.
		mCoverWidth = getResources().getDisplayMetrics().widthPixels;
		mCoverHeight = getImageHeight(mCoverWidth);
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_wpa_wp_album_header, mGridView, false);
		View container = ViewUtil.f(headView, R.id.fl_wp_album_cover);

		container.getLayoutParams().width = mCoverWidth;
		container.getLayoutParams().height = mCoverHeight;

		mCoverIv = ViewUtil.f(headView, R.id.iv_wp_album_cover);
		mDescTv = ViewUtil.f(headView, R.id.tv_wp_album_desc);

		// Added before onCreateView sets the adapter.
		mGridView.addHeaderView(headView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(ARGS_WP_ALBUM, mWpAlbum);
		outState.putInt(ARGS_REQ_COUNT, mReqParams.mReqCount);
		outState.putInt(ARGS_LAST_ID, mReqParams.mLastId);
	}

	private void requestChangeWpAlbum() {
		mChangeWpAlbumReq = new ChangeWpAlbumReq(getActivity(), this, this);
		mChangeWpAlbumReq.setRequestParams(mReqParams).execute();
	}

	@Override
	public void onResult(WpAlbumDetail result) {
		// Skipped when the activity is no longer available, so a late response does not touch
		// views that are gone.
		if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
			onRequestFinished();
			if (result != null) {
				mWpAlbum = result;
				// Runs before mReqCount is incremented, so the first response still sees 0 in
				// setWpAlbum and swaps the spinner for the grid.
				setWpAlbum();
				mReqParams.mLastId = result.mId;
			}
			// Counts a response even when its result is null, so after any response a later
			// failure leaves the grid visible.
			mReqParams.mReqCount += 1;
		}
	}

	@Override
	public void onError(String tag, ApiError error) {
		if (BaseActivity.isAvailable((BaseActivity) getActivity())) {
			onRequestFinished();

			// Only a failed first load still shows the spinner with the grid hidden. This reveals
			// the refresh button so the user can retry, while the grid stays hidden.
			if (mReqParams.mReqCount == 0) {
				mProgressBar.setVisibility(View.GONE);
				mRefreshBtn.setVisibility(View.VISIBLE);
			}

			// No network offers the Wi-Fi settings dialog
			// instead of a generic toast.
			if (error.mErrorCode == ApiError.ERROR_NO_NETWORK) {
				// Built on first use and then reused for every later no-network error.
				if (mNoConnectionDialog == null) {
					initNoConnectionDialog();
				}
				mNoConnectionDialog.show();
			} else {
				Toast.makeText(getActivity(), R.string.wpa_request_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void onRequestFinished() {
		mRefreshBtn.setEnabled(true);
		// Dismissing also fires the dialog's dismiss listener, which re-enables the button again
		// and calls cancelRequest.
		if (mRefreshingDialog != null && mRefreshingDialog.isShowing()) {
			mRefreshingDialog.dismiss();
		}
	}

	private void setWpAlbum() {
		if (mWpAlbum != null) {
			if (!TextUtils.isEmpty(mWpAlbum.mDetail)) {
				mDescTv.setText(mWpAlbum.mDetail);
				mDescTv.setVisibility(View.VISIBLE);
			} else {
				mDescTv.setVisibility(View.GONE);
			}

			// Requests a thumbnail at the cover width, then resizes and crops it to the header's
			// fixed size.
			Picasso.with(getActivity())
					.load(ImageUrlUtil.getThumb(mWpAlbum.mCover, mCoverWidth))
					.resize(mCoverWidth, mCoverHeight).centerCrop().into(mCoverIv);

			mGridView.smoothScrollToPosition(0);

			// The first album also swaps the spinner for the grid. Later albums only replace the
			// list, because the views are already showing.
			if (mReqParams.mReqCount == 0) {
				mListAdapter.setWallpapers(mWpAlbum.mWallpapers);

				mProgressBar.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mRefreshBtn.setVisibility(View.VISIBLE);

			} else {
				mListAdapter.setWallpapers(mWpAlbum.mWallpapers);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_change_wp_album) {
			// The button is disabled and a non-cancelable dialog covers the screen, so only one
			// change request runs at a time.
			mRefreshBtn.setEnabled(false);
			if (mRefreshingDialog == null) {
				initRefreshDialog();
			}
			mRefreshingDialog.show();
			requestChangeWpAlbum();
		}
	}

	private void initRefreshDialog() {
		mRefreshingDialog = new ProgressDialog(getActivity());
		mRefreshingDialog.setMessage(getString(R.string.wpa_loading));
		mRefreshingDialog.setCancelable(false);
		mRefreshingDialog.setCanceledOnTouchOutside(false);
		// Runs however the dialog is dismissed, from a response in onRequestFinished or from
		// onDestroyView, and in each case restores the button and cancels the request.
		mRefreshingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mRefreshBtn.setEnabled(true);
				cancelRequest();
			}
		});
	}

	private void initNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.wpa_dialog_no_connection_title)
				.setMessage(R.string.wpa_dialog_no_connection_message)
				.setNegativeButton(R.string.wpa_cancel, null)
				.setPositiveButton(R.string.wpa_set, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToWifiSetting();
					}
				});
		mNoConnectionDialog = builder.create();

		// The user must choose Cancel or Set; the back key and outside touches do nothing.
		mNoConnectionDialog.setCancelable(false);
		mNoConnectionDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onDestroyView() {
		// Cancelled first, so no callback of this request arrives after the views are released.
		cancelRequest();
		if (mRefreshingDialog != null && mRefreshingDialog.isShowing()) {
			mRefreshingDialog.dismiss();
		}
		if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing()) {
			mNoConnectionDialog.dismiss();
		}
		super.onDestroyView();
	}

	private void cancelRequest() {
		if (mChangeWpAlbumReq != null) {
			mChangeWpAlbumReq.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 跳过 header 占用的位置
		WpDetailActivity.goToActivity(getActivity(), position - 2, mWpAlbum);
	}

	private void goToWifiSetting() {
		// Falls back step by step: Wi-Fi settings, then the general settings screen, then a toast
		// asking the user to connect by hand.
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
		} catch (Exception e) {
			try {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
			} catch (Exception ee) {
				Toast.makeText(getActivity(), R.string.wpa_connect_network_manually,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Half the width, rounded: 535 gives 267.5, which rounds to 268.
	 */
	public static int getImageHeight(int imageWidth) {
		return Math.round((imageWidth / 2.0f));
	}

	private static class ListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Wallpaper> mWallpapers;
		private int mImgWidth;
		private int mImgHeight;

		public ListAdapter(Context context) {
			mContext = context;

			// Two columns share the screen width minus the gap between them, with integer
			// division. For example, (1080 - 12) / 2 = 534 px wide and 267 px tall.
			mImgWidth = (context.getResources().getDisplayMetrics().widthPixels - context
					.getResources().getDimensionPixelSize(R.dimen.wpa_image_space_in_list)) / 2;
			mImgHeight = getImageHeight(mImgWidth);
		}

		public void setWallpapers(ArrayList<Wallpaper> wallpapers) {
			mWallpapers = wallpapers;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView wallpaperIv;

			// Size is set only on inflation, and the ImageView is kept in the tag, so a recycled
			// view keeps both without another lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wpa_wallpaper,
						parent, false);
				convertView.getLayoutParams().width = mImgWidth;
				convertView.getLayoutParams().height = mImgHeight;

				convertView.requestLayout();

				wallpaperIv = ViewUtil.f(convertView, R.id.iv_wallpaper);
				convertView.setTag(wallpaperIv);
			} else {
				wallpaperIv = (ImageView) convertView.getTag();
			}

			Wallpaper wallpaper = getItem(position);
			if (wallpaper != null) {
				Picasso.with(mContext)
						.load(ImageUrlUtil.getThumb(wallpaper.mSource, mImgWidth))
						.resize(mImgWidth, mImgHeight).centerCrop().into(wallpaperIv);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid, so getItem is never called while mWallpapers is
			// null.
			return mWallpapers == null ? 0 : mWallpapers.size();
		}

		@Override
		public Wallpaper getItem(int position) {
			return mWallpapers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the list has no stable ids of its own.
			return position;
		}
	}

}
