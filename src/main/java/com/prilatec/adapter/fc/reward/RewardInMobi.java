/*
 * Adapts an InMobi interstitial ad unit to the BaseReward callbacks as a rewarded ad. loadReward
 * stores the request data and starts InMobiSdk.init with the ad code as app id. It then builds the
 * InMobiInterstitial from the numeric pub id, and the init callback loads that object. The
 * listener turns InMobi events into BaseReward calls: a load success either shows the ad at once
 * or reports it loaded, and Show plays it. The isComplete flag is shared by Show,
 * onRewardsUnlocked and onAdDismissed and decides whether a dismissal counts as completed or
 * skipped.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Map;

import org.json.JSONObject;

public class RewardInMobi {

    /**
     * Returned by loadReward as the request code, written into nSuccesCode on load success, and
     * used as the tag of every FCLog line.
     */
    private static final String NETWORK_ID = ADS.AD_INMOBI;

    private Activity mActivity = null;
    private BaseReward mReward;
    /**
     * Handed to labelInReward when the ad is shown.
     */
    private ARPMEntry mLabelEntry;
    private AdEntry adEntry = null;
    /**
     * Read in onAdLoadSucceeded, where its isDirect flag chooses between showing at once and only
     * reporting the load.
     */
    private AdOption adOpt = null;

    private JSONObject consentObject;
    private String APP_ID = null;
    private String ZONE_ID = null;
    /**
     * Set by onRewardsUnlocked and reset when an ad is shown; decides on dismiss whether
     * completion or skip is reported.
     */
    private boolean isComplete = false;

    /**
     * Stays null until loadReward parses the pub id; Show checks it before use.
     */
    private InMobiInterstitial mRewardAd;

    /**
     * load Reward
     * @param reward : Baseからのpreloadメソッドで生成されるRewardクラス。
     * @param adEntry : included data from mLoader (response data)
     * @param adOpt : included data from mLoader (option data)
     * @param mLabelEntry : included data from mLoader
     * @return request code
     */
    public String loadReward(BaseReward reward, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
        // Every field is overwritten on each call, and the listener callbacks read these fields,
        // so they report against the most recent request's adEntry and BaseReward.
        this.mReward = reward;
        this.adOpt = adOpt;
        this.adEntry = adEntry;
        this.mLabelEntry = mLabelEntry;
        // The activity comes from the BaseReward and is used both for SDK init and for building
        // the ad object.
        mActivity = mReward.getCurrentActivity();

        // The entry's ad code serves as the InMobi app id and its pub id as the placement id; for
        // example, pub id "1234" becomes placement 1234L below.
        APP_ID = adEntry.getAdcode();
        ZONE_ID = adEntry.getPubid();

        consentObject = new JSONObject();
        try {
            // GDPR consent is always reported as available
            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true);
        } catch (Exception e) {
            e.printStackTrace();
            FCLog.write(NETWORK_ID, "Init setting Failed");
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }

        // the ad object is created after init is started; it is loaded once init completes
        InMobiSdk.init(mActivity, APP_ID, consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                // A non-null error ends the request as a plain failure, and no ad load is
                // attempted.
                if (null != error) {
                    FCLog.write(NETWORK_ID, "init failed error :" + error.getMessage());
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), RewardInMobi.this.adEntry);
                } else {
                    FCLog.write(NETWORK_ID, "Init Successful");
                    try {
                        // Reads mRewardAd when the callback runs, not when init was called, so it
                        // sees the object built after init was started.
                        mRewardAd.load();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        FCLog.write(NETWORK_ID, "load Failed : " + exception.getMessage());
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), RewardInMobi.this.adEntry);
                    }
                }
            }
        });

        // A null, empty or non-numeric pub id leaves no ad to load, so the init callback's load
        // throws and reports the failure.
        try {
            mRewardAd = new InMobiInterstitial(mActivity, Long.parseLong(ZONE_ID), rewardAdEventListener);
        } catch (NumberFormatException e) {
            FCLog.write(NETWORK_ID, "Invalid pub id : " + ZONE_ID);
        }

        return NETWORK_ID;
    }

    /**
     * Active Show Reward
     */
    public void Show() {
        // Does nothing without an ad object or while BaseReward does not report a load.
        if (null != mRewardAd && mReward.isLoaded()) {
            // Cleared before each show so that an unlock from an earlier showing cannot mark this
            // one as completed.
            isComplete = false;
            mRewardAd.show();
            // Show is reported to BaseReward without waiting for a display callback.
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, NETWORK_ID);
        }
    }

    private InterstitialAdEventListener rewardAdEventListener = new InterstitialAdEventListener() {

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            super.onAdWillDisplay(inMobiInterstitial);
            FCLog.write(NETWORK_ID, "onAdWillDisplay : " + inMobiInterstitial.isReady() + " / metaInfo : " + inMobiInterstitial.getAdMetaInfo());
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            FCLog.write(NETWORK_ID, "onAdDisplayed");
            // The opened state is reported only once InMobi confirms the ad is on screen.
            mReward.loadOpened(adEntry);
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            FCLog.write(NETWORK_ID, "onAdDisplayFailed");
            // Show was already reported, so the failed ad ends as a skipped close.
            mReward.loadSkipped(adEntry);
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            FCLog.write(NETWORK_ID, "onAdDismissed");
            // Completed and skipped exclude each other here; closed is reported afterwards in both
            // cases.
            if (isComplete) {
                mReward.loadCompleted(adEntry);
            } else {
                mReward.loadSkipped(adEntry);
            }
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            super.onUserLeftApplication(inMobiInterstitial);
            FCLog.write(NETWORK_ID, "onUserLeftApplication");
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiInterstitial, map);
            FCLog.write(NETWORK_ID, "onRewardsUnlocked");
            // Each unlocked reward entry is only logged; its values do not reach BaseReward.
            for (Object key : map.keySet()) {
                FCLog.write(NETWORK_ID, "Unlocked " + map.get(key) + " " + key);
            }
            // Only marks the reward; completion itself is reported later, on dismissal.
            isComplete = true;
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            FCLog.write(NETWORK_ID, "onAdFetchSuccessful");
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            FCLog.write(NETWORK_ID, "onAdLoadSucceeded");
            // Records this network as the one that filled before the result is handed on.
            mReward.nSuccesCode = NETWORK_ID;
            // Direct requests go straight to show; others are reported loaded and wait for a later
            // Show.
            if (adOpt.isDirect()) {
                mReward.show();
            } else {
                mReward.loadAd(adEntry);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            FCLog.write(NETWORK_ID, "onAdLoadFailed : " + inMobiAdRequestStatus.getMessage() + "/ code : " + inMobiAdRequestStatus.getStatusCode());
            // A NO_FILL status is logged under the no-fill type, and any other status under the
            // generic fail type.
            if(inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            FCLog.write(NETWORK_ID, "onAdClicked");
            // Each click is forwarded, so one showing may report several clicks.
            mReward.loadClicked(adEntry);
        }
    };

}
