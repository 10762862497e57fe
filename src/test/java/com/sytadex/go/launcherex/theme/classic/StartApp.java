package com.sytadex.go.launcherex.theme.classic;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.concurrent.TimeUnit;

import replacement.ReplacementServer;

/**
 * The README's start command: runs the app in Robolectric as a user opens it (the manifest's LAUNCHER activity,
 * then each activity that it starts), prints what each shows, saves the last one to target/app-screen.png.
 */
public class StartApp {
	public static void main(String[] args) {
		// Runs the walk as a JUnit test so that Robolectric can set up the app. Failures are
		// printed and become exit code 1.
		org.junit.runner.Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class AppRun {
		@Test
		public void run() throws Exception {
			ReplacementServer server = ReplacementServer.start(0).useAsProxy();
			// the SDK alarms (the ad switch, the update check) fire as on a device
			ShadowAlarmManager.setAutoSchedule(true);
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
			// Only the manifest's launcher activity is started first, as a home screen would.
			intent.setClassName(pkg, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
			Activity activity = null;
			// The walk stops when an activity starts nothing, or starts one outside this package,
			// which Robolectric could not build.
			while (intent != null && intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				// 16 s of real and looper time, a frame drawn every 50 ms as the screen does
				for (int i = 0; i < 320 && !activity.isFinishing(); i++) {
					ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
					draw(activity);
					// Real sleeps also let background threads, such as network calls to the proxy,
					// move on.
					Thread.sleep(50);
				}
				System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
				print(activity.getWindow().getDecorView());
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("  and over it a dialog:");
					print(dialog.getWindow().getDecorView());
				}
				intent = shadowOf(activity).getNextStartedActivity();
			}
			File file = new File("target/app-screen.png");
			OutputStream out = new FileOutputStream(file);
			Bitmap screen = draw(activity);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				// the dialog's window over the dimmed activity, centred as the window manager places it
				Canvas canvas = new Canvas(screen);
				canvas.drawColor(0x99000000);
				View decor = dialog.getWindow().getDecorView();
				// Integer division centres the window, e.g. a 600-pixel dialog on a 1080-pixel
				// screen is drawn at 240.
				canvas.translate((screen.getWidth() - decor.getWidth()) / 2, (screen.getHeight() - decor.getHeight()) / 2);
				decor.draw(canvas);
			}
			// Quality 100 is ignored for PNG, which is lossless.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file.getAbsolutePath());
			// Not reached when an earlier step throws, so the server then stays up until the JVM
			// exits in main.
			server.stop();
		}

		private static Bitmap draw(Activity activity) {
			View decor = activity.getWindow().getDecorView();
			// Bitmap.createBitmap rejects a zero width or height, which a window that was never
			// laid out has.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			return bitmap;
		}

		/**
		 * Only visible views are printed, and the children of hidden groups are skipped.
		 */
		private static void print(View view) {
			if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
			} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
