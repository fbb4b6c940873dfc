/*
 * Reacts to package broadcasts. When a package is newly installed rather than updated, and it
 * matches one of two package names stored through DimensionUtil, it checks that the install came
 * within three hours of the matching stored start time. It then uploads install statistics and
 * clears the stored values, so the same record is not reported twice. The advert branch also
 * passes the stored referrer URL to InstallReporter. Removal, replacement and change actions are
 * recognised but do nothing.
 */
package com.evrotia.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sytadex.go.launcherex.theme.classic.DimensionUtil;
import com.sytadex.go.statistics.StatisticsReporter;
import com.evrotia.business.util.InstallReporter;
import com.statistics.upload.InstallStatistics;

public class AppReceiver extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {
		
			// Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
			// package name.
			String pkg = intent.getData().getSchemeSpecificPart();
			Log.i("fwd", "yes?"+pkg);
			if (pkg == null) {
				return;
			}

			// EXTRA_REPLACING is true when ADDED is half of an update; a missing extra counts as a
			// fresh install.
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
					false);
			String action = intent.getAction();
			Log.i("fwd", "action?"+action);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
				String packageNameAdvert = DimensionUtil.getAdvertPackageName(context);
				String packageNameGoApp = DimensionUtil.getGoAppPackageName(context);
				Log.i("fwd", "packageNameAdvert?"+packageNameAdvert);
				Log.i("fwd", "packageNameGoApp?"+packageNameGoApp);
				if (pkg.equals(packageNameAdvert)){
					long startTime = DimensionUtil.getAdvertStartTime(context);
					Log.i("fwd", "startTime?"+startTime);
					// Three hours in milliseconds: 3 * 3600 * 1000 = 10,800,000, which fits in an
					// int. A start time cleared to 0 makes the difference equal to the current
					// epoch time, far above this limit, so a cleared record is never reported.
					long limitTime = 3 * 3600 * 1000;
					if (System.currentTimeMillis() - startTime < limitTime) {
						Log.i("fwd", "DOWNLOAD_TIME?"+(System.currentTimeMillis() - startTime));
						String advID = DimensionUtil.getAdvertId(context);
						String mApkIndexId = DimensionUtil.getApkIndexId(context);
						
						StatisticsReporter
									.init(context, context.getPackageName(), "","", "");
						InstallStatistics.uploadAdvertInstall(context, advID, mApkIndexId,
								context.getPackageName(), "");
						String referrerUrl = DimensionUtil.getReferrerUrl(context);
						
						InstallReporter.report(referrerUrl);
						Log.d("devuser", "安装回调："+referrerUrl);
						// Clearing after the upload resets the start time to 0, so a later install
						// of the same package falls outside the window.
						DimensionUtil.setApkIndexId(context, "");
						DimensionUtil.setAdvertId(context, "");
						DimensionUtil.setAdvertStartTime(context, 0l);
						DimensionUtil.setAdvertPackageName(context, "");
						try {
							// Holds the thread that called onReceive for 10,000 ms before
							// returning; an interrupt only prints the stack trace.
							Thread.sleep(10 * 1000l);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else if(pkg.equals(packageNameGoApp)){
					// Same three-hour check for the second stored package; only its name and start
					// time are cleared in this branch.
					long startTime = DimensionUtil.getGoAppStartTime(context);
					Log.i("fwd", "startTime?"+startTime);
					long limitTime = 3 * 3600 * 1000;
					if (System.currentTimeMillis() - startTime < limitTime) {
						Log.i("fwd", "DOWNLOAD_TIME?"+(System.currentTimeMillis() - startTime));
						
						StatisticsReporter
										.init(context, context.getPackageName(),
												"", "", "");
						InstallStatistics.uploadAppInstall(context, ThemeApplication.packageName, packageNameGoApp, "");
						DimensionUtil.setGoAppPackageName(context, "");
						DimensionUtil.setGoAppStartTime(context, 0L);
						try {
							Thread.sleep(10 * 1000l);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else {
					Log.i("fwd", "pkg.equals(packageNameAdvert)?"+(pkg.equals(packageNameAdvert)));
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
					&& !replacing) {
// REMOVED_APP
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
// UPDATED_APP
			} else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
// CHANGED_APP
			}
		}
	
}
