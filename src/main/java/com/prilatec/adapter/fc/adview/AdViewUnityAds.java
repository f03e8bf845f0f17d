/*
 * Loads a Unity Ads banner into a host BaseAdView and reports the outcome back to that host.
 * loadAdView stores the host, entry and label info in fields. If the SDK is not ready, it starts
 * initialization and returns at once. Otherwise it builds a BannerView sized from the entry and
 * starts its load. The initialization listener calls loadAdView again with the stored fields, so
 * the second pass takes the banner path. One banner listener adds the loaded banner to the host
 * and reports success, no-fill, failure or click. onDestroy releases the last banner built.
 */
package com.prilatec.adapter.fc.adview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class AdViewUnityAds {

    private Activity mActivity;
    /**
     * The game id for UnityAds.initialize comes from the entry's adcode. ZONE_ID, the banner
     * placement, comes from its pubid.
     */
    private String APP_ID = null;
    private String ZONE_ID = null;
    /**
     * Holds the banner built by the most recent pass through loadAdView, and onDestroy destroys
     * it.
     */
    private BannerView UnityAdsView = null;
    private BaseAdView mAdView;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;

    /**
     * Each path that completes returns the host view passed in, whether the load started, waits
     * for initialization or failed. The real outcome reaches the host later through its
     * loadSuccess and loadFailed methods. The fields are overwritten on every call, so the
     * listeners report against the latest entry.
     */
    public View loadAdView(BaseAdView _parentView, AdEntry _entry, ARPMEntry _labelInfo) {

        try {
            mActivity = _parentView.getCurrentActivity();
            adEntry = _entry;
            mLabelInfo = _labelInfo;
            this.ZONE_ID = _entry.getPubid();
            this.APP_ID = _entry.getAdcode();

            this.mAdView = _parentView;

            // The check runs after the fields are stored, so the catch block can report the
            // failure to this host with this entry.
            if (mActivity == null) {
                throw new Exception("UnityAds SDK requires an Activity context to load");
            }
            LogUtil.write_Log(ADS.AD_UNITYADS, "mActivity == null : " + (mActivity==null));
            LogUtil.write_Log(ADS.AD_UNITYADS, "UnityAds.isInitialized() : " + UnityAds.isInitialized());
            // Initialization runs only when the SDK is not yet initialized. It completes later, and
            // its listener then loads the banner, or reports the failure.
            if (UnityAds.isInitialized() == false) {
                // Initialization gets the application context, while the banner below is built
                // with the Activity itself.
                UnityAds.initialize(mActivity.getApplicationContext(), APP_ID, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        FCLog.write(ADS.AD_UNITYADS, "onInitializationComplete");
                        // Re-enters loadAdView with the stored host, entry and label, so the
                        // second pass builds the banner instead of initializing again.
                        loadAdView(mAdView, adEntry, mLabelInfo);
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                        FCLog.write(ADS.AD_UNITYADS, "onInitializationFailed");
                        mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });
                return mAdView;
            }
            // The SDK is initialized by now; this check is kept as a guard before building a
            // banner.
            if(UnityAds.isInitialized() == false){
                throw new Exception("UnityAds Initialize Failed");
            }


            UnityBannerSize size;
            // Only the exact string "300x250" selects the 300x250 size. Any other value, such as
            // "728x90", gets 320x50. A null bSize throws here, and the catch block reports it as a
            // failure.
            if (adEntry.getbSize().equals("300x250")) {
                LogUtil.write_Log(ADS.AD_UNITYADS, "UnityAds 300x250");
                size = new UnityBannerSize(300, 250);
            } else {
                LogUtil.write_Log(ADS.AD_UNITYADS, "UnityAds 320x50");
                size = new UnityBannerSize(320, 50);
            }

            UnityAdsView = new BannerView(mActivity, ZONE_ID, size);

            // The listener is attached before load() so that the load result reaches the host.
            UnityAdsView.setListener(unityAdsListener);

            UnityAdsView.load();


        } catch (Exception e) {
            LogUtil.write_Log(ADS.AD_UNITYADS, "Exception loadAdview : " + e.getMessage());
            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        return mAdView;
    }

    /**
     * Destroys only the banner from the last load, if one was built. The other fields keep their
     * values.
     */
    public void onDestroy(){
        LogUtil.write_Log(ADS.AD_UNITYADS, "onDestroy");
        if(UnityAdsView != null){
            UnityAdsView.destroy();
        }
    }


    /**
     * One listener instance serves every banner this adapter builds. Each callback reads the
     * fields as they stand when it fires.
     */
    private BannerView.IListener unityAdsListener = new BannerView.Listener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            super.onBannerLoaded(bannerView);
            LogUtil.write_Log(ADS.AD_UNITYADS, "banner AD loaded. getWidth = " + bannerView.getSize());
            // The banner is passed through the host's setPlaceCenter with the entry and added to
            // the host. Success is then reported, and only after that is the label placed in the
            // banner.
            mAdView.addView(mAdView.setPlaceCenter(bannerView, adEntry));
            mAdView.setBackgroundColor(Color.TRANSPARENT);
            mAdView.loadSuccess(adEntry);
            mAdView.mArpmLabel.labelInBanner(mLabelInfo, mAdView, ADS.AD_UNITYADS);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            super.onBannerFailedToLoad(bannerView, errorInfo);
            LogUtil.write_Log(ADS.AD_UNITYADS, "onBannerFailedToLoad : " + errorInfo.errorMessage + errorInfo.errorCode);

            // Only NO_FILL maps to the no-fill log type; every other error code is reported as a
            // plain failure.
            if(BannerErrorCode.NO_FILL.equals(errorInfo.errorCode)) {
                mAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            super.onBannerClick(bannerView);
            LogUtil.write_Log(ADS.AD_UNITYADS, "onBannerClicked.");
            // Clicks are forwarded to the host on each occurrence, while leaving the application
            // below is only logged.
            mAdView.loadClicked(adEntry);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            super.onBannerLeftApplication(bannerView);
            LogUtil.write_Log(ADS.AD_UNITYADS, "onBannerLeftApplication.");
        }
    };
}
