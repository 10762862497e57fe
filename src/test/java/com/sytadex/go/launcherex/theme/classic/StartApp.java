package com.sytadex.go.launcherex.theme.classic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import replacement.ReplacementServer;

/**
 * Runs the app in Robolectric as a user opens it: the manifest's LAUNCHER activity, then each activity that it
 * starts, printing what each shows and saving a screenshot of the last one to target/app-screen.png.
 */
public class StartApp {
	public static void main(String[] args) {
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
			try {
				String pkg = RuntimeEnvironment.getApplication().getPackageName();
				Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
				ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
				intent.setClassName(pkg, launcher.activityInfo.name);
				Activity activity = null;
				while (intent != null && intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
					activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
					// let it run for 12 s of real and looper time, drawing frames as a screen does
					for (int i = 0; i < 240 && !activity.isFinishing(); i++) {
						ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
						draw(activity);
						Thread.sleep(50);
					}
					System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
					print(activity.getWindow().getDecorView(), "  ");
					Dialog dialog = ShadowDialog.getLatestDialog();
					if (dialog != null && dialog.isShowing()) {
						System.out.println("  dialog:");
						print(dialog.getWindow().getDecorView(), "    ");
					}
					intent = shadowOf(activity).getNextStartedActivity();
					if (intent != null && intent.getComponent() == null) {
						System.out.println("  starts " + intent);
					}
				}
				File file = new File("target/app-screen.png");
				FileOutputStream out = new FileOutputStream(file);
				draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("screenshot: " + file.getAbsolutePath());
			} finally {
				server.stop();
			}
		}

		private static Bitmap draw(Activity activity) {
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			return bitmap;
		}

		private static void print(View view, String indent) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent);
				}
			}
		}
	}
}
