// Stand-in for the AdColony SDK, which is not available here: a plain working replacement.
// A request fills unless the zone id is empty (onRequestNotFilled); callbacks arrive later on the
// main looper. Showing opens, grants the reward to the global reward listener, then closes.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    private static Context sContext;
    private static AdColonyRewardListener sRewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        // The options are dropped here, unlike the AdColony SDK, which applies them when
        // configuring.
        return configure((Context) activity, appId);
    }

    public static boolean configure(Application application, AdColonyAppOptions options, String appId) {
        return configure((Context) application, appId);
    }

    private static boolean configure(Context context, String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        sContext = context;
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
    }

    static AdColonyRewardListener rewardListener() {
        return sRewardListener;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        // The options argument is ignored, and fill depends only on the zone id, unlike the
        // AdColony SDK, whose fill comes from its ad service.
        post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            }
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        post(() -> {
            if (zoneId == null || zoneId.isEmpty() || sContext == null) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyAdView(sContext, listener));
            }
        });
        return true;
    }
}
