// Stand-in for the AppLovin SDK, which is not available here: a plain working replacement.
// A load fills unless the zone id is empty, which answers error 204 (no fill); callbacks arrive
// later on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /** The ad service: loads the next ad of a zone. */
    public static class AdService {
        public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
            post(() -> {
                if (zoneId == null || zoneId.isEmpty()) {
                    listener.failedToReceiveAd(204);
                } else {
                    listener.adReceived(new AppLovinAd());
                }
            });
        }
    }

    private final AdService adService = new AdService();

    /**
     * Each call makes a new instance here, unlike AppLovin, which returns the same instance for
     * the same key.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void initializeSdk(SdkInitializationListener listener) {
        post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AdService getAdService() {
        return adService;
    }
}
