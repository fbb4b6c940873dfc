package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: Play services is there but needs an update. The
 * stand-in AdvertisingIdClient never throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
