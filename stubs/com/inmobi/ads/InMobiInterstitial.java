// Stand-in for the InMobi SDK, which is not available here: a plain working replacement.
// init answers after it returns (an empty account id is an error); a load fills unless the
// placement id is 0 (NO_FILL); callbacks arrive later on the main looper.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

/** A full-screen ad; showing it displays, unlocks the reward, then dismisses. */
public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        InMobiSdk.post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            } else {
                ready = true;
                AdMetaInfo info = new AdMetaInfo(placementId);
                listener.onAdFetchSuccessful(this, info);
                listener.onAdLoadSucceeded(this, info);
            }
        });
    }

    public AdMetaInfo getAdMetaInfo() {
        return new AdMetaInfo(placementId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        InMobiSdk.post(() -> {
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this, new AdMetaInfo(placementId));
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("placement", placementId);
            listener.onRewardsUnlocked(this, rewards);
            InMobiSdk.post(() -> listener.onAdDismissed(this));
        });
    }
}
