/*
 * Loads one ironSource banner into a BaseAdView and reports success, failure, no-fill or click.
 * loadAdView needs an Activity; it initializes the SDK for banners, sets the user id and the
 * child-directed metadata, and then calls ironSourceLoad. ironSourceLoad creates and sizes the
 * banner, starts a timeout and requests an ad. The banner listener and the timeout both treat a
 * non-null mTimer as the sign that the load is still pending. Whichever runs first stops the timer
 * and reports, and the other returns without reporting. onResume, onPause and onDestroy forward
 * the host's lifecycle to the SDK.
 */
package com.prilatec.adapter.fc.adview;

import android.app.Activity;
import android.view.View;

import com.prilatec.adapter.fc.Constant;
import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.Timer;
import java.util.TimerTask;

public class AdViewIronSource {

    private Activity mActivity;
    private BaseAdView mAdView;


    private AdEntry adEntry = null;


    private ARPMEntry mLabelEntry;
    private IronSourceBannerLayout ironSourceAdView;

    private String APP_ID = null;
    private String ZONE_ID = null;


    private Timer mTimer;
    private TimerTask mTimerTask;

    public View loadAdView(BaseAdView baseAdView, AdEntry entry, ARPMEntry labelEntry) {

        try {

            mAdView = baseAdView;
            adEntry = entry;
            mLabelEntry = labelEntry;

            mActivity = baseAdView.getCurrentActivity();

            APP_ID = entry.getAdcode();
            ZONE_ID = entry.getPubid();

            // Without an Activity, the thrown exception reaches the catch below, and the load is
            // reported as failed before any SDK call is made.
            if (mActivity == null) {
                throw new Exception("IronSource SDK requires an Activity context to initialize");
            }

            // The advertiser id is reused as the ironSource user id.
            String advertiserId = IronSource.getAdvertiserId(mActivity);

            SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

            IronSource.setUserId(advertiserId);

            IronSource.init(mActivity, APP_ID, IronSource.AD_UNIT.BANNER);

            // 연령제한 광고
            if (mAdView.adOpt.isChildDirected())
                IronSource.setMetaData("is_child_directed", "true");
            else
                IronSource.setMetaData("is_child_directed", "false");


            // The zone id is checked only after SDK init, so an empty one still initializes the
            // SDK before the load is reported as failed.
            if (ZONE_ID.equals("")) {
                throw new Exception("ZoneId is Empty");
            }


            ironSourceLoad();

        } catch (Exception e) {
            LogUtil.write_Log(ADS.AD_IRONSOURCE, "Exception loadAdview : " + e.getMessage());
            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        return ironSourceAdView;
    }

    private void ironSourceLoad() {
        try {

            ISBannerSize bannerSize = ISBannerSize.BANNER;
            // Only "300x250" selects RECTANGLE; every other size string keeps BANNER.
            if (adEntry.getbSize().equals("300x250"))
                bannerSize = ISBannerSize.RECTANGLE;

            ironSourceAdView = IronSource.createBanner(mActivity, bannerSize);

            if(ironSourceAdView != null)
            ironSourceAdView.setBannerListener(bannerListener);


            // The timer starts after init and after the banner is created, so the timeout covers
            // only the loadBanner request.
            startTimer();

            IronSource.loadBanner(ironSourceAdView, ZONE_ID);

        } catch (Exception e) {
            FCLog.write(ADS.AD_IRONSOURCE, "ironSourceLoad Exception : " + e.getMessage());
            // Stopping the timer here keeps the timeout from reporting a second failure for the
            // same load.
            stopTimer();
            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }


    private BannerListener bannerListener = new BannerListener() {
        @Override
        public void onBannerAdLoaded() {
            FCLog.write(ADS.AD_IRONSOURCE, "onBannerAdLoaded");
            // The timeout has already stopped the timer and reported this load as failed.
            if (mTimer == null) return;
            // Stopping the timer marks the load as settled before the banner is attached and
            // success is reported, so a later timeout does nothing.
            stopTimer();
            mAdView.addView(mAdView.setPlaceCenter(ironSourceAdView, adEntry));
            mAdView.loadSuccess(adEntry);
            mAdView.mArpmLabel.labelInBanner(mLabelEntry,mAdView, ADS.AD_IRONSOURCE);

        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            FCLog.write(ADS.AD_IRONSOURCE, "onBannerAdLoadFailed error : " + ironSourceError.getErrorCode());
            // This is the same guard as in onBannerAdLoaded: a failure that arrives after the
            // timeout is logged but not reported again.
            if (mTimer == null) return;
            stopTimer();
            // Error code 606 is reported as no-fill; every other code is reported as a plain
            // failure.
            if (ironSourceError.getErrorCode() == 606) {//Publisher has no ad inventory
                mAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onBannerAdClicked() {
            FCLog.write(ADS.AD_IRONSOURCE, "onBannerAdClicked");
            // Clicks are reported whatever the timer state.
            mAdView.loadClicked(adEntry);
        }

        @Override
        public void onBannerAdScreenPresented() {
            FCLog.write(ADS.AD_IRONSOURCE, "onBannerAdScreenPresented");
        }

        @Override
        public void onBannerAdScreenDismissed() {
            FCLog.write(ADS.AD_IRONSOURCE, "onBannerAdScreenDismissed");
        }

        @Override
        public void onBannerAdLeftApplication() {
            FCLog.write(ADS.AD_IRONSOURCE, "onBannerAdLeftApplication");
        }
    };


    /**
     * Both lifecycle calls use the Activity captured by loadAdView.
     */
    public void onResume() {
        IronSource.onResume(mActivity);
    }

    public void onPause() {
        IronSource.onPause(mActivity);
    }

    public void onDestroy() {
        // The timer is stopped first, so a pending timeout cannot report after the banner is
        // destroyed.
        stopTimer();
        IronSource.destroyBanner(ironSourceAdView);
    }

    private void startTimer() {
        mTimerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread, so the timeout is moved onto the UI
                // thread with runOnUiThread before it touches the container.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load callback that came first has stopped the timer.
                        if (mTimer == null) return;
                        stopTimer();
                        // A timeout is always reported as TYPE_FAIL, never as no-fill.
                        mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        FCLog.write(ADS.AD_IRONSOURCE, "timer failed");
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
    private void stopTimer() {
        // Each field is cancelled and set to null only if it is still set, so repeated calls do
        // nothing extra; a null mTimer afterwards is what the listener and the timeout check.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
