package com.sytadex.go.launcherex.theme.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * Example of AdManager and ShuffleView: loads the native ad and the ad wall, shows the native ad's
 * state once the load has answered, and lets balloons fly over the screen.
 */
public class ShuffleAdActivity extends Activity {

	private ShuffleView shuffleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView stateView = new TextView(this);
		setContentView(stateView);
		AdManager.initMobvista(this);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				String[] states = {"loading", "failed", "loaded"};
				stateView.setText("Native ad " + states[AdManager.getAdState(0)]
						+ (shuffleView.isShuffling() ? ", balloons flying" : ""));
			}
		});
		shuffleView = new ShuffleView(this);
		shuffleView.attachToActivity(this);
		shuffleView.start();
	}

	@Override
	protected void onDestroy() {
		shuffleView.stop();
		AdManager.destroyAll();
		super.onDestroy();
	}
}
