/*
 * Builds the update prompt: a Builder collects the message, preview bitmaps, close mode and button
 * text, and create inflates the layout, fills and wires it, then shows it. The update button hands
 * the APK named by the VersionBean to whatever activity views package archives, shared through a
 * FileProvider whose authority is the app package plus .ftpfileprovider. The close mode picks
 * either a visible close image with a non-cancelable dialog or a hidden image with a cancelable
 * one.
 */
package com.evrotia.commerce.ftpupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.R;
import com.evrotia.commerce.ftpupdate.entity.VersionBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 更新弹框: 说明、预览图和更新按钮, 更新按钮打开已下载apk的安装界面
 */
public class CustomFtpDialog extends Dialog {

	public CustomFtpDialog(Context context) {
		super(context);
	}

	public static class Builder {
		/**
		 * Serves as the dialog's context, the image views' context and the starter of the install
		 * activity.
		 */
		private final Activity mActivity;
		private String mMessage;
		private boolean mCanCancelByImg;
		private String mUpdateButtonText;
		private ArrayList<Bitmap> mBitmapList;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/** true: 只能点关闭图片关闭(返回键和点外部不关闭); false: 没有关闭图片, 返回键和点外部关闭 */
		public Builder setmCanCancelByImg(boolean canCancelByImg) {
			mCanCancelByImg = canCancelByImg;
			return this;
		}

		public Builder setUpdateButton(String text) {
			mUpdateButtonText = text;
			return this;
		}

		public Builder setBitmapList(ArrayList<Bitmap> bitmapList) {
			mBitmapList = bitmapList;
			return this;
		}

		/** 创建并展示 */
		public CustomFtpDialog create(final VersionBean bean) {
			final CustomFtpDialog dialog = new CustomFtpDialog(mActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.ftp_update_dialog);
			((TextView) dialog.findViewById(R.id.ftp_dialog_message)).setText(mMessage);
			LinearLayout pics = (LinearLayout) dialog.findViewById(R.id.ftp_dialog_pics);
			// A null list or null bitmaps are skipped; each image gets zero width and weight 1, so
			// three previews each take a third of the row.
			if (mBitmapList != null) {
				for (Bitmap bitmap : mBitmapList) {
					if (bitmap != null) {
						ImageView image = new ImageView(mActivity);
						image.setImageBitmap(bitmap);
						pics.addView(image, new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1));
					}
				}
			}
			View close = dialog.findViewById(R.id.ftp_dialog_close);
			// GONE rather than INVISIBLE, so a hidden close image takes no space.
			close.setVisibility(mCanCancelByImg ? View.VISIBLE : View.GONE);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			// When not cancelable, back and outside touches do nothing, yet the close image still
			// works because a programmatic cancel ignores this flag.
			dialog.setCancelable(!mCanCancelByImg);
			Button update = (Button) dialog.findViewById(R.id.ftp_dialog_update);
			update.setText(mUpdateButtonText);
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The path is resolved when the button is pressed, so the file only needs to
					// exist by then.
					File file = new File(bean.getDownloadFilePath(mActivity));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// getUriForFile throws IllegalArgumentException when the file lies outside the
					// provider's configured paths.
					intent.setDataAndType(FileProvider.getUriForFile(mActivity,
							mActivity.getPackageName() + ".ftpfileprovider", file),
							"application/vnd.android.package-archive");
					// Read permission lets the receiving app open the content URI, and NEW_TASK
					// starts it in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mActivity.startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
			// Makes the dialog as wide as the screen, with height following its content.
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			return dialog;
		}
	}
}
