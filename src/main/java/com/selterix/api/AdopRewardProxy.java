/*
 * Loads and shows rewarded ads per zone id, keeping one zone object per id in a map on a single
 * shared instance and reporting outcomes to one finish listener. Show on an unloaded zone starts a
 * load, and the SDK's load callback then shows the ad because isLoadOnly is still false; a plain
 * Load sets isLoadOnly, so that load only marks the zone ready. Each ad that goes on screen starts
 * a preload of the next one, completion is recorded in isCompleted, and closing the ad reports OK
 * with that flag. SDK load and show calls are posted to the activity's UI thread.
 */
package com.selterix.api;

import android.app.Activity;
import android.util.Log;

import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.reward.RewardListener;

import java.util.HashMap;
import java.util.Map;

public class AdopRewardProxy {
    public interface IFinishListener {
        void onFinished(int resultCode, String reason, boolean isCompleted);
    }

    public static final int kResult_OK = 0;
    public static final int kResult_Error = 1;

    /**
     * Shared by every zone and called from the failure and close callbacks, so it must be set
     * before any shown ad reaches those callbacks.
     */
    protected AdopRewardProxy.IFinishListener m_finishListener = null;
    private static AdopRewardProxy s_instance;

    /**
     * Keyed by zone id; a zone is created on the first Load or Show for its id and reused after
     * that.
     */
    private Map<String, AdopRewardZone> rewardZones = new HashMap<>();

    private AdopRewardProxy() {
    }

    public void setFinishListener(IFinishListener listener) {
        m_finishListener = listener;
    }

    /**
     * Creates and registers the zone on first use, then loads it in preload mode so the ad is kept
     * until a later Show.
     */
    public void LoadRewardZone(String sZoneId) {
        if (rewardZones.containsKey(sZoneId)) {
            rewardZones.get(sZoneId).Load();
        } else {
            AdopRewardZone adopRewardZone = AddAdopRewardZone(sZoneId);
            rewardZones.put(sZoneId, adopRewardZone);
            rewardZones.get(sZoneId).Load();
        }
    }

    public void ShowRewardZone(String sZoneId) {
        if (rewardZones.containsKey(sZoneId)) {
            rewardZones.get(sZoneId).Show();
        } else {
            AdopRewardZone adopRewardZone = AddAdopRewardZone(sZoneId);
            rewardZones.put(sZoneId, adopRewardZone);
            rewardZones.get(sZoneId).Show();
        }
    }

    private AdopRewardZone AddAdopRewardZone(String zoneId) {
        // The activity comes from ApiClient, so ApiClient.init must have stored one before the
        // first zone is created.
        final AdopRewardZone zone = new AdopRewardZone(ApiClient.getInstance().getActivity(), zoneId);

        zone.reward.setRewardListener(new RewardListener() {
            @Override
            public void onLoadAd(String s) {
                // Whether this load also shows the ad depends on the last call: after Show the
                // flag is false and the ad plays at once, after Load it stays loaded for a later
                // Show.
                zone.isLoaded = true;
                if (!zone.isLoadOnly) {
                    zone.Show();
                }
            }

            @Override
            public void onFailedAd(String s) {
                // A preload's failure (as the one started in onShowAd) has no show waiting for it.
                if (!zone.isLoadOnly) {
                    m_finishListener.onFinished(kResult_Error, "onFailedAd", false);
                }
            }

            @Override
            public void onShowAd(String s) {
                Log.e("bidmad", "onShowAd");
                // Preloads the next ad while this one is on screen; Load sets isLoadOnly, so that
                // load's onLoadAd only marks the zone loaded.
                zone.Load();
            }

            @Override
            public void onCompleteAd(String s) {
                // Read at close time; Load and Show both reset it, and the preload above runs
                // before completion, so it reflects only the ad now showing.
                zone.isCompleted = true;
            }

            @Override
            public void onCloseAd(String s) {
                Log.e("bidmad", "onCloseAd. isCompleted : " + zone.isCompleted);
                // Reports OK whether or not the ad ran to the end; isCompleted tells the listener
                // if onCompleteAd fired for this ad.
                m_finishListener.onFinished(kResult_OK, null, zone.isCompleted);
            }

            @Override
            public void onClickAd(String s) {

            }

            @Override
            public void onOpenAd(String s) {

            }

            @Override
            public void onSkippedAd(String s) {

            }
        });

        return zone;
    }

    public class AdopRewardZone {
        public BaseReward reward;
        public boolean isLoaded = false;
        public boolean isLoadOnly = false;
        public boolean isCompleted = false;
        public Activity activity;
        public String sZoneId;

        private AdopRewardZone(Activity activity, String zoneId) {
            this.activity = activity;
            this.reward = new BaseReward(activity);
            this.reward.setAdInfo(zoneId);
            this.sZoneId = zoneId;
        }

        public void Load() {
            // Marks this load as a preload so onLoadAd stores the ad instead of showing it, and
            // clears the completion flag left by the previous ad.
            isLoadOnly = true;
            isCompleted = false;

            if (this.reward != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reward.load();
                    }
                });
            } else {
                Log.e("bidmad", "Load - already loaded");
            }
        }

        public void Show() {
            // Clearing isLoadOnly is what lets onLoadAd show the ad if a load has to run first.
            isLoadOnly = false;
            isCompleted = false;

            if (this.reward != null) {
                if (isLoaded) {
                    // The loaded ad is used up by this show; the next one comes from a new load.
                    isLoaded = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reward.show();
                        }
                    });
                } else {
                    // not loaded yet: load first, onLoadAd shows it afterwards
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reward.load();
                        }
                    });
                }
            }
        }
    }

    public static AdopRewardProxy getInstance() {
        if (s_instance == null) {
            s_instance = new AdopRewardProxy();
        }
        return s_instance;
    }
}
