// Stand-in for the InMobi SDK, which is not available here: a plain working replacement.
// init answers after it returns (an empty account id is an error); a load fills unless the
// placement id is 0 (NO_FILL); callbacks arrive later on the main looper.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        post(() -> listener.onInitializationComplete(accountId == null || accountId.isEmpty()
                ? new Error("Invalid account id") : null));
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
