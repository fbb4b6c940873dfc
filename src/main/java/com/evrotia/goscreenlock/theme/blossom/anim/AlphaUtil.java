package com.evrotia.goscreenlock.theme.blossom.anim;

import android.view.View;

public class AlphaUtil {

	/**
	 * Sets the view's opacity, 0 transparent to 1 opaque.
	 */
	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}
}
