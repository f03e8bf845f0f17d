package com.prilatec.sdk.reward;

import com.prilatec.sdk.AdEntry;

/** The waterfall's side of a reward ad: adapters report here through BaseReward. */
public interface BridgeRewardListener {
    /**
     * Receives the entry whose network holds the ready ad.
     */
    void loadAd(AdEntry info);

    void showAd();

    void loadCompleted();

    void loadOpened();

    void loadClosed();

    void loadClicked();

    void loadSkipped();

    /**
     * Gets the log type given to BaseReward.loadFailed and the entry that failed.
     */
    void loadFailed(String status, AdEntry info);
}
