/*
 * Tests AdManager's static state: the state of native ads per index, the two response flags, and
 * the timing of the Mobvista welcome ad and wall preload. Each test instance builds its own
 * Activity to use as the context. destroyAll in @After resets the static state so later tests
 * start clean.
 */
package com.sytadex.go.launcherex.theme.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void destroyAds() {
		AdManager.destroyAll();
	}

	@Test
	public void statesFollowTheListenerPerIndex() {
		AdManager.loadNativeAd(activity, 1, "placement");
		AdManager.loadNativeAd(activity, 2, "");
		// Both states read 0 until the main looper idles and the load answers arrive.
		assertEquals(0, AdManager.getAdState(1));
		assertEquals(0, AdManager.getAdState(2));
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the index loaded with a placement reads 2, the index with an empty
		// placement reads 1, and both response flags are set.
		assertEquals(2, AdManager.getAdState(1));
		assertEquals(1, AdManager.getAdState(2));
		assertTrue(AdManager.adResponded);
		assertTrue(AdManager.adFailed);
		assertNotNull(AdManager.getNativeAd(1));
		// setAdState with true gives state 1, and with false gives state 2.
		AdManager.setAdState(1, true);
		assertEquals(1, AdManager.getAdState(1));
		AdManager.setAdState(2, false);
		assertEquals(2, AdManager.getAdState(2));
		// destroyAll drops the stored ad and resets every tested state to 0.
		AdManager.destroyAll();
		assertNull(AdManager.getNativeAd(1));
		assertEquals(0, AdManager.getAdState(2));
	}

	@Test
	public void initMobvistaLoadsTheWelcomeAdAndPreloadsTheWallAfterTenSeconds() {
		AdManager.initMobvista(activity);
		// At 9.9 s the welcome ad at index 0 reads 2, but no preloadWall log has appeared yet. The
		// last 100 ms reach 10 s and bring the log.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
		assertEquals(2, AdManager.getAdState(0));
		assertTrue(ShadowLog.getLogsForTag("MobvistaAd").stream().noneMatch(log -> log.msg.startsWith("preloadWall")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ShadowLog.getLogsForTag("MobvistaAd").stream().anyMatch(log -> log.msg.startsWith("preloadWall")));
		// leaving within the 10 s releases the wall, and the delayed preload skips it
		AdManager.initMobvista(activity);
		// destroyAll runs right after a new init, and the log is cleared, so any MobvistaAd log
		// during the next 10 s would come from the delayed preload.
		AdManager.destroyAll();
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertTrue(ShadowLog.getLogsForTag("MobvistaAd").isEmpty());
	}
}
