package com.evrotia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.blossom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplicationTest {

    /** Without Play services the ID lookup fails: statistics and the ad SDK get "UNABLE-TO-RETRIEVE". */
    @Test
    public void startUploadsStatisticsAndStartsTheAdSdkWithoutAnAdvertisingId() throws Exception {
        ThemeApplication application = (ThemeApplication) RuntimeEnvironment.getApplication();
        String initLog = awaitLog("AdSdkManager");
        assertEquals("upload package=com.evrotia.goscreenlock.theme.blossom channel=1 product=0 adId=UNABLE-TO-RETRIEVE",
                lastLog("StatisticsReporter"));
        assertTrue(initLog, initLog.contains(" adId=UNABLE-TO-RETRIEVE channel=200 dataChannel=5 entrance=2 debug=true"));
        assertTrue(ThemeApplication.initialized);
        assertEquals("UNABLE-TO-RETRIEVE", application.googleAdId);
        assertTrue(lastLog("Tracker").startsWith(application.getString(R.string.ga_tracking_id) + " "));
    }

    /** With Play services the fetched ID is uploaded and handed to the ad SDK. */
    @Test
    public void startUploadsAndHandsOnAFetchedAdvertisingId() throws Exception {
        ThemeApplication application = (ThemeApplication) RuntimeEnvironment.getApplication();
        awaitLog("AdSdkManager");
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(application.getPackageManager()).installPackage(playServices);
        // the flag is static and the start before the test set it: clear it as on a first start
        ReflectionHelpers.setStaticField(ThemeApplication.class, "sdkInitDone", false);
        ShadowLog.clear();
        application.onCreate();
        String initLog = awaitLog("AdSdkManager");
        assertNotEquals("UNABLE-TO-RETRIEVE", application.googleAdId);
        assertTrue(lastLog("StatisticsReporter").endsWith(" adId=" + application.googleAdId));
        assertTrue(initLog, initLog.contains(" adId=" + application.googleAdId + " channel=200 "));
    }

    /** Idles the main looper until the tag logs, for up to 5 s. */
    static String awaitLog(String tag) throws InterruptedException {
        String log = lastLog(tag);
        for (int i = 0; i < 100 && log == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            log = lastLog(tag);
        }
        return log;
    }

    static String lastLog(String tag) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
