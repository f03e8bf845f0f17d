// Stand-in for the ironSource mediation SDK, which is not available here: a plain working
// replacement. Loads fill unless the app key (or banner placement) is empty, which answers the
// no-fill codes (interstitial 1158, rewarded video 1058, banner 606); callbacks arrive later on the
// main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.InterstitialPlacement;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.UUID;

/**
 * Imitates ironSource's static ad API: init only stores the app key, and each load or show answers
 * through the listener registered at that moment, later on the main looper.
 */
public class IronSource {
    public enum AD_UNIT { BANNER }

    private static String sAppKey = "";
    private static String sAdvertiserId;
    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoManualListener sRewardListener;
    private static boolean sInterstitialReady;
    private static boolean sRewardedVideoReady;

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static synchronized String getAdvertiserId(Context context) {
        if (sAdvertiserId == null) {
            // A random id made once per process in this stub, unlike the ironSource SDK, which
            // returns the device's advertising id.
            sAdvertiserId = UUID.randomUUID().toString();
        }
        return sAdvertiserId;
    }

    public static void setUserId(String userId) {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        sAppKey = appKey == null ? "" : appKey;
    }

    public static void setMetaData(String key, String value) {
    }

    /**
     * Empty in this stub, while the ironSource SDK uses these lifecycle calls to follow the app's
     * activity.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    // Interstitial

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        final InterstitialListener listener = sInterstitialListener;
        final boolean fills = !sAppKey.isEmpty();
        post(() -> {
            sInterstitialReady = fills;
            if (fills) {
                listener.onInterstitialAdReady();
            } else {
                listener.onInterstitialAdLoadFailed(new IronSourceError(1158, "No ads to show"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static InterstitialPlacement getInterstitialPlacementInfo(String placementName) {
        return new InterstitialPlacement(placementName);
    }

    public static void showInterstitial(String placementName) {
        final InterstitialListener listener = sInterstitialListener;
        sInterstitialReady = false;
        post(() -> {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            post(listener::onInterstitialAdClosed);
        });
    }

    // Rewarded video

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        sRewardListener = listener;
    }

    public static void loadRewardedVideo() {
        final RewardedVideoManualListener listener = sRewardListener;
        final boolean fills = !sAppKey.isEmpty();
        post(() -> {
            sRewardedVideoReady = fills;
            if (fills) {
                listener.onRewardedVideoAdReady();
            } else {
                listener.onRewardedVideoAdLoadFailed(new IronSourceError(1058, "No ads to show"));
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoReady;
    }

    public static void showRewardedVideo(String placementName) {
        final RewardedVideoManualListener listener = sRewardListener;
        sRewardedVideoReady = false;
        post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement());
            post(listener::onRewardedVideoAdClosed);
        });
    }

    // Banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        post(() -> {
            if (banner.listener == null) {
                return;
            }
            if (placementName == null || placementName.isEmpty() || sAppKey.isEmpty()) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(606, "No ads to show"));
            } else {
                banner.listener.onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.listener = null;
            banner.removeAllViews();
        }
    }
}
