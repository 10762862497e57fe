/*
 * Service with no binding interface.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * GO天气的下载服务；预览页只问它是否在运行
 */
public class GoDownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start it but not bind to it.
		return null;
	}
}
