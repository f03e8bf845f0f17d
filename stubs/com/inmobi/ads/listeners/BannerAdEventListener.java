// Stand-in for the InMobi SDK, which is not available here: a plain working replacement.
// init answers after it returns (an empty account id is an error); a load fills unless the
// placement id is 0 (NO_FILL); callbacks arrive later on the main looper.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

public abstract class BannerAdEventListener {
    public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info) {
    }

    public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
    }

    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
    }

    public void onAdDisplayed(InMobiBanner ad) {
    }

    public void onAdDismissed(InMobiBanner ad) {
    }

    public void onUserLeftApplication(InMobiBanner ad) {
    }

    public void onRewardsUnlocked(InMobiBanner ad, Map<Object, Object> rewards) {
    }

    public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
    }
}
