// Stand-in for the AdColony SDK, which is not available here: a plain working replacement.
// A request fills unless the zone id is empty (onRequestNotFilled); callbacks arrive later on the
// main looper. Showing opens, grants the reward to the global reward listener, then closes.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean used;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (used) {
            return false;
        }
        used = true;
        AdColony.post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.rewardListener();
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(true));
            }
            AdColony.post(() -> listener.onClosed(this));
        });
        return true;
    }

    public boolean isExpired() {
        return used;
    }

    public boolean destroy() {
        used = true;
        return true;
    }
}
