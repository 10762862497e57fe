package replacement;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits in tests for work on other threads (the app's requests to the replacement server). */
public final class Await {
	private Await() {
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms give the 10 s limit. Idling runs main-looper posts in the meantime.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}
}
