/*
 * Loads one AppLovin banner into a BaseAdView and reports the outcome to it as success, failure,
 * no-fill or click. loadAdView reads the app id and zone id from the AdEntry, starts a timeout
 * timer and initializes the SDK. The init callback runs appLovinAdLoad, which applies the consent
 * and age flags, builds and sizes the view, and requests an ad. The load listener, the timeout and
 * onDestroy share the timer fields and isFailedbyTimeout, so that a load reports at most one of
 * success, failure or timeout. The first of them to run stops the timer, and the later ones find
 * the timer gone or the timeout flag set.
 */
package com.prilatec.adapter.fc.adview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.prilatec.adapter.fc.Constant;
import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class AdViewApplovin {

    private Context mContext;
    private BaseAdView mAdview;


    /**
     * Created from APP_ID in loadAdView and passed to the AppLovinAdView constructor, so it must
     * exist before appLovinAdLoad runs.
     */
    private AppLovinSdk appLovinSdk;
    /**
     * Assigned only in appLovinAdLoad and set back to null by the timeout; it is attached to
     * mAdview only when an ad is received.
     */
    private AppLovinAdView appLovinAdView;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;


    private String APP_ID = null;
    private String ZONE_ID = null;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set by the timeout runnable and returned by stopTimer; a true value makes the load callbacks
     * skip their own report. Only startTimer resets it.
     */
    private boolean isFailedbyTimeout = false;
    private Handler mHandler;


    public View loadAdView(BaseAdView baseAdView, AdEntry entry, ARPMEntry labelEntry) {
        mAdview = baseAdView;
        adEntry = entry;
        mLabelEntry = labelEntry;

        mContext = baseAdView.getCurrentContext();

        APP_ID = entry.getAdcode();
        ZONE_ID = entry.getPubid();
        // A Handler built with no arguments binds to the Looper of the current thread, so
        // loadAdView must be called from a thread that has one, normally the UI thread.
        mHandler = new Handler();

        // An empty app id fails at once, before any timer is started, so this report cannot race a
        // timeout.
        if (APP_ID.equals("")) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "appLovin loadAdView unUsable App id");
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
            return appLovinAdView;
        }

        AppLovinSdkSettings settings = new AppLovinSdkSettings(mContext);
        appLovinSdk = AppLovinSdk.getInstance(APP_ID, settings, mContext);

        // The timer is started before initializeSdk, so the timeout covers SDK initialization as
        // well as the ad request.
        startTimer();

        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized( final AppLovinSdkConfiguration appLovinSdkConfiguration) {
                LogUtil.write_Log(ADS.AD_APPLOVIN, "loadAdView onSdkInitialized");
                appLovinAdLoad();
            }
        });

        return appLovinAdView;
    }

    private void appLovinAdLoad() {
        try {
            // An empty zone id is reported through callLoadFail, which also stops the timer that
            // loadAdView started.
            if (!ZONE_ID.equals("")) {

                /*GDPR*/

                Consent consent = new Consent(mAdview.getContext());
                AppLovinPrivacySettings appLovinPrivacySettings = new AppLovinPrivacySettings();
                // User consent is set to true only when consent info is in use and the GDPR status
                // is anything other than UNUSE; in every other case it is false.
                if (consent.isInfoUse()) {
                    if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE)
                        AppLovinPrivacySettings.setHasUserConsent(false, mContext);
                    else
                        AppLovinPrivacySettings.setHasUserConsent(true, mContext);
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(false, mContext);
                }

                // 연령제한 광고
                if (mAdview.adOpt.isChildDirected()) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, mContext);
                } else {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mContext);
                }


                AppLovinAdSize size = AppLovinAdSize.BANNER;


                // All four listeners are attached before loadNextAd, so the first callback cannot
                // arrive before its listener is set.
                appLovinAdView = new AppLovinAdView(appLovinSdk, size, ZONE_ID, mContext);

                appLovinAdView.setAdLoadListener(appLovinAdLoadListener);
                appLovinAdView.setAdDisplayListener(appLovinAdDisplayListener);
                appLovinAdView.setAdViewEventListener(appLovinAdViewEventListener);
                appLovinAdView.setAdClickListener(appLovinAdClickListener);

                appLovinAdView.setId(ViewCompat.generateViewId());

                // Entry sizes are dp strings scaled to pixels, so a width of "320" at density 2.0
                // gives 640 px. A non-numeric value makes parseInt throw NumberFormatException,
                // which the catch below reports as a failed load.
                int width = (int) (Integer.parseInt(adEntry.getWidth()) * mAdview.getContext().getResources().getDisplayMetrics().density);
                int height = (int) (Integer.parseInt(adEntry.getHeight()) * mAdview.getContext().getResources().getDisplayMetrics().density);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
                appLovinAdView.setLayoutParams(params);

                appLovinAdView.loadNextAd();
            } else {
                LogUtil.write_Log("", "appLovinAdLoad loadFailed unUsuable Zone id ");
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "appLovinAdLoad loadFailed error : " + e.getMessage());
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Reports a failure only if the timeout has not already done so; stopTimer also cancels a
     * pending timeout so it cannot report a second failure.
     */
    private void callLoadFail(String type){
        if(!stopTimer()) {
            mAdview.loadFailed(type,adEntry);
        }
    }

    private AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "banner AD loaded adReceived");
            // The view is attached to mAdview only here, on success, centered by setPlaceCenter.
            // If the timeout fired first, the view has already been destroyed and nothing is
            // reported.
            if (!stopTimer()) {
                mAdview.addView(mAdview.setPlaceCenter(appLovinAdView, adEntry));
                mAdview.loadSuccess(adEntry);
                mAdview.mArpmLabel.labelInBanner(mLabelEntry,mAdview, ADS.AD_APPLOVIN);
            }
        }

        @Override
        public void failedToReceiveAd(final int errorCode) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "failedToReceiveAd errorCode : " + errorCode);
            // Error code 204 is reported as no-fill; every other code is reported as a plain
            // failure.
            if (errorCode == 204) {//Publisher has no ad inventory
                callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

    };

    /**
     * The display and view-event callbacks only log; they never touch the timer or report to
     * mAdview.
     */
    private AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "adDisplayed");
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "adHidden");
        }
    };

    private AppLovinAdViewEventListener appLovinAdViewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "adOpenedFullscreen");
        }

        @Override
        public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "adClosedFullscreen");

        }

        @Override
        public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "adLeftApplication");

        }

        @Override
        public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "adFailedToDisplay");

        }
    };

    private AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            LogUtil.write_Log(ADS.AD_APPLOVIN, "adClicked");
            // Clicks are reported whatever the timer state.
            mAdview.loadClicked(adEntry);
        }
    };

    public void onDestroy() {
        // The timer is stopped first, so a pending timeout cannot report a failure after the view
        // is torn down.
        stopTimer();
        if (appLovinAdView != null)
            appLovinAdView.destroy();
    }


    private void startTimer() {
        isFailedbyTimeout = false;
        mTimerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread, so the timeout work is posted to
                // mHandler and runs on the thread that called loadAdView.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A load callback (or onDestroy) that came first has stopped the timer.
                        if (mTimer == null) return;
                        // Set before stopTimer so that stopTimer returns true, and any load
                        // callback that comes later skips its own report.
                        isFailedbyTimeout = true;
                        stopTimer();
                        if (appLovinAdView != null)
                            appLovinAdView.destroy();
                        // Setting the field to null keeps onDestroy from destroying the same view
                        // a second time.
                        appLovinAdView = null;
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        FCLog.write(ADS.AD_APPLOVIN, "timer failed");
                    }
                });
            }
        };

        // UI Hander가 5초 뒤에 실행하도록 스케줄링 한다.
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, Constant.TIMER_DELAY);

    }

    /**
     * timer가 실행되기 전에 취소
     */
    private boolean stopTimer() {
        // Each field is cancelled and set to null only if it is still set, so repeated calls from
        // the callbacks, the timeout and onDestroy do nothing extra; purge removes the cancelled
        // task from the timer queue.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        // Returns whether the timeout has already fired, not whether a timer was running.
        return isFailedbyTimeout;
    }

}
