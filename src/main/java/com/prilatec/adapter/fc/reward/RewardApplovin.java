/*
 * Adapts AppLovin incentivized interstitials to the BaseReward callback flow. loadReward takes the
 * app id from the entry's adcode and the zone id from its pubid, fails at once on an empty app id,
 * and otherwise starts a timeout timer, initializes the SDK and applies consent and
 * age-restriction privacy settings; once initialization completes, appLovinAdLoad creates and
 * preloads the ad for the zone. Load results and the timer meet in stopTimer and
 * isFailedbyTimeout: after the timer fires, later load results are dropped, and after a result
 * arrives the timer does nothing. Show plays the preloaded ad, and reward verification sets
 * isComplete, which playback end reads to report completion or skip.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;

import com.prilatec.adapter.fc.Constant;
import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RewardApplovin {

    private AppLovinSdk appLovinSdk;
    /**
     * Created per load in appLovinAdLoad and set to null on timeout, so a Show after a timeout
     * does nothing.
     */
    private AppLovinIncentivizedInterstitial applovinReward;

    private BaseReward mReward;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private String APP_ID = null;
    private String ZONE_ID = null;

    private Activity mActivity;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set by the timer and cleared when the next timer starts; once true, later load callbacks of
     * that load are ignored so the caller hears one result.
     */
    private boolean isFailedbyTimeout = false;
    /**
     * Set by reward verification and read when playback ends to choose completed or skipped; reset
     * when an ad is shown.
     */
    private boolean isComplete = false;
    /**
     * Label entry handed to labelInReward when an ad is shown.
     */
    private ARPMEntry mLabelEntry;

    /**
     * 초기화 메소드
     * @param baseReward BaseAds
     * @param entry      Rotation 정보
     * @param adOption   AdOption
     */
    public String loadReward(BaseReward baseReward, AdEntry entry, AdOption adOption, ARPMEntry labelEntry) {
        mReward = baseReward;
        adEntry = entry;
        adOpt = adOption;
        mLabelEntry = labelEntry;

        APP_ID = entry.getAdcode();
        ZONE_ID = entry.getPubid();

        mActivity = mReward.getCurrentActivity();

        // An empty app id fails before any timer or SDK work, so no timeout can follow this
        // failure.
        if(APP_ID.equals("")) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"appLovin loadAdView App id none");
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            return ADS.AD_APPLOVIN;
        }

        AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings(mActivity.getApplicationContext());
        appLovinSdk = AppLovinSdk.getInstance(APP_ID, sdkSettings, mActivity.getApplicationContext());


        // The timer starts before initializeSdk, so time spent in SDK initialization counts toward
        // Constant.TIMER_DELAY.
        startTimer();
        // AppLovinSdk 초기화
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                // The ad is only created and preloaded after the SDK reports it has initialized.
                appLovinAdLoad();
            }
        });

        // Worked cases: no stored consent info gives no user consent, stored info with UNUSE gives
        // no consent, and any other stored status gives consent; unlike the AdColony adapter,
        // missing info here means no consent.
        Consent mConsent = new Consent(baseReward.getContext());
        AppLovinPrivacySettings mPrivacySettings =  new AppLovinPrivacySettings();
        if(mConsent.isInfoUse()) {
            if(mConsent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                mPrivacySettings.setHasUserConsent(false, mActivity.getApplicationContext());
            }else {
                mPrivacySettings.setHasUserConsent(true, mActivity.getApplicationContext());
            }
        }else {
            mPrivacySettings.setHasUserConsent(false, mActivity.getApplicationContext());
        }

        // The age-restricted flag is written on every load, true or false, so a previous
        // child-directed setting does not carry over.
        if(this.adOpt.isChildDirected()) {
            mPrivacySettings.setIsAgeRestrictedUser(true, mActivity.getApplicationContext());
        }else {
            mPrivacySettings.setIsAgeRestrictedUser(false, mActivity.getApplicationContext());
        }

        return ADS.AD_APPLOVIN;
    }

    public void Show(){

        if (applovinReward != null) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "isAdShowing Show: ");
            // Each shown ad starts unverified; userRewardVerified marks it complete.
            isComplete = false;
            // Listeners are passed in the order reward, playback, display, click; isComplete was
            // reset just before so a verification from an earlier show cannot mark this one
            // complete.
            applovinReward.show(mActivity.getApplicationContext(), appLovinAdRewardListener,
                    appLovinAdVideoPlaybackListener, appLovinAdDisplayListener, appLovinAdClickListener);

            // showAd is reported right after show is called, without waiting for adDisplayed.
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, "");
        }
    }

    /**
     * AppLovin 광고 요청
     */
    private void appLovinAdLoad() {
        try {
            // Both an empty zone id and any exception go through callLoadFail, so the timer is
            // stopped and a timed-out load is not reported twice.
            if(!ZONE_ID.equals("")) {
                applovinReward = AppLovinIncentivizedInterstitial.create(ZONE_ID, appLovinSdk);
                applovinReward.preload(appLovinAdLoadListener);
            }else {
                LogUtil.write_Log(ADS.AD_APPLOVIN,"appLovinAdLoad loadFailed unUsable Zone id");
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }catch(Exception e) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"appLovinAdLoad loadFaile error : " + e.getMessage());
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());

        }
    }


    /**
     * 광고 로드 리스너
     */
    public AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "reward AD adReceived");
            // stopTimer returns isFailedbyTimeout: false means the timer had not fired yet, so
            // this fill is the live result; true means a timeout already reported failure and the
            // ad is ignored.
            if(stopTimer() == false) {
                FCLog.write(ADS.AD_APPLOVIN,"valid load callback");
                mReward.nSuccesCode = ADS.AD_APPLOVIN;
                if(adOpt.isDirect()) {
                    mReward.show();
                }else {
                    mReward.loadAd(adEntry);
                }
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"failedToReceiveAd errorCode: " + errorCode);
            // Error code 204 is reported as TYPE_NOFILL; every other code is reported as
            // TYPE_FAIL.
            if(errorCode == 204) {
                callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
            }else {
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }
    };


    /**
     * 비디오 재생 상태 리스너
     */
    public AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"videoPlaybackBegan");
            mReward.loadOpened(adEntry);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"videoPlaybackEnded");
            // isComplete is only true if userRewardVerified arrived before playback ended;
            // over-quota, rejected or failed validation leave it false, so those plays are
            // reported as skipped.
            if (isComplete == false) { //스킵때 불린다.

                LogUtil.write_Log(ADS.AD_APPLOVIN,"Reward Ad Dismissed With Skipped");
                mReward.loadSkipped(adEntry);

            }else { //보상 완료될때 불린다.
                LogUtil.write_Log(ADS.AD_APPLOVIN,"Reward Ad Dismissed With Completion");
                mReward.loadCompleted(adEntry);
            }
        }


    };


    /**
     * 광고 화면 상태 리스너
     */
    public AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"adDisplayed");

        }

        @Override
        public void adHidden(AppLovinAd ad) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"adHidden");
            // Closing is reported separately from the completed or skipped result chosen when
            // playback ends.
            mReward.loadClosed(adEntry);
        }
    };


    /**
     * 광고 클릭 리스너
     */
    public AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"adClicked");
            mReward.loadClicked(adEntry);
        }
    };


    /**
     * 광고 재생 반환
     */
    public AppLovinAdRewardListener appLovinAdRewardListener = new AppLovinAdRewardListener() {

        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"userRewardVerified");
            isComplete = true;
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"userOverQuota");

        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"userRewardRejected");

        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int errorCode) {
            LogUtil.write_Log(ADS.AD_APPLOVIN,"validationRequestFailed");

        }
    };

    /**
     * 게재 실패
     */
    private void callLoadFail(String failType) {
        // Failures pass through stopTimer, so one arriving after the timeout already reported
        // failure is dropped.
        if(stopTimer() == false) {
            mReward.loadFailed(failType, adEntry);
        }
    }


    /**
     * 타이머 작동 : 특정시간내 광고 정보가 수신되지 않을 경우 타임아웃 처리
     */
    private void startTimer() {
        // A timer still pending from an earlier load is cancelled, and this load starts with no
        // timeout.
        stopTimer();
        // The reset must follow stopTimer, since stopTimer returns this flag and result callbacks
        // rely on it being false for the new load.
        isFailedbyTimeout = false;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the timeout handling is posted
                // to the activity's UI thread before touching adapter state or BaseReward.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load result that came first has stopped the timer.
                        if (mTimer == null) return;
                        isFailedbyTimeout = true;
                        stopTimer();
                        // Dropping the ad here means a Show called after the timeout finds nothing
                        // to play.
                        applovinReward = null;
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        FCLog.write(ADS.AD_APPLOVIN,"timer failed");
                    }
                });
            }
        };

        // A new Timer is made per load and schedules the task once, after Constant.TIMER_DELAY
        // milliseconds.
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, Constant.TIMER_DELAY);
    }

    /**
     * Cancels and clears both the task and the timer, then returns whether the timer had already
     * fired; with nothing pending it only returns the flag.
     */
    private boolean stopTimer() {
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        return isFailedbyTimeout;
    }

}
