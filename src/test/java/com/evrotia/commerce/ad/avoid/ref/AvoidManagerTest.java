/*
 * Robolectric tests for the ad-avoid (no-ad) check, with com.evrotia.commerce instrumented and a
 * ReplacementServer as HTTP proxy. setUp fixes the wall clock and keeps the SDK singletons only if
 * they belong to this test's application. It also registers a receiver that records each
 * NOAD_ACTION flag in mNoads. tearDown restores proxy properties, locale, time zone and
 * singletons. The tests cover answering and then reusing a stored result, AvoidDetector's dirty
 * flag, failures reaching the listener as null, calculateCDays, and requests from the hourly alarm
 * or a network change.
 */
package com.evrotia.commerce.ad.avoid.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.evrotia.commerce.ad.manager.AdSdkSetting;
import com.evrotia.commerce.utils.AlarmProxy;
import com.evrotia.commerce.utils.NetStateMonitor;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evrotia.commerce")
public class AvoidManagerTest {
    /**
     * One day in ms: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    private final Locale mLocale = Locale.getDefault();
    private final TimeZone mZone = TimeZone.getDefault();
    /**
     * Flag of each NOAD_ACTION broadcast in arrival order; its size counts the detection results
     * sent out.
     */
    private final List<Boolean> mNoads = new ArrayList<Boolean>();
    /**
     * A one-slot array lets the anonymous listeners store into it; null means no answer has
     * arrived yet.
     */
    private final Boolean[] mAnswer = new Boolean[1];
    /**
     * Starts at "none", not null, so a null delivered by the listener is told apart from no call
     * at all.
     */
    private final Object[] mResponse = {"none"};
    private Application mApp;
    private AvoidManager mManager;
    private ReplacementServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The day-count test uses this same instant as now.
        SystemClock.setCurrentTimeMillis(1700000000000L); // the fake clock starts at 1970
        // ThemeApplication started the ad switch; singletons left by an earlier test are dropped
        if (ReflectionHelpers.getField(AvoidManager.getInstance(mApp), "mContext") != mApp) {
            // getInstance has just made an instance for mApp if none existed; only one made for an
            // earlier test's application is dropped.
            resetSingletons();
        }
        mManager = AvoidManager.getInstance(mApp);
        // Registered on the application; the broadcasts are delivered through the main looper,
        // which waitFor idles.
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mNoads.add(intent.getBooleanExtra(AvoidDetector.NOAD_EXTRA, false));
            }
        }, new IntentFilter(AvoidDetector.NOAD_ACTION));
        mServer = ReplacementServer.start(0).useAsProxy();
    }

    @After
    public void tearDown() throws InterruptedException {
        mServer.stop();
        // Removes the http proxy properties so later tests in this JVM don't route through the
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Locale.setDefault(mLocale);
        TimeZone.setDefault(mZone);
        // Drops the singletons so the next test builds them for its own application.
        resetSingletons();
    }

    /**
     * Drops the SDK's singletons once the old async thread has run its due tasks and ended, so that none of them
     * sets a singleton for the ended test's application after the reset.
     */
    private static void resetSingletons() throws InterruptedException {
        Object async = ReflectionHelpers.getStaticField(CustomThreadExecutorProxy.class, "sInstance");
        if (async != null) {
            // The async handler runs on its own looper thread; quitSafely lets messages that are
            // already due run and drops delayed ones.
            Looper looper = ((Handler) ReflectionHelpers.getField(async, "mAsyncHandler")).getLooper();
            looper.quitSafely();
            // join waits at most 5 s and doesn't fail if the thread is still alive then.
            looper.getThread().join(5000);
        }
        // Each of these classes holds its singleton in a static field named sInstance; null makes
        // the next getInstance build a fresh one.
        for (Class<?> c : new Class<?>[] {AvoidManager.class, NetStateMonitor.class, AdSdkSetting.class,
                CustomThreadExecutorProxy.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        // AlarmProxy keeps its instance in sAlarm instead.
        ReflectionHelpers.setStaticField(AlarmProxy.class, "sAlarm", null);
    }

    /**
     * Polls up to 500 × 20 ms and never fails by itself, so callers assert afterwards.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The extra 200 ms and idle let a broadcast sent just after the condition turned true
        // arrive, so the count asserts would see an unwanted extra one.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call gives a listener that writes its answer to mAnswer[0].
     */
    private AvoidManager.NoadListener answer() {
        return new AvoidManager.NoadListener() {
            @Override
            public void onNoadFinish(boolean isNoad) {
                mAnswer[0] = isNoad;
            }
        };
    }

    /**
     * Sets the SIM country ISO that the shadow TelephonyManager reports.
     */
    private void setSim(String country) {
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    @Test
    public void requestNoadStoresFlagBroadcastsAndAnswersFromStoreWithin8Hours() throws Exception {
        Locale.setDefault(Locale.CHINA); // shielded in stubs/data/avoid/shield.properties
        mManager.requestNoad(answer());
        // Waits for both the listener's answer and the broadcast.
        waitFor(() -> mAnswer[0] != null && mNoads.size() > 0);
        assertEquals(Boolean.TRUE, mAnswer[0]);
        assertEquals(1, mNoads.size());
        assertTrue(mNoads.get(0));
        assertTrue(mManager.isNoad());

        // Cleared so the next assert proves that the second call answered.
        mAnswer[0] = null;
        // With the server gone, an answer can only come from the stored flag; the fake clock
        // hasn't moved, so the result is still inside the 8 hours.
        mServer.stop();
        mManager.requestNoad(answer());
        assertEquals(Boolean.TRUE, mAnswer[0]); // at once, no request
        // The stored answer sends no new broadcast.
        assertEquals(1, mNoads.size());
    }

    @Test
    public void detectIsDirtyOnFirstRunAndOnChangeWithOrWithoutSim() {
        setSim("de");
        Locale.setDefault(Locale.GERMANY);
        AvoidDetector detector = new AvoidDetector(mApp);
        // A new detector's first detect is dirty. The same locale and SIM again are clean, even
        // for a fresh AvoidDetector, so the last seen values outlive the instance.
        assertTrue(detector.detect(mApp).dirty());
        assertFalse(detector.detect(mApp).dirty());
        assertFalse(new AvoidDetector(mApp).detect(mApp).dirty());
        // A locale change is dirty exactly once.
        Locale.setDefault(Locale.FRANCE);
        assertTrue(detector.detect(mApp).dirty());
        assertFalse(detector.detect(mApp).dirty());
        // Clearing the SIM country counts as a change too, again only once.
        setSim("");
        assertTrue(detector.detect(mApp).dirty());
        assertFalse(detector.detect(mApp).dirty());
        assertFalse(new AvoidDetector(mApp).detect(mApp).dirty());
    }

    @Test
    public void failuresReachListenerWithNull() throws Exception {
        AvoidHttpHandler.AvoidHttpListener listener = new AvoidHttpHandler.AvoidHttpListener() {
            @Override
            public void onAvoidFinish(AvoidHttpHandler.AvoidResponse ret) {
                mResponse[0] = ret;
            }
        };
        AvoidDetector.DetectInfo di = new AvoidDetector(mApp).detect(mApp);
        // Puts CID 0 into the request head; such a request must end with null at the listener.
        AvoidHttpHandler invalidCid = new AvoidHttpHandler(mApp, listener) {
            @Override
            protected JSONObject createHead() {
                try {
                    return super.createHead().put(CID, 0);
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        invalidCid.startRequest(di);
        // Asserted right after startRequest with no waiting, so this failure reaches the listener
        // before the call returns.
        assertNull(mResponse[0]);

        mResponse[0] = "none";
        // An HTML busy page instead of JSON as the response body must also give null.
        new AvoidHttpHandler(mApp, listener).onFinish(null, () -> "<html>busy</html>");
        assertNull(mResponse[0]);

        mResponse[0] = "none";
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, startRequest reports null as well.
        shadowOf(cm).setActiveNetworkInfo(null);
        new AvoidHttpHandler(mApp, listener).startRequest(di);
        assertNull(mResponse[0]);
    }

    @Test
    public void calculateCDaysBySelfCalOrTimeZoneAtLeastOne() {
        // UTC makes day boundaries independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(1, mManager.calculateCDays(0)); // no server time yet
        long now = 1700000000000L;
        // adsdk_avoider1 stores the first server time (now) and an install time 2.5 days earlier,
        // which gives 2 below.
        mApp.getSharedPreferences("adsdk_avoider1", Context.MODE_PRIVATE).edit()
                .putLong(AvoidDetector.TIME_STAMP, now)
                .putLong(AvoidDetector.INSTALL_TIME_STAMP, now - DAY * 5 / 2).commit();
        assertEquals(2, mManager.calculateCDays(0)); // self-cal: from the first server time

        // A non-empty adsdk_setting file before checkSelfCal makes calculateCDays use its argument
        // as the install time, as the next asserts show.
        mApp.getSharedPreferences("adsdk_setting", Context.MODE_PRIVATE).edit().putInt("any", 1).commit();
        AvoidManager.checkSelfCal(mApp);
        // the install time is taken as Asia/Shanghai time: 3 days - 8 hours
        assertEquals(2, mManager.calculateCDays(now - 3 * DAY));
        // An install time a day in the future still gives 1, the lower bound.
        assertEquals(1, mManager.calculateCDays(now + DAY));
    }

    @Test
    public void tickOrNetworkChangeRequestsOnlyWhenDirtyOrStale() throws Exception {
        setSim("de");
        Locale.setDefault(Locale.GERMANY);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // 3600000 ms = 1 hour; this alarm is already scheduled when the test begins.
        assertEquals(3600000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        // The first tick detects with dirty state and sends the first broadcast.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> mNoads.size() >= 1); // first detection
        // A tick with nothing changed and fresh data sends nothing.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Locale.setDefault(Locale.FRANCE);
        // The locale change makes the next tick dirty.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> mNoads.size() >= 2);
        assertEquals(2, mNoads.size()); // the unchanged tick sent nothing

        // 9 hours later a network change requests again (the listening starts after 6 s)
        ShadowSystemClock.advanceBy(Duration.ofHours(9));
        // A marker task on the async thread; waiting up to 10 s for it gives tasks already due
        // there time to run before the broadcasts.
        final boolean[] drained = new boolean[1];
        CustomThreadExecutorProxy.getInstance().runOnAsyncThread(() -> drained[0] = true, 0);
        for (int i = 0; i < 500 && !drained[0]; i++) {
            Thread.sleep(20);
        }
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can go back online afterwards.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline, then online: two broadcasts, so the receiver sees a change that ends on a
        // connected network.
        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(cm).setActiveNetworkInfo(network);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> mNoads.size() >= 3);
        // The 9 hours made the data stale, so the network change led to a third broadcast; with a
        // German SIM and French locale the result is not no-ad.
        assertEquals(3, mNoads.size());
        assertFalse(mManager.isNoad());
    }
}
