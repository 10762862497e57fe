package cn.m15.demo.wpalbum.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The album screens' activity: answers whether callbacks may still touch its views.
 */
public class BaseActivity extends AppCompatActivity {
	private boolean mDestroyed;

	/** True while the activity is neither finishing nor destroyed. */
	public static boolean isAvailable(BaseActivity activity) {
		return activity != null && !activity.isFinishing() && !activity.mDestroyed;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so callbacks that run during teardown already see the
		// activity as unavailable.
		mDestroyed = true;
		super.onDestroy();
	}
}
