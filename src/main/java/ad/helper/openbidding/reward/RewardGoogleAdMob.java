/*
 * Loads one AdMob rewarded ad for BaseReward and relays its lifecycle. loadReward stores the
 * reward and entry, configures MobileAds (mute, test device, child-directed) and starts the load.
 * When the ad arrives, it installs the full-screen callback and either shows at once or reports
 * loadAd. Show() displays the ad and reports showAd. The earned-reward callback sets isComplete,
 * which decides on dismiss whether complete or skipped is reported before closed.
 */
package ad.helper.openbidding.reward;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;

/**
 * Loads and shows a Google AdMob rewarded ad for the helper's BaseReward, reporting with the
 * entry it was given (the helper routes on its cross-call flag).
 */
public class RewardGoogleAdMob {
    /**
     * Holds a loaded, not yet shown ad; cleared on failure and right after showing, so each load
     * allows one show.
     */
    private RewardedAd GoogleReward = null;
    private BaseReward mReward;
    private AdEntry adEntry = null;
    /**
     * Reset at every show and set only by the earned-reward callback.
     */
    private boolean isComplete = false;

    public String loadReward(BaseReward reward, AdEntry adEntry, AdOption adOpt) {
        try {
            // Stored first so the catch below can still report to the reward.
            mReward = reward;
            this.adEntry = adEntry;
            MobileAds.initialize(reward.getContext());
            if (adOpt.isMute()) {
                // Mute is only ever turned on here, never back off, and it is app-wide in
                // MobileAds.
                MobileAds.setAppMuted(true);
            }

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
            if (!Common.getGgTestDeviceid().isEmpty()) {
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(Arrays.asList(Common.getGgTestDeviceid())).build();
            }
            if (adOpt.isChildDirected()) {
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }
            MobileAds.setRequestConfiguration(requestConfiguration);

            RewardedAd.load(reward.getContext(), adEntry.getAdcode(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "reward AD loaded.");
                    GoogleReward = rewardedAd;
                    GoogleReward.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            mReward.loadOpened(RewardGoogleAdMob.this.adEntry);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The reward must be earned before dismissal to count as completed;
                            // otherwise it is skipped. Closed is reported in both cases.
                            if (isComplete) {
                                mReward.loadCompleted(RewardGoogleAdMob.this.adEntry);
                            } else {
                                mReward.loadSkipped(RewardGoogleAdMob.this.adEntry);
                            }
                            mReward.loadClosed(RewardGoogleAdMob.this.adEntry);
                        }
                    });
                    // Tells BaseReward that AdMob holds the loaded ad.
                    mReward.nSuccesCode = ADS.AD_GOOGLE_ADMOB;
                    // With the direct option the ad is shown straight away and loadAd is not
                    // reported.
                    if (adOpt.isDirect()) {
                        mReward.show();
                    } else {
                        mReward.loadAd(RewardGoogleAdMob.this.adEntry);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdFailedToLoad : " + loadAdError.getCode());
                    // Drops any ad from an earlier load so Show cannot display a stale one.
                    GoogleReward = null;
                    if (AdRequest.ERROR_CODE_NO_FILL == loadAdError.getCode()) {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), RewardGoogleAdMob.this.adEntry);
                    } else {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), RewardGoogleAdMob.this.adEntry);
                    }
                }
            });
        } catch (Exception e) {
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // The AdMob code is returned even after an exception or a later failed load.
        return ADS.AD_GOOGLE_ADMOB;
    }

    public void Show() {
        if (GoogleReward != null) {
            isComplete = false;
            // The lambda is the earned-reward callback; it flips isComplete, which the dismiss
            // callback reads.
            GoogleReward.show(mReward.getCurrentActivity(), rewardItem -> isComplete = true);
            // Cleared at once, so a second Show does nothing until the next load.
            GoogleReward = null;
            // showAd is reported as soon as show is called; the opened report comes later, from
            // onAdShowedFullScreenContent.
            mReward.showAd(adEntry);
        }
    }
}
