/*
 * Reads a short identifier string from the raw resource named uid inside another installed
 * package. getLauncherUid tries three package-name constants in turn through getUid. getUid builds
 * a context for that package with createRemoteContext, looks up the resource id, opens the
 * resource and passes the stream to getUidFromFile to read and trim.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public final class GetGOUidUtil {

	private static final String VOS_GO_PKG_NAME = "com.sytadex.go.launcherex.gowidget.weatherwidget";
	private static final String GO_PKG_NAME = "com.sytadex.go.launcherex.gowidget.weatherwidget";
	private static final String ARI_PKG_NAME = "com.sytadex.go.launcherex.gowidget.weatherwidget";

	public static String getLauncherUid(Context context) {

		String uid = getUid(context, VOS_GO_PKG_NAME);
		// Only null moves on to the next package; an empty string from getUidFromFile counts as a
		// result and ends the search.
		if (null == uid) {
			uid = getUid(context, GO_PKG_NAME);
			if (null == uid) {
				uid = getUid(context, ARI_PKG_NAME);
				if (null == uid) {
					return null;
				}
			}
		}
		return uid;
	}

	public static String getUid(Context context, String pkgName) {
		Context remoteContxt = createRemoteContext(context, pkgName);
		if (remoteContxt == null) {
			return null;
		}
		String uid = null;
		int id = getResourceIdByFileName(remoteContxt, "uid", "raw", pkgName);
		// getIdentifier gives 0 when no such resource exists and the helper gives -1 for bad
		// arguments, so both end in null.
		if (id > 0) {
			InputStream inputStream = remoteContxt.getResources()
					.openRawResource(id);
			if (null != inputStream) {
				uid = getUidFromFile(inputStream);
			}
			return uid;
		}
		return null;
	}

	private static int getResourceIdByFileName(Context context, String fileName, String defType,
			String pkgName) {
		if (context == null || fileName == null || "".equals(fileName) || defType == null
				|| "".equals(defType) || pkgName == null || "".equals(pkgName)) {
			return -1;
		}
		Resources r = context.getResources();
		return r.getIdentifier(fileName, defType, pkgName);
	}

	public static Context createRemoteContext(Context context, String packageName) {
		if (context == null || packageName == null || "".equals(packageName)) {
			return null;
		}
		Context remoteContext = null;
		try {
			// If the package is not installed, the stack trace is printed and null is returned, so
			// callers see this the same way as a missing resource.
			remoteContext = context.createPackageContext(packageName,
					Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return remoteContext;

	}

	private static String getUidFromFile(InputStream is) {
		String uid = "";
		try {
			byte[] buffer = new byte[64];
			// A single read of at most 64 bytes, decoded with the platform default charset; longer
			// content is cut off, and a read of -1 or 0 leaves the empty string.
			int len = is.read(buffer);
			if (len > 0) {
				uid = new String(buffer, 0, len).trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here, so getUid must not use it after this call.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return uid;
	}

}
