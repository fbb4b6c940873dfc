package com.evrotia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evrotia.business.util.AdvertisingIdHelper;
import com.evrotia.goscreenlock.theme.blossom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplicationTest {

    /** Without Play services the ID lookup fails: statistics and the ad SDK get "UNABLE-TO-RETRIEVE". */
    @Test
    public void startUploadsStatisticsAndStartsTheAdSdkWithoutAnAdvertisingId() throws Exception {
        ThemeApplication application = (ThemeApplication) RuntimeEnvironment.getApplication();
        String initLog = startAgain(application);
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
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(application.getPackageManager()).installPackage(playServices);
        String initLog = startAgain(application);
        assertNotEquals("UNABLE-TO-RETRIEVE", application.googleAdId);
        assertTrue(lastLog("StatisticsReporter").endsWith(" adId=" + application.googleAdId));
        assertTrue(initLog, initLog.contains(" adId=" + application.googleAdId + " channel=200 "));

        // a lookup slower than 3 s: the stub lookup waits for ContextImpl's lock, held here
        ReflectionHelpers.setStaticField(AdvertisingIdHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ThemeApplication.class, "sdkInitDone", false);
        ShadowLog.clear();
        synchronized (Class.forName("android.app.ContextImpl")) {
            application.onCreate();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // the placeholder is uploaded and handed on once, the late ID is not
        assertEquals(1, ShadowLog.getLogsForTag("StatisticsReporter").size());
        assertTrue(lastLog("StatisticsReporter").endsWith(" adId=UNABLE-TO-RETRIEVE"));
        assertEquals(1, ShadowLog.getLogsForTag("AdSdkManager").size());
    }

    /**
     * The flag is static and an earlier test's start may have set it: once the test's own start
     * has done, clears it and starts again as on a first start.
     */
    static String startAgain(ThemeApplication application) throws InterruptedException {
        for (int i = 0; i < 100 && application.googleAdId == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(ThemeApplication.class, "sdkInitDone", false);
        ShadowLog.clear();
        application.onCreate();
        return awaitLog("AdSdkManager");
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
