/*
 * Starts ForSearch through Robolectric and checks that the manifest's package name, the app_name
 * string and the theme_set layout with its theme_apply view all load from the built resources.
 */
package com.evrotia.goscreenlock.theme.blossom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBuildTest {

	@Test
	public void startsAnActivityOfTheManifestAndReadsItsResources() throws Exception {
		Activity activity = Robolectric.buildActivity(ForSearch.class).setup().get();
		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		assertEquals("com.evrotia.goscreenlock.theme.blossom", info.packageName);
		assertEquals("Blossom", activity.getString(R.string.app_name));
		// Inflated with no parent, only to check that the view tree resolves.
		View settings = activity.getLayoutInflater().inflate(R.layout.theme_set, null);
		assertNotNull(settings.findViewById(R.id.theme_apply));
	}
}
