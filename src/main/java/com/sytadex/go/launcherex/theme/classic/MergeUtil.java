/*
 * Rebuilds one APK file from the chunks in assets/attach. It lists and sorts the chunk names, then
 * concatenates them in that order into a fixed file under the launcher directory. The work runs on
 * a new thread and reports the result to a Handler as MSG_MERGE_FINISH.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 把assets里附带APK的分块合并成一个APK文件
 */
public class MergeUtil {
	/** 合并结束后发给handler的消息，arg1为1表示成功 */
	public static final int MSG_MERGE_FINISH = 0x100;
	private static final String ATTACH_DIR = "attach";

	public static AttachInfo getAttachInfo(Context context) {
		String[] parts = null;
		try {
			parts = context.getAssets().list(ATTACH_DIR);
			// Names sort as strings, so part10 comes before part2; zero-padded names keep numeric
			// order. Any failure leaves parts null, which gives an empty AttachInfo.
			Arrays.sort(parts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new AttachInfo(parts);
	}

	public static String getMergeFileName() {
		return Constants.SDCARD + Constants.LAUNCHER_DIR + "/goweatherex.apk";
	}

	public static void doMergeFileTask(final Handler handler, final Context context) {
		new Thread() {
			@Override
			public void run() {
				boolean success = merge(context, getAttachInfo(context));
				// arg1 carries 1 on success and 0 on failure. The message is handled on the
				// handler's own thread, not this worker.
				handler.sendMessage(handler.obtainMessage(MSG_MERGE_FINISH, success ? 1 : 0, 0));
			}
		}.start();
	}

	private static boolean merge(Context context, AttachInfo info) {
		File file = new File(getMergeFileName());
		// Creates the launcher directory if needed before the stream opens the file.
		file.getParentFile().mkdirs();
		byte[] buffer = new byte[8192];
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Chunks are appended back to back through an 8 KB buffer. With no chunks, an
				// empty file is written and true is returned.
				for (String part : info.getParts()) {
					InputStream in = context.getAssets().open(ATTACH_DIR + "/" + part);
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					in.close();
				}
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partially written file so a failed merge leaves no incomplete APK
			// behind.
			file.delete();
			return false;
		}
	}
}
