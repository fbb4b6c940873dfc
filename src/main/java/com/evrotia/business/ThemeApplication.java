/*
 * Starts app-wide setup. A worker thread fetches the Google advertising ID and uploads statistics
 * with it. It then posts ad SDK initialisation to the main thread, after which InitCallback is
 * told and initialized is set. AdvertisingIdHelper can also fire a 3-second timeout callback on
 * the main thread that runs the same steps with the placeholder ID, and claimSdkInit lets only the
 * first of the two paths continue. onCreate also builds a Google Analytics tracker, and static
 * helpers post runnables to the main looper.
 */
package com.evrotia.business;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sytadex.go.launcherex.theme.classic.ChannelUtil;
import com.sytadex.go.launcherex.theme.loading.LogUtil;
import com.sytadex.go.statistics.StatisticsReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evrotia.business.util.AdvertisingIdHelper;
import com.evrotia.commerce.ad.AdSdkManager;
import com.evrotia.goscreenlock.theme.blossom.R;

public class ThemeApplication extends Application {
    /**
     * Written by the worker thread and by the timeout callback, and read later by initSdk on the
     * main thread.
     */
    protected String googleAdId;

    /**
     * Becomes true on the main thread only after initSdk and onReady have run.
     */
    public static boolean initialized;

    /**
     * Bound to the main looper when the class loads, so anything posted through it runs on the
     * main thread whichever thread posts it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set through claimSdkInit by the first of the timeout path and the worker, so only one of
     * them uploads statistics and starts the SDK.
     */
    private static boolean sdkInitDone = false;

    /**
     * Set in onCreate; AppReceiver reads it when reporting an app install.
     */
    public static String packageName;

    private static Context appContext;

    private static InitCallback initCallback;

    private static Application application;

    public interface GoogleIdCallback {
        public void onFinished();
    }

    public interface InitCallback {
        public void onReady();
    }

    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    
    @Override
    public void onCreate() {
        // The worker thread started here uses its own captured package name and
        // getApplicationContext, so it does not rely on the static fields assigned below.
        initAdvertisingAndSdk();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        packageName = this.getPackageName();
        appContext = this.getApplicationContext();
        application = this;
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        String trackingID = getResources().getString(R.string.ga_tracking_id);
        tracker = analytics.newTracker(trackingID);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    private void initAdvertisingAndSdk() {
        final String packageName = this.getPackageName();
        AdSdkManager.setDebugMode(true);
        new Thread(new Runnable() {
            public void run() {
                final Context applicationContext = getApplicationContext();
                if (applicationContext != null) {
                    LogUtil.log("lky", "googleAdvertisingIdUtils  start");
                    AdvertisingIdHelper helper = AdvertisingIdHelper.getInstance(applicationContext);
                    // Blocks this worker thread until Play Services answers or fails; meanwhile
                    // the callback may run on the main thread once 3 s pass without a successful
                    // fetch.
                    googleAdId = helper.fetchAdvertisingId(new GoogleIdCallback() {

                        @Override
                        public void onFinished() {
                            if (claimSdkInit()) {
                                LogUtil.log("lky", "IGoogleIdCallback  End mGoogleId-->" + googleAdId);
                                // The timeout path reports with the placeholder, whatever
                                // googleAdId held before.
                                googleAdId = "UNABLE-TO-RETRIEVE";
                                StatisticsReporter.init(applicationContext, packageName, ChannelUtil.getChannel(applicationContext), "0", googleAdId).upload();
                                postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                            initSdk();
                        sdkInitDone = true;
                                        if (initCallback != null) {
                                            initCallback.onReady();
                                        }
                                        initialized = true;
                        LogUtil.log("lky", "IGoogleIdCallback 初始化完成sdk");
                    }
                });
                

                            }

                        }
                    });
                    LogUtil.log("lky", "googleAdvertisingIdUtils  End mGoogleId-->" + googleAdId);
                    // A null, empty or placeholder value in any letter case is stored as
                    // "UNABLE-TO-RETRIEVE".
                    if (googleAdId == null || googleAdId.isEmpty()
                            || googleAdId.equalsIgnoreCase("UNABLE-TO-RETRIEVE")) {
                        googleAdId = "UNABLE-TO-RETRIEVE";
                        LogUtil.log("lky", "googleAdvertisingIdUtils  is null");
                    }
                    // If the fetch takes 5 s, the timeout claims first at 3 s and this returns. If
                    // it succeeds in 1 s, adIdFetched stops the timeout. If it fails in 1 s, this
                    // path claims first and the later timeout callback gets false.
                    if (!claimSdkInit()) {
                        // the timeout path has already uploaded and started the SDK
                        return;
                    }
                    // The upload runs on this worker thread; only SDK start and the ready signal
                    // are posted to the main thread.
                    StatisticsReporter.init(applicationContext, packageName, ChannelUtil.getChannel(applicationContext), "0", googleAdId)
                            .upload();
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            initSdk();
                            sdkInitDone = true;
                            LogUtil.log("lky", "初始化完成sdk");
                            if (initCallback != null) {
                                initCallback.onReady();
                            }
                            // Either path sets the flag, after initSdk and onReady.
                            initialized = true;
                        }
                    });
                    
                }
            }
        }).start();

    }

    /**
     * True for the first caller only.
     */
    private static synchronized boolean claimSdkInit() {
        // Synchronized on the class, so the read and the set happen as one step between the worker
        // and the main thread.
        boolean first = !sdkInitDone;
        sdkInitDone = true;
        return first;
    }

    /**
     * 初始化sdk
     */
    void initSdk() {
        // Reads googleAdId when it runs, so it uses whichever value the field holds at that
        // moment; the fixed string arguments are passed as they stand.
        AdSdkManager.initSdk(getApplicationContext(), getProcessName(getApplicationContext()),
                StatisticsReporter.getClientId(getApplicationContext()), "7", googleAdId, "200", "5", "2");
    }

    private String getProcessName(Context context) {
        // Finds this process by matching its pid in the running process list; returns an empty
        // string when no entry matches.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }

    /**
     * Posts go through mainHandler; the delayed variant takes its delay in milliseconds, as
     * AdvertisingIdHelper does for its 3000 ms timeout.
     */
    public static void postToMainThread(Runnable runnable) {
        postToHandler(mainHandler, runnable);
    }

    private static void postToHandler(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delay) {
        postToHandlerDelayed(mainHandler, runnable, delay);
    }

    private static void postToHandlerDelayed(Handler handler, Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

}
