package com.prilatec.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/** SDK-wide settings and the advertising id. */
public class Common {
    /**
     * LogUtil reads this, and FCLog through it; it is off until setDebugging(true).
     */
    private static boolean sDebugging = false;
    private static String sGgTestDeviceid = "";

    /**
     * The device's Google advertising id. Called off the main thread; throws when Google Play
     * services cannot give it (the reasons ADS.ADIDSTATUS names).
     */
    public static String getADID(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // getAdvertisingIdInfo blocks on Google Play services and refuses to run on the main
        // thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public static String getGgTestDeviceid() {
        return sGgTestDeviceid;
    }

    public static void setDebugging(boolean debugging) {
        sDebugging = debugging;
    }

    static boolean isDebugging() {
        return sDebugging;
    }
}
