/*
 * Robolectric tests for the static helpers of Statistics and VersionTypeController, which read the
 * device, SIM, locale and screen from a Context. The SIM state and country are set on the shadow
 * TelephonyManager, and screen and locale come from @Config qualifiers. Process-wide caches are
 * reset before each test, and some tests also write them directly through ReflectionHelpers to
 * pick a branch without resolving a value. The tests pin down the exact format of each value, such
 * as the "||"-separated statistics line and the smaller-side-first dpi string.
 */
package com.sytadex.go.weatherex.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// The cached values live for the process; each test starts from unresolved ones.
		ReflectionHelpers.setStaticField(Statistics.class, "sUID", null);
		ReflectionHelpers.setStaticField(Statistics.class, "sSvnVersion", null);
		// This cache is reset to the empty string rather than null, and the last test clears it
		// the same way before it expects a fresh lookup.
		ReflectionHelpers.setStaticField(VersionTypeController.class, "sSimOperator", "");
	}

	@Test
	public void gathersTheChannelDeviceAndRegionValues() {
		// With a ready SIM whose country is "DE", the region is taken from the SIM and lowercased
		// to "de", and the language-and-country value joins the default language to it with an
		// underscore.
		shadowOf(mContext.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(mContext.getSystemService(TelephonyManager.class)).setSimCountryIso("DE");

		assertEquals("200", Statistics.getUID(mContext));
		assertEquals("1", Statistics.getSVNVersion(mContext));
		assertTrue(Statistics.isOfficial(mContext));
		assertFalse(Statistics.isChineseChannel(mContext));
		assertEquals("de", Statistics.getRegionCode(mContext));
		assertEquals(Locale.getDefault().getLanguage() + "_de", Statistics.getLanguageAndCountry(mContext));
		String id = Statistics.getVirtualIMEI(mContext);
		// The id must differ from the default and be the same on a second call.
		assertFalse(Statistics.DEFAULT_RANDOM_DEVICE_ID.equals(id));
		assertEquals("the device id is kept", id, Statistics.getVirtualIMEI(mContext));
		// AdvertisingIdClient throws GooglePlayServicesNotAvailableException here, and
		// getGoogleAdId turns that into an empty string.
		assertEquals("no Play services: no advertising id", "", Statistics.getGoogleAdId(mContext));

		// Each item is followed by "||", so "200" and "de" give "200||de||".
		StringBuffer line = new StringBuffer();
		Statistics.addBaseStatisticsItem(line, Statistics.getUID(mContext));
		Statistics.addBaseStatisticsItem(line, Statistics.getRegionCode(mContext));
		assertEquals("200||de||", line.toString());
	}

	@Test
	public void addBaseStatisticsItemEscapesSeparatorsAndKeepsEmptyFields() {
		StringBuffer line = new StringBuffer();
		// Each "|", "\n" and "\r" becomes a space, and null and "" still add their "||", which
		// gives six bars in all.
		Statistics.addBaseStatisticsItem(line, "a|b\nc\rd");
		Statistics.addBaseStatisticsItem(line, null);
		Statistics.addBaseStatisticsItem(line, "");
		assertEquals("a b c d||||||", line.toString());
	}

	@Test
	public void isChineseChannelByListsWithForeignAsDefault() {
		// sUID is set directly, so isChineseChannel reads it without resolving it: 100 counts as
		// Chinese, 201 as foreign, and 999, which is in neither list, as foreign.
		ReflectionHelpers.setStaticField(Statistics.class, "sUID", "100");
		assertTrue(Statistics.isChineseChannel(mContext));
		ReflectionHelpers.setStaticField(Statistics.class, "sUID", "201");
		assertFalse(Statistics.isChineseChannel(mContext));
		ReflectionHelpers.setStaticField(Statistics.class, "sUID", "999");
		assertFalse(Statistics.isChineseChannel(mContext));
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void simOperatorFallsBackToTheLocaleAndIsCached() {
		TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(tm).setSimCountryIso("fr");
		// A null context gives "" at once, without a lookup.
		assertEquals("", VersionTypeController.getSimOperator(null));
		// The SIM is absent, so its "fr" is ignored and the country of the en-rGB locale gives
		// "gb".
		assertEquals("gb", VersionTypeController.getSimOperator(mContext));

		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// The SIM is ready now and would give "fr", but the cached "gb" is returned.
		assertEquals("cached for the process", "gb", VersionTypeController.getSimOperator(mContext));

		ReflectionHelpers.setStaticField(VersionTypeController.class, "sSimOperator", "");
		shadowOf(tm).setSimCountryIso("");
		assertEquals("an empty SIM country falls back to the locale", "gb",
				VersionTypeController.getSimOperator(mContext));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void dpiPutsTheSmallerSideFirst() {
		// A 640x360 dp landscape screen at mdpi is 640x360 px, so the resolution keeps
		// width_height while the dpi string puts the smaller side first.
		assertEquals("640_360", Statistics.getScreenResolution(mContext));
		assertEquals("360*640", Statistics.getDpi(mContext));
	}
}
