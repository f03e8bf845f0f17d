/*
 * Loads a Vungle banner or MREC into a host BaseAdView in three asynchronous steps. loadAdView
 * stores the host, entry and label, then calls Vungle.init, whose success callback runs
 * bannerLoad. bannerLoad builds a BannerAdConfig from the entry size and asks Banners to load the
 * placement. The load callback checks that the placement can play at that size, then fetches the
 * VungleBanner, renders it and adds it to the host. The play callback forwards clicks, reports the
 * first view as success or the first play error as failure, and uses recvResponse to allow one of
 * these per load.
 */
package com.prilatec.adapter.fc.adview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class AdViewVungle {

    private Activity mActivity;
    private Context mContext;
    /**
     * APP_ID comes from the entry's adcode and goes to Vungle.init. ZONE_ID, the placement, comes
     * from its pubid.
     */
    private String APP_ID = null;
    private String ZONE_ID = null;
    /**
     * Assigned only in onAdLoad when the placement can play. loadAdView returns whatever this
     * field holds at that moment.
     */
    private VungleBanner vungleAdView;
    private BaseAdView mAdView;
    private AdEntry adEntry = null;
    /**
     * Reset to false by each loadAdView and set true by the first play error or view. This way the
     * host hears at most one of those two outcomes per load.
     */
    private boolean recvResponse = false;
    private ARPMEntry mLabelEntry;
    /**
     * Built by bannerLoad and read by onAdLoad, so canPlayAd and getBanner both use the same size.
     */
    private BannerAdConfig bannerAdConfig;

    private LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String s) {
            FCLog.write(ADS.AD_VUNGLE, "onAdLoad : " + s);

            // If the placement cannot play at the configured size, nothing is attached and the
            // load is reported as failed. bannerAdConfig must already be set by bannerLoad.
            if (!Banners.canPlayAd(ZONE_ID, bannerAdConfig.getAdSize())) {
                mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            } else {
                vungleAdView = Banners.getBanner(ZONE_ID, bannerAdConfig, vunglePlayAdCallback);
                // The SDK's own lifecycle handling is turned off for this banner, and onDestroy
                // calls destroyAd instead. renderAd runs before the banner is added to the host.
                vungleAdView.disableLifeCycleManagement(true);
                vungleAdView.renderAd();

                // Adding the view does not report success; loadSuccess comes later from onAdViewed
                // in the play callback.
                mAdView.addView(mAdView.setPlaceCenter(vungleAdView, adEntry));

            }
        }

        @Override
        public void onError(String s, VungleException e) {
            FCLog.write(ADS.AD_VUNGLE, "LoadAdCallback onError : " + s + " / VungleException : " + e.getLocalizedMessage());
            // NO_SERVE is reported as no-fill. Any other code is reported as a general
            // failure.
            if (e.getExceptionCode() == VungleException.NO_SERVE) {
                mAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    /**
     * Passed to Banners.getBanner. Only click, error and viewed reach the host; the other
     * callbacks just log.
     */
    private PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {

        @Override
        public void creativeId(String s) {
            FCLog.write(ADS.AD_VUNGLE, "creativeId : " + s);
        }

        @Override
        public void onAdStart(String s) {
            FCLog.write(ADS.AD_VUNGLE, "onAdStart : " + s);
        }

        @Override
        public void onAdEnd(String s, boolean b, boolean b1) {
            FCLog.write(ADS.AD_VUNGLE, "onAdEnd : " + s + " / complete : " + b + " / isCTAClicked : " + b1);
        }

        @Override
        public void onAdEnd(String s) {
            FCLog.write(ADS.AD_VUNGLE, "onAdEnd : " + s);
        }

        @Override
        public void onAdClick(String s) {
            FCLog.write(ADS.AD_VUNGLE, "onAdClick : " + s);

            // Clicks are reported every time and are not gated by recvResponse.
            mAdView.loadClicked(adEntry);
        }

        @Override
        public void onAdRewarded(String s) {
            FCLog.write(ADS.AD_VUNGLE, "onAdRewarded : " + s);
        }

        @Override
        public void onAdLeftApplication(String s) {
            FCLog.write(ADS.AD_VUNGLE, "onAdLeftApplication : " + s);
        }

        @Override
        public void onError(String s, VungleException e) {
            FCLog.write(ADS.AD_VUNGLE, "PlayAdCallback onError : " + s + " / VungleException : " + e.getLocalizedMessage());
            // An error after a view or an earlier error is only logged. For example, a first error
            // with NO_SERVE reports no-fill and sets recvResponse. A later onAdViewed then finds
            // the flag true and reports nothing.
            if (!recvResponse) {
                if (e.getExceptionCode() == VungleException.NO_SERVE) {
                    mAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }
            recvResponse = true;
        }

        @Override
        public void onAdViewed(String s) {
            FCLog.write(ADS.AD_VUNGLE, "onAdViewed : " + s);
            // Only the first view of a load reports success and places the label in the banner;
            // later views are only logged.
            if (!recvResponse) {
                mAdView.loadSuccess(adEntry);
                mAdView.mArpmLabel.labelInBanner(mLabelEntry, mAdView, ADS.AD_VUNGLE);
            }
            recvResponse = true;
        }
    };

    /**
     * Returns the vungleAdView field as it stands once init has been started. For this load, the
     * banner is attached only when onAdLoad runs. Success or failure reaches the host through its
     * loadSuccess and loadFailed methods.
     */
    public View loadAdView(BaseAdView _parentView, AdEntry _entry, ARPMEntry _labelInfo) {

        mAdView = _parentView;
        adEntry = _entry;
        mLabelEntry = _labelInfo;

        mActivity = mAdView.getCurrentActivity();
        mContext = mAdView.getContext();
        APP_ID = adEntry.getAdcode();
        ZONE_ID = adEntry.getPubid();

        try {
            // Cleared before init so that the play callbacks of this load can report an outcome
            // again.
            recvResponse = false;

            // A missing Activity stops the load before init, and the catch block reports it as a
            // failure.
            if (mAdView.getCurrentActivity() == null) {
                throw new Exception("Vungle SDK requires an Activity context to load");
            }

            // Init is called on every load with the view's context. The banner is requested only
            // from onSuccess, so a failed init reports a failure and bannerLoad never runs.
            Vungle.init(APP_ID, mContext, new InitCallback() {

                @Override
                public void onSuccess() {
                    FCLog.write(ADS.AD_VUNGLE, "init onSuccess");
                    bannerLoad();
                }

                @Override
                public void onError(VungleException e) {
                    FCLog.write(ADS.AD_VUNGLE, "init onError : " + e.getLocalizedMessage() );
                    mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    FCLog.write(ADS.AD_VUNGLE, "init onAutoCacheAdAvailable : " + placementId);
                }
            });


        } catch (Exception e) {
            FCLog.write(ADS.AD_VUNGLE, "Exception loadAdView : " + e.getMessage());

            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        return vungleAdView;
    }

    /**
     * Only the exact string "300x250" selects VUNGLE_MREC; any other value selects BANNER. A null
     * bSize throws inside the try and is reported as a failure.
     */
    private void bannerLoad() {
        try {
            bannerAdConfig = new BannerAdConfig();

            if (adEntry.getbSize().equals("300x250")) {
                bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
            } else {
                bannerAdConfig.setAdSize(AdConfig.AdSize.BANNER);
            }

            // The result arrives in vungleLoadAdCallback, which reads bannerAdConfig, so that
            // field must be assigned before this call.
            Banners.loadBanner(ZONE_ID, bannerAdConfig, vungleLoadAdCallback);

        } catch (Exception e) {
            FCLog.write(ADS.AD_VUNGLE, "exception load fail : " + e.getMessage());
            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * Destroys only the banner from the last successful onAdLoad, and no fields are cleared.
     */
    public void onDestroy() {
        FCLog.write(ADS.AD_VUNGLE, "onDestroy");
        if (vungleAdView != null) {
            vungleAdView.destroyAd();
        }
    }
}
