/*
 * Adapts the AdColony SDK to the BaseReward callback flow. loadReward stores the caller's reward,
 * entry, options and label entry, then configures AdColony with GDPR, COPPA and user-id settings
 * taken from stored consent and the AdOption, registers a reward listener, and requests an
 * interstitial for the entry's zone. The shared listener keeps the filled ad and either has
 * BaseReward show it at once or reports it loaded; later callbacks forward open, click, close and
 * expiry to BaseReward. onResume re-requests an expired ad and onDestroy releases the held one.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;

public class RewardAdColony {

    private AdColonyAdOptions adOptions;



    private BaseReward mReward;
    private Activity mActivity;
    private String APP_ID = null;
    private String ZONE_ID = null;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry = null;
    private AdOption adOpt = null;

    /**
     * Static, so one showing ad blocks loadReward on every instance until onClosed, onExpiring or a
     * failed show clears it.
     */
    private static boolean isAdShowing;

    /**
     * Last ad delivered by onRequestFilled; it stays null until a fill, which Show and onResume
     * test before touching it.
     */
    private AdColonyInterstitial adColonyReward;
    /**
     * One listener serves every request from this instance, including re-requests from onExpiring
     * and onResume, so each fill replaces adColonyReward and reports through the current mReward
     * and adEntry.
     */
    private AdColonyInterstitialListener listener = new AdColonyInterstitialListener(){

        @Override
        public void onRequestFilled(AdColonyInterstitial ad){
            adColonyReward = ad;
            mReward.nSuccesCode = ADS.AD_ADCOLONY;
            // In direct mode the filled ad goes straight to BaseReward.show; otherwise the caller
            // is only told it loaded and chooses when to show it.
            if(adOpt.isDirect()) {
                mReward.show();
            }else {
                mReward.loadAd(adEntry);
            }
            LogUtil.write_Log(ADS.AD_ADCOLONY,"onRequestFilled");
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone){
            LogUtil.write_Log(ADS.AD_ADCOLONY, "onRequestNotFilled : " + zone.getZoneID());
            // A no-fill is reported as TYPE_NOFILL, kept apart from the TYPE_FAIL used for
            // exceptions and failed shows.
            mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(),adEntry);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad){
            LogUtil.write_Log(ADS.AD_ADCOLONY, "onRewardedVideoAdOpened");
            mReward.loadOpened(adEntry);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad){
            // A fresh request for the same zone is made on expiry, and then the ad is treated like
            // a close: the showing flag is cleared and BaseReward hears loadClosed.
            if (ZONE_ID != null) {
                AdColony.requestInterstitial(ZONE_ID, listener, adOptions);
            }
            LogUtil.write_Log(ADS.AD_ADCOLONY, "onExpiring");
            isAdShowing = false;
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad){
            LogUtil.write_Log(ADS.AD_ADCOLONY, "OnClosed");
            isAdShowing = false;
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad){
            LogUtil.write_Log(ADS.AD_ADCOLONY,"onClicked");
            mReward.loadClicked(adEntry);
        }

    };

    public String loadReward(BaseReward baseReward, AdEntry entry, AdOption adOption, ARPMEntry labelEntry) {
        mActivity = baseReward.getCurrentActivity();
        mReward = baseReward;
        adOpt = adOption;
        adEntry = entry;
        mLabelEntry = labelEntry;

        try {
            LogUtil.write_Log(ADS.AD_ADCOLONY,"isAdShowing : " + isAdShowing);
            // Throwing routes the busy case into the catch, so it reaches the caller as TYPE_FAIL
            // like any other load error.
            if(isAdShowing) {
                throw new Exception("AdColony Ads Showing");
            }

            // The entry's adcode is used as the AdColony app id and its pubid as the zone id.
            APP_ID = entry.getAdcode();
            ZONE_ID = entry.getPubid();

            LogUtil.write_Log(ADS.AD_ADCOLONY,"APP_ID : " + APP_ID);
            LogUtil.write_Log(ADS.AD_ADCOLONY,"ZONE_ID : " + ZONE_ID);

            /**
             * GDPR 정책 설정
             */
            boolean localPrivacyValue = true;
            // Stored consent info marks GDPR required; the consent value is "0" only for an UNUSE
            // status.
            String localPrivacyConsentString = "0";      // 0: unknown / 1: you have collected consent
            Consent mConsent = new Consent(baseReward.getContext());
            if(mConsent.isInfoUse()) {
                localPrivacyConsentString = "1";
                if(mConsent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    localPrivacyValue = false;
                }else {
                    localPrivacyValue = true;
                }
            }else {
                localPrivacyValue = true;
                localPrivacyConsentString = "0";
            }

            // Worked cases: no stored consent info gives framework required false with consent
            // "1"; stored info with UNUSE gives required true with consent "0"; stored info with
            // any other status gives required true with consent "1".
            AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true)
                    .setPrivacyFrameworkRequired("GDPR", localPrivacyConsentString.equals("1"))
                    .setPrivacyConsentString("GDPR", localPrivacyValue ? "1" : "0");

            // COPPA is only switched on for child-directed options; otherwise it is left unset.
            if (adOpt.isChildDirected()) {
                appOptions.setPrivacyFrameworkRequired("COPPA", true);
            }

            if (!TextUtils.isEmpty(adOpt.getUserId())) {
                appOptions.setUserID(adOpt.getUserId());
                LogUtil.write_Log(ADS.AD_ADCOLONY,"Use Callback-To-Callback 서버");
            }else {
                LogUtil.write_Log(ADS.AD_ADCOLONY,"Don't Use Callback-To-Callback 서버");
            }

            // The reward listener is set on the AdColony class rather than on one ad, so each
            // loadReward replaces it and rewards report to the instance that loaded last.
            AdColony.configure(mActivity,appOptions,APP_ID);
            AdColony.setRewardListener(new AdColonyRewardListener(){
                @Override
                public void onReward(AdColonyReward reward){
                    LogUtil.write_Log(ADS.AD_ADCOLONY,"AdColony onReward 리워드 ");
                    /** Query reward object for info here */
                    if(reward.success() == true) {
                        LogUtil.write_Log(ADS.AD_ADCOLONY,"OnCompleted");
                        mReward.loadCompleted(adEntry);
                    }else {
                        LogUtil.write_Log(ADS.AD_ADCOLONY,"OnSkipped");
                        mReward.loadSkipped(adEntry);
                    }
                }
            });
            AdColony.requestInterstitial(ZONE_ID, listener, adOptions);
        } catch (Exception e) {
            LogUtil.write_Log(ADS.AD_ADCOLONY, "Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // AD_ADCOLONY is returned even when loading failed; failures reach the caller only through
        // loadFailed.
        return ADS.AD_ADCOLONY;   }
    public void onPause(){}

    /**
     * RewardedVideAd onResume
     */
    public void onResume()
    {
        //받은 광고가 만료되었으면 다시 요청한다. (요청 중이면 그 응답을 기다린다)
        if(adColonyReward != null && adColonyReward.isExpired()){
            // Only an ad that has filled and then expired is re-requested; a fill implies
            // loadReward already set ZONE_ID.
            AdColony.requestInterstitial(ZONE_ID, listener, adOptions);
        }
    }

    /**
     * RewardedVideAd onDestroy
     */
    public void onDestroy(){
        if(adColonyReward != null){
            adColonyReward.destroy();
        }
    }

    /**
     * Does nothing until an ad has filled; sets the showing flag before showing so concurrent
     * loads are rejected. An ad that cannot show (it has expired) clears it and fails.
     */
    public void Show(){
        if(adColonyReward != null){
            isAdShowing = true;
            LogUtil.write_Log(ADS.AD_ADCOLONY,"isAdShowing Show: " + isAdShowing);
            if (!adColonyReward.show()) {
                isAdShowing = false;
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                return;
            }

            // Shown and label callbacks fire only after show() returned true, tagging the label
            // with AD_ADCOLONY.
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, ADS.AD_ADCOLONY);
        }
    }

}
