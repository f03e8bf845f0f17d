/*
 * Loads a Google rewarded interstitial ad for a BaseRewardInterstitial host and reports each stage
 * of its life back to that host. loadRewardInterstitial stores the host, entry, option and label,
 * applies mute, test-device and child-directed settings through MobileAds, then starts an
 * asynchronous load. On a successful load the ad is either shown at once, when the option is
 * direct, or reported to the host through loadAd. Show may only play the ad after a load succeeds;
 * it sets isComplete when the reward is earned, and that flag decides on dismissal whether the
 * host gets loadCompleted or loadSkipped before loadClose.
 */
package ad.helper.openbidding.rewardinterstitial;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class RewardInterstitialGoogleAdMob {

    /**
     * Assigned only in onAdLoaded, so it stays null until a load succeeds.
     */
    private RewardedInterstitialAd GoogleRewardInterstitial = null;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private BaseRewardInterstitial mRewardInterstitial;
    private ARPMEntry mLabelEntry;
    /**
     * Set by the reward listener during Show and read on dismissal to choose between completed and
     * skipped.
     */
    private boolean isComplete = false;

    public String loadRewardInterstitial(BaseRewardInterstitial baseRew, AdEntry adData, AdOption option, ARPMEntry label) {
        try {
            mRewardInterstitial = baseRew;
            this.adOpt = option;
            this.adEntry = adData;
            this.mLabelEntry = label;

            MobileAds.initialize(mRewardInterstitial.getContext());

            if (this.adOpt.isMute()) {
                MobileAds.setAppMuted(true);
            }

            // The first build has no settings; when a test device id is present it is wrapped as a
            // list and the configuration is rebuilt with it.
            RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
            RequestConfiguration configuration = builder.build();
            if (!Common.getGgTestDeviceid().isEmpty()) {
                List<String> deviceList = Arrays.asList(Common.getGgTestDeviceid());
                configuration = builder.setTestDeviceIds(deviceList).build();
            }

            // Rebuilds from the current configuration, so any test device ids set above are kept
            // alongside the child-directed tag.
            if (this.adOpt.isChildDirected()) {
                builder = configuration.toBuilder();
                RequestConfiguration request = builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
                configuration = request;
            }
            // Applied globally before the request is built, so this load already uses it.
            MobileAds.setRequestConfiguration(configuration);

            AdRequest request = new AdRequest.Builder().build();
            // The load is asynchronous: this method returns the network id before either callback
            // below runs.
            RewardedInterstitialAd.load(baseRew.getContext(), adData.getAdcode(), request, new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "RewardedInterstitialAd onAdLoaded : ");
                    GoogleRewardInterstitial = rewardedInterstitialAd;
                    GoogleRewardInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdClosed");
                            // True only if the user earned the reward before closing, for example
                            // by watching to the end.
                            if (isComplete) {
                                mRewardInterstitial.loadCompleted(adEntry);
                                mRewardInterstitial.loadClose();
                            } else {
                                mRewardInterstitial.loadSkipped(adEntry);
                                mRewardInterstitial.loadClose();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Show was already reported, so the failed ad ends as a skipped close.
                            mRewardInterstitial.loadSkipped(adEntry);
                            mRewardInterstitial.loadClose();
                        }
                    });

                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "RewardedInterstitial AD loaded.");
                    // Records this network as the one that filled before control passes back to
                    // the host.
                    mRewardInterstitial.nSuccesCode = ADS.AD_GOOGLE_ADMOB;
                    // A direct option plays the ad immediately; otherwise the host is told it is
                    // ready and is expected to call show later.
                    if(adOpt.isDirect()) {
                        mRewardInterstitial.show();
                    } else {
                        mRewardInterstitial.loadAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdFailedToLoad : " + loadAdError.getCode());
                    // No-fill is reported apart from other errors so the host can log it as
                    // TYPE_NOFILL.
                    if (AdRequest.ERROR_CODE_NO_FILL == loadAdError.getCode()) {
                        mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    } else {
                        mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while configuring or requesting end as a general failure, and the network
            // id is still returned.
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "Exception loadInterstitial : " + e.getMessage());
            mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        return ADS.AD_GOOGLE_ADMOB;
    }

    public void Show() {

        // Calls made before a load succeeds, or after a failed load, do nothing.
        if (GoogleRewardInterstitial != null) {
            GoogleRewardInterstitial.show(mRewardInterstitial.getCurrentActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    isComplete = true;
                }
            });
            // Reported right after the ad is handed to the SDK, because
            // onAdShowedFullScreenContent is left empty.
            mRewardInterstitial.showAd();
        }
    }
}
