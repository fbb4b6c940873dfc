/*
 * Starts a stub server, builds the activity named by the screen system property, lets it run for
 * about two seconds, then lays out and draws its decor view into a 480 by 800 bitmap, saves that
 * as PNG and walks the view tree for visible text. The server is stopped in a finally block, so a
 * failed build or draw still shuts it down.
 */
package com.evrotia.goscreenlock.theme.blossom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The README's start command: opens one screen of the app under Robolectric, with the stubs/
 * server started, writes target/screen.png and prints the texts on screen.
 * mvn -q test -Dtest=ScreenStart -Dscreen=fully.qualified.ActivityClass
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ScreenStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			// Without -Dscreen the locker screen is drawn.
			String name = System.getProperty("screen", "com.evrotia.goscreenlock.theme.blossom.locker.LockerActivity");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
			// frames come as the clock moves, not each time idling asks, so animations (the ad
			// example's balloons) are drawn in flight rather than run through
			ShadowChoreographer.setPaused(true);
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Twenty rounds of a real 100 ms sleep, which lets background threads post their
			// results, followed by 100 ms of main looper time, which runs them and moves
			// animations on.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			View decor = activity.getWindow().getDecorView();
			// The same size as the w480dp-h800dp qualifier, so the drawing matches the configured
			// screen.
			int width = 480;
			int height = 800;
			// Measure and layout are done by hand with exact sizes so the decor has bounds to draw
			// at.
			decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, width, height);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A new ARGB bitmap is transparent, so white is laid under the views first.
			canvas.drawColor(Color.WHITE);
			decor.draw(canvas);
			File out = new File(System.getProperty("user.dir"), "target/screen.png");
			// Creates target/ if it does not exist yet.
			out.getParentFile().mkdirs();
			try (OutputStream stream = new FileOutputStream(out)) {
				// PNG is lossless, so the quality argument of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("screen " + name + " drawn into " + out);
			printTexts(decor);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// A view that is INVISIBLE or GONE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass, such as a Button, is printed if its text is not empty.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
