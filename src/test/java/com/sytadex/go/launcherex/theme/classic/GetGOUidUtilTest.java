/*
 * Checks that GetGOUidUtil reads the uid value "200" for this app's own package, and returns null
 * for a missing launcher or an empty package name.
 */
package com.sytadex.go.launcherex.theme.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetGOUidUtilTest {

	@Test
	public void readsThePackagesRawUid() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("200", GetGOUidUtil.getUid(context, context.getPackageName()));
	}

	@Test
	public void missingPackagesGiveNoUid() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(GetGOUidUtil.getLauncherUid(context));
		assertNull(GetGOUidUtil.getUid(context, ""));
	}
}
