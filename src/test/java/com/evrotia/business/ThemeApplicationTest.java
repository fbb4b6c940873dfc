package com.evrotia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evrotia.goscreenlock.theme.blossom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplicationTest {

    /** Without Play services the ID lookup fails: statistics and the ad SDK get "UNABLE-TO-RETRIEVE". */
    @Test
    public void startUploadsStatisticsAndStartsTheAdSdkWithoutAnAdvertisingId() throws Exception {
        ThemeApplication application = (ThemeApplication) RuntimeEnvironment.getApplication();
        String initLog = lastLog("AdSdkManager");
        for (int i = 0; i < 100 && initLog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            initLog = lastLog("AdSdkManager");
        }
        assertEquals("upload package=com.evrotia.goscreenlock.theme.blossom channel=1 product=0 adId=UNABLE-TO-RETRIEVE",
                lastLog("StatisticsReporter"));
        assertTrue(initLog, initLog.contains(" adId=UNABLE-TO-RETRIEVE channel=200 dataChannel=5 entrance=2 debug=true"));
        assertTrue(ThemeApplication.initialized);
        assertEquals("UNABLE-TO-RETRIEVE", application.googleAdId);
        assertTrue(lastLog("Tracker").startsWith(application.getString(R.string.ga_tracking_id) + " "));
    }

    static String lastLog(String tag) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
