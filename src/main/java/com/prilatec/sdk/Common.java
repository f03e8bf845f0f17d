package com.prilatec.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** SDK-wide settings and the advertising id. */
public class Common {
    private static final String PREFS = "prilatec_sdk";
    private static final String KEY_ADID = "adid";

    private static boolean sDebugging = false;
    private static String sGgTestDeviceid = "";

    /**
     * The advertising id of this install, created once and kept in the app's preferences. Called
     * off the main thread; throws when there is no context.
     */
    public static synchronized String getADID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String adid = prefs.getString(KEY_ADID, "");
        if (adid.isEmpty()) {
            adid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ADID, adid).apply();
        }
        return adid;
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
