/*
 * Finishes inside onCreate, so it never stays on screen. A missing extra reads as 0, which is
 * never a resource id, and shows nothing.
 */
package com.evrotia.goscreenlock.theme.blossom.switcher.handler;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 显示extra "stringId"指定的提示, 然后结束
 */
public class ToastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int stringId = getIntent().getIntExtra("stringId", 0);
		if (stringId != 0) {
			Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
