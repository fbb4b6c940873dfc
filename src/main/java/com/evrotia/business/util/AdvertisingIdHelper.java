/*
 * Fetches the Google advertising ID through a lazily created singleton that keeps the first
 * Context it is given. fetchAdvertisingId blocks on Play Services. Before blocking, it schedules a
 * 3-second main-thread check that calls the callback if no fetch has succeeded. Any exception
 * leaves the placeholder "UNABLE-TO-RETRIEVE" as the result.
 */
package com.evrotia.business.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evrotia.business.ThemeApplication;

import java.io.IOException;

public class AdvertisingIdHelper {
    /**
     * Set true only after a successful fetch and never reset, so once one fetch succeeds no later
     * timeout check calls its callback.
     */
    private boolean adIdFetched;
    private Context context;
    private static AdvertisingIdHelper instance;
    private final static String TAG = AdvertisingIdHelper.class.getName();

    private AdvertisingIdHelper(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public synchronized static AdvertisingIdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisingIdHelper(context);
        }
        return instance;
    }

    public String fetchAdvertisingId(final ThemeApplication.GoogleIdCallback callback) {
        AdvertisingIdClient.Info adInfo = null;
        String adId = "UNABLE-TO-RETRIEVE";
        try {
            // Notify the callback if the id has not arrived within 3 seconds
            ThemeApplication.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adIdFetched) {
                        callback.onFinished();
                    }
                }
            }, 3000);
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adIdFetched = true;
        } catch (GooglePlayServicesNotAvailableException error) {
            Logger.logError("GooglePlayServicesNotAvailableException");
        } catch (GooglePlayServicesRepairableException error) {
            Logger.logError("GooglePlayServicesRepairableException");
        } catch (IllegalStateException error) {
            Logger.logError("IllegalStateException");
        } catch (IOException error) {
            Logger.logError("IOException");
        } catch (Exception error) {
            Logger.logError("Exception");
        }
        // ThemeApplication treats a null or empty ID like the placeholder.
        if (adInfo != null) {
            return adInfo.getId();
        }
        return adId;
    }

}
