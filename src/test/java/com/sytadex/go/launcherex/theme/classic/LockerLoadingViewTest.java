/*
 * Drives LockerLoadingView's animation by drawing its first child every 50 ms while moving the
 * main looper on by the same step. The tests count the ready and destroy callbacks the view makes
 * through the enter, loading and done phases, and check its thirty-second self finish and the
 * children built from XML. The last test traces Global.calculateInSampleSize with one bitmap size.
 */
package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.sytadex.go.launcherex.theme.classic")
public class LockerLoadingViewTest {

	/**
	 * Written by the callback and read by run(), which stops drawing once a destroy has been
	 * reported.
	 */
	private int mReady;
	private int mDestroyed;

	private LockerLoadingView newView() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LockerLoadingView view = new LockerLoadingView(activity);
		// Attached to a window and laid out at 480 x 800, since drawing the animation needs a
		// size.
		activity.addContentView(view, new ViewGroup.LayoutParams(480, 800));
		view.setLockerLoadingCallback(new LockerLoadingCallBack() {
			@Override
			public void ready() {
				mReady++;
			}

			@Override
			public void destoryLoadingView() {
				mDestroyed++;
			}
		});
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		return view;
	}

	/** Draws the animation every 50 ms for the given time, as long as the view is not destroyed. */
	private void run(LockerLoadingView view, Canvas canvas, long ms) {
		// Each pass draws one frame, then advances the looper 50 ms, e.g. 300 ms is six frames;
		// the loop exits early once the view has reported its destroy.
		for (long t = 0; t < ms && mDestroyed == 0; t += 50) {
			view.getChildAt(0).draw(canvas);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void runsEnterLoadingAndDoneThenCallsBack() {
		LockerLoadingView view = newView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		run(view, canvas, 300);
		assertEquals("ready() after the enter animation", 1, mReady);

		// Five more seconds of frames do not end the loading phase by themselves.
		run(view, canvas, 5000);
		assertEquals("loading goes on until asked to finish", 0, mDestroyed);

		// Back asks for the done animation, which starts at the end of the current pass.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(view, canvas, 4000);
		assertEquals(1, mReady);
		assertEquals(1, mDestroyed);
	}

	@Test
	public void finishesByItselfAfterThirtySeconds() {
		LockerLoadingView view = newView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// 29 s of frames leave it running; three more seconds pass the 30 s mark, and it destroys
		// itself exactly once.
		run(view, canvas, 29000);
		assertEquals(0, mDestroyed);
		run(view, canvas, 3000);
		assertEquals(1, mDestroyed);
	}

	@Test
	public void fromXmlAddsTheAnimationTextAndLogoOnce() {
		LockerLoadingView view = new LockerLoadingView(Robolectric.setupActivity(Activity.class),
				Robolectric.buildAttributeSet().build());
		view.onFinishInflate(); // as the layout inflater does after the attribute constructor
		// Three children after the attribute constructor plus onFinishInflate show they are added
		// once, not twice.
		assertEquals(3, view.getChildCount());
	}

	@Test
	public void sizesTheBitmapOnlyForAKnownTarget() {
		android.graphics.BitmapFactory.Options opt = new android.graphics.BitmapFactory.Options();
		opt.outWidth = 800;
		opt.outHeight = 400;
		// Requested 0 x 0 keeps the full size (1). For 200 x 100, 4 scales 800 x 400 to exactly
		// 200 x 100. For 300 x 100, 2 gives 400 x 200, while 4 would give a width of 200, under
		// 300.
		assertEquals(1, Global.calculateInSampleSize(opt, 0, 0));
		assertEquals(4, Global.calculateInSampleSize(opt, 200, 100));
		assertEquals(2, Global.calculateInSampleSize(opt, 300, 100));
	}
}
