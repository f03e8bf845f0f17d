// Stand-in for the Vungle SDK, which is not available here: a plain working replacement.
// A load fills unless the placement id is empty (VungleException code 1, no fill); callbacks
// arrive later on the main looper. Playing starts, is viewed, rewards, then ends.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

/**
 * Imitates Vungle: a filled load adds its placement to LOADED, and playAd removes it, then posts
 * start, viewed, rewarded and, one post later, end.
 */
public class Vungle {
    private static boolean sInitialized;
    private static Context sContext;
    static final Set<String> LOADED = new HashSet<>();

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void init(String appId, Context context, InitCallback callback) {
        post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
            } else {
                sInitialized = true;
                sContext = context;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    static Context context() {
        return sContext;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
            } else {
                LOADED.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return LOADED.contains(placementId);
    }

    /**
     * Empty here, while the real SDK keeps these texts for its rewarded-ad close dialog.
     */
    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        final boolean ready = LOADED.remove(placementId);
        post(() -> {
            if (!ready) {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            post(() -> {
                callback.onAdEnd(placementId, true, false);
                callback.onAdEnd(placementId);
            });
        });
    }
}
