/*
 * Wraps one BaseReward, set up at construction with the activity and the ad info string, and
 * passes the setters, load, show and isLoaded straight through. setRewardListener wraps the
 * caller's listener so each event is forwarded unchanged. After onShowAd, load() also starts the
 * next request when auto reload is on.
 */
package ad.helper.openbidding.reward;

import android.app.Activity;

import com.prilatec.sdk.reward.RewardListener;

public class BidmadRewardAd {
    /**
     * Static, so setAutoReload changes the behaviour of every instance at once, including ones
     * created earlier; it starts as true.
     */
    private static boolean sAutoReload = true;

    BaseReward mReward;

    public BidmadRewardAd(Activity activity, String adInfo) {
        mReward = new BaseReward(activity);
        mReward.setAdInfo(adInfo);
    }

    public void setRewardListener(RewardListener listener) {
        // Reloading from onShowAd works because BaseReward returns to IDLE before it calls
        // onShowAd, on both the AdMob and the nested SDK path, so the new load() is not ignored as
        // a duplicate.
        mReward.setRewardListener(new RewardListener() {
            @Override
            public void onLoadAd(String zoneId) {
                listener.onLoadAd(zoneId);
            }

            @Override
            public void onShowAd(String zoneId) {
                listener.onShowAd(zoneId);
                if (sAutoReload) {
                    load();
                }
            }

            @Override
            public void onFailedAd(String zoneId) {
                listener.onFailedAd(zoneId);
            }

            @Override
            public void onCompleteAd(String zoneId) {
                listener.onCompleteAd(zoneId);
            }

            @Override
            public void onOpenAd(String zoneId) {
                listener.onOpenAd(zoneId);
            }

            @Override
            public void onCloseAd(String zoneId) {
                listener.onCloseAd(zoneId);
            }

            @Override
            public void onClickAd(String zoneId) {
                listener.onClickAd(zoneId);
            }

            @Override
            public void onSkippedAd(String zoneId) {
                listener.onSkippedAd(zoneId);
            }
        });
    }

    public void setChildDirected(boolean isChildDirected) {
        mReward.setChildDirected(isChildDirected);
    }

    public void setCUID(String cuid) {
        mReward.setCUID(cuid);
    }

    public void setMute(boolean isMute) {
        mReward.setMute(isMute);
    }

    public void setUserId(String userId) {
        mReward.setUserId(userId);
    }

    public void load() {
        mReward.load();
    }

    public void show() {
        mReward.show();
    }

    public boolean isLoaded() {
        return mReward.isLoaded();
    }

    public static void setAutoReload(boolean z) {
        sAutoReload = z;
    }
}
