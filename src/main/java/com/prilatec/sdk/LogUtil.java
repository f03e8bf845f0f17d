package com.prilatec.sdk;

import android.util.Log;

/** The SDK core's log, written only while debugging is on (Common.setDebugging). */
public class LogUtil {
    public static void write_Log(String tag, String msg) {
        if (Common.isDebugging()) {
            // A null or empty tag becomes the default tag, and String.valueOf writes a null
            // message as "null".
            Log.d(tag == null || tag.isEmpty() ? "Prilatec" : tag, String.valueOf(msg));
        }
    }
}
