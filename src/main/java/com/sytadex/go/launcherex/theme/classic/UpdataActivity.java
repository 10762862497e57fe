/*
 * Shows nothing but a dialog with the upgrade message. Its positive button passes
 * Constants.GOOGLEPLAY_DOWNLOAD_BROWSER_APP_DETAIL joined with the packageName extra to
 * AppUtil.gotoDownload. Every way the dialog closes, including after that button, runs the dismiss
 * listener. That listener passes false to GoLauncherUtils.setShowUpgradeDialog when the "upgrade"
 * extra is true, and then finishes the activity so no empty screen stays behind.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evrotia.business.advert.util.AppUtil;
import com.sytadex.go.weatherex.systemwidgetskin.classicbalck.cc.R;

/**
 * 桌面版本过低的升级提示：去商店(没有商店时去浏览器)更新packageName
 */
public class UpdataActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String packageName = getIntent().getStringExtra("packageName");
		new AlertDialog.Builder(this).setMessage(R.string.theme_upgrade_message)
				.setPositiveButton(R.string.theme_upgrade_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// UpdataActivity.this is needed here because a plain this would be the
						// click listener.
						AppUtil.gotoDownload(Constants.GOOGLEPLAY_DOWNLOAD_BROWSER_APP_DETAIL + packageName, UpdataActivity.this);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// 升级提示已回应，不再保留进程等它
						if (getIntent().getBooleanExtra("upgrade", false)) {
							GoLauncherUtils.setShowUpgradeDialog(UpdataActivity.this, false);
						}
						finish();
					}
				}).show();
	}
}
