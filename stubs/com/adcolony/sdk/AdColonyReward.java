// Stand-in for the AdColony SDK, which is not available here: a plain working replacement.
// A request fills unless the zone id is empty (onRequestNotFilled); callbacks arrive later on the
// main looper. Showing opens, grants the reward to the global reward listener, then closes.
package com.adcolony.sdk;

public class AdColonyReward {
    private final boolean success;

    AdColonyReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
