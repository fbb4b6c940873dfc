/*
 * Checks the receiver that the manifest declares for package-install actions, with a local HTTP
 * server on a loopback port receiving its referrer request. Before each test the server is started
 * and DimensionUtil is loaded with an advert package, a start time one hour back, an advert id, an
 * apk index and the server's referrer URL. After each test the server stops. broadcast resolves
 * the receiver from the package manager and calls onReceive directly. The tests then read the
 * queued request paths, the last InstallStatistics log line and the values DimensionUtil holds
 * afterwards.
 */
package com.evrotia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.sytadex.go.launcherex.theme.classic.DimensionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    /**
     * The Robolectric application; DimensionUtil reads and writes its stored values through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server's handler runs on the server's own thread, so paths reach the test through a
     * blocking queue that the tests poll with a timeout.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer referrerServer;
    private String referrerUrl;

    @Before
    public void startReferrerServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        referrerServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        referrerServer.createContext("/", exchange -> {
            // Records path and query only, e.g. "/referrer?advert=ad7", which is what the first
            // test compares.
            requests.add(exchange.getRequestURI().toString());
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        referrerServer.start();
        // Built after start() because the chosen port is known only then.
        referrerUrl = "http://127.0.0.1:" + referrerServer.getAddress().getPort() + "/referrer?advert=ad7";
        DimensionUtil.setAdvertPackageName(context, "com.example.advert");
        // One hour back; the third test moves it to just over three hours back and expects no
        // report.
        DimensionUtil.setAdvertStartTime(context, System.currentTimeMillis() - 3600 * 1000L);
        DimensionUtil.setAdvertId(context, "ad7");
        DimensionUtil.setApkIndexId(context, "12");
        DimensionUtil.setReferrerUrl(context, referrerUrl);
    }

    @After
    public void stopReferrerServer() {
        referrerServer.stop(0);
    }

    /**
     * Hands the broadcast to the receiver that the manifest names for it (Robolectric's own delivery
     * drops the filter's package scheme); the interrupt cuts the receiver's 10 s wait short.
     */
    private void broadcast(String action, String packageName, boolean replacing) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        // Takes the first matching receiver; get(0) throws if the manifest declares none for this
        // intent.
        ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        Thread.currentThread().interrupt();
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
        // Clears the interrupt flag if the receiver left it set, so a later timed poll does not
        // throw InterruptedException at once.
        Thread.interrupted();
    }

    @Test
    public void freshInstallOfTheAdvertReportsTheReferrerAndClearsTheAdvert() throws Exception {
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.advert", false);
        // The request may arrive after onReceive returns, so the test waits up to 10 s for it.
        assertEquals("/referrer?advert=ad7", requests.poll(10, TimeUnit.SECONDS));
        assertEquals("advert install advert=ad7 apkIndex=12 package=com.evrotia.goscreenlock.theme.blossom extra=",
                ThemeApplicationTest.lastLog("InstallStatistics"));
        // A reported advert install resets all four advert values: strings to empty and the start
        // time to 0.
        assertEquals("", DimensionUtil.getAdvertPackageName(context));
        assertEquals(0L, DimensionUtil.getAdvertStartTime(context));
        assertEquals("", DimensionUtil.getAdvertId(context));
        assertEquals("", DimensionUtil.getApkIndexId(context));
    }

    @Test
    public void freshInstallOfTheAppClearsItsNameAndTimeOnly() throws Exception {
        // The app name and a start time one minute back are set so the installed package matches
        // the app rather than the advert.
        DimensionUtil.setGoAppPackageName(context, "com.example.app");
        DimensionUtil.setGoAppStartTime(context, System.currentTimeMillis() - 60 * 1000L);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app", false);
        assertEquals("app install package=com.evrotia.goscreenlock.theme.blossom installed=com.example.app extra=",
                ThemeApplicationTest.lastLog("InstallStatistics"));
        assertEquals("", DimensionUtil.getGoAppPackageName(context));
        assertEquals(0L, DimensionUtil.getGoAppStartTime(context));
        // The advert values set before the test are left as they were.
        assertEquals("com.example.advert", DimensionUtil.getAdvertPackageName(context));
    }

    @Test
    public void replacingInstallOtherPackageOrOldStartReportNothing() throws Exception {
        // Four broadcasts the receiver is expected to ignore: a replacing add, a replace, an add
        // for an unrelated package, and an add of the advert after its start time has been pushed
        // back over three hours.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.advert", true);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.advert", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other", false);
        DimensionUtil.setAdvertStartTime(context, System.currentTimeMillis() - 3 * 3600 * 1000L - 1000L);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.advert", false);
        // A short wait is enough for a negative check; null means no request reached the server.
        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
        assertTrue(ShadowLog.getLogsForTag("InstallStatistics").isEmpty());
        // Since nothing was reported, the advert values stay stored.
        assertEquals("com.example.advert", DimensionUtil.getAdvertPackageName(context));
        assertEquals("ad7", DimensionUtil.getAdvertId(context));
    }
}
