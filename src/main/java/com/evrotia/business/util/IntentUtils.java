/*
 * Checks whether a package is installed and opens URLs with an ACTION_VIEW intent, turning
 * failures into false instead of exceptions.
 */
package com.evrotia.business.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class IntentUtils {

	public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        // A null context or package name yields false without querying PackageManager.
        if (context != null && packageName != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means it is installed.
                packageManager.getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
                isInstalled = true;

			} catch (PackageManager.NameNotFoundException error) {
				isInstalled = false;
			} catch (Exception error) {
				isInstalled = false;
			}
		}
		return isInstalled;
	}

	public static void openUrlSafely(String url, Context context) {
        if (url != null) {
			try {
                // startViewIntent catches startActivity failures itself and returns false; that
                // result is ignored here.
                startViewIntent(context, url);
            } catch (Exception e) {
                startViewIntent(context, url);
            }
		}
	}

	public static boolean startViewIntent(Context context, String url) {
        boolean result = false;

        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // NEW_TASK lets the activity start from a non-Activity context such as the
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    result = true;
                } catch (ActivityNotFoundException error) {
                    result = false;
                } catch (Exception error) {
                    result = false;
                }
            }
        }
        return result;
    }
}
