package com.sytadex.go.launcherex.theme.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShuffleViewTest {

	@Test
	public void balloonsFlyFromTheLeftUntilStopped() throws Exception {
		// frames run only as the clock advances, not all at once on idle
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShuffleView shuffleView = new ShuffleView(activity);
		shuffleView.attachToActivity(activity);
		assertSame(activity.getWindow().getDecorView(), shuffleView.getParent());
		assertTrue(shuffleView.isShuffling());
		shuffleView.start();
		for (int i = 0; i < 100 && shuffleView.getChildCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		View balloon = shuffleView.getChildAt(0);
		fly(1500);
		assertTrue(balloon.getX() > 0);
		// a balloon at the end of its path leaves the layout
		fly(1600);
		assertNull(balloon.getParent());
		shuffleView.stop();
		assertFalse(shuffleView.isShuffling());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// ended animators put a balloon at the end of its path, past the right edge
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertTrue(balloon.getX() >= width - 1);
		Thread.sleep(300);
		fly(16);
		int count = shuffleView.getChildCount();
		Thread.sleep(300);
		fly(16);
		assertEquals(count, shuffleView.getChildCount());
	}

	/** Moves the clock a frame at a time, as a paused choreographer draws only then. */
	private static void fly(int millis) {
		for (int i = 0; i < millis; i += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
