// Stand-in for the Unity Ads SDK, which is not available here: a plain working replacement.
// isInitialized() is true once initialization has completed, later on the main looper; a load
// fills unless the placement id is empty (NO_FILL); callbacks arrive later on the main looper.
// Showing starts, then completes; showing a placement that is not loaded fails.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static boolean sInitialized;
    private static final Set<String> sLoaded = new HashSet<>();

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "empty game id");
            } else {
                sInitialized = true;
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill");
            } else {
                sLoaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        final boolean ready = sLoaded.remove(placementId);
        post(() -> {
            if (!ready) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not loaded");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            // This stub always completes a show as COMPLETED and never reports a click, unlike
            // Unity Ads, where a skipped ad ends as SKIPPED.
            post(() -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
        });
    }
}
