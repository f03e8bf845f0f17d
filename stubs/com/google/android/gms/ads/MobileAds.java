// Stand-in for the Google Mobile Ads SDK, which is not available here: a plain working
// replacement. A load fills unless the ad unit id is empty, which answers no fill
// (AdRequest.ERROR_CODE_NO_FILL); callbacks arrive later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /**
     * Stands in for the person watching: whether they watch rewarded ads to the end. Only a
     * test or example sets it.
     */
    public static boolean viewerWatchesToEnd = true;

    /** Grants the reward to the listener when the viewer watches to the end. */
    public static Runnable reward(OnUserEarnedRewardListener listener) {
        return () -> {
            if (viewerWatchesToEnd && listener != null) {
                listener.onUserEarnedReward(new com.google.android.gms.ads.rewarded.RewardItem() {
                });
            }
        };
    }

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }

    /**
     * The configuration is dropped here, unlike Google Mobile Ads, which applies it to later ad
     * requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** Runs a network answer on the main looper, after the current call returns. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The answer to a load of the given ad unit: null when it fills, else the no-fill error. */
    public static LoadAdError loadError(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty()
                ? new LoadAdError(AdRequest.ERROR_CODE_NO_FILL) : null;
    }
}
