/*
 * Loads one Google AdMob app-open ad for a BaseAppOpen and shows it on request. loadAppOpen sets
 * the SDK's global request settings and starts an asynchronous load. The result comes back through
 * the BaseAppOpen: a loaded ad is stored and announced with loadAd, and a failure goes to
 * loadFailed as no-fill or fail. Show works only after a successful load. It attaches the
 * full-screen callback, shows the ad and drops it when the ad is dismissed.
 */
package com.prilatec.sdk.appopen;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Arrays;

/** Loads and shows a Google AdMob app-open ad for the core BaseAppOpen. */
public class AppOpenGoogleAdMob {
    /**
     * The BaseAppOpen to report to; it is set on each loadAppOpen and used by both the load
     * callbacks and the show callbacks.
     */
    private BaseAppOpen mAppOpen;
    /**
     * The loaded ad. It is null before a load succeeds and after the shown ad is dismissed, and
     * Show checks it.
     */
    private AppOpenAd appOpenAd = null;

    public void loadAppOpen(BaseAppOpen appOpen, AdEntry adEntry, AdOption adOpt, ARPMEntry label) {
        try {
            mAppOpen = appOpen;
            MobileAds.initialize(appOpen.getCurrentActivity());

            // Starts from an empty configuration, so settings from an earlier call are replaced
            // rather than added to. Test device ids and child-directed tagging are added only when
            // set.
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
            if (!Common.getGgTestDeviceid().isEmpty()) {
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(Arrays.asList(Common.getGgTestDeviceid())).build();
            }
            if (adOpt.isChildDirected()) {
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }
            // The configuration is global to the Mobile Ads SDK, so it applies to every later
            // Google request in the app.
            MobileAds.setRequestConfiguration(requestConfiguration);

            // An orientation of 2 is passed as 2; any other value, such as 0 or 1, is passed as 1.
            AppOpenAd.load(appOpen.getCurrentActivity(), adEntry.getAdcode(), new AdRequest.Builder().build(),
                    adOpt.getOrientation() == 2 ? 2 : 1, new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            // Records which network holds the ready ad before the BaseAppOpen is
                            // told that it loaded.
                            mAppOpen.nSuccesCode = ADS.AD_GOOGLE_ADMOB;
                            mAppOpen.loadAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "appopen onAdFailedToLoad : " + loadAdError.getCode());
                            // Only the no-fill code is reported as no-fill; every other load error
                            // counts as a plain failure.
                            if (AdRequest.ERROR_CODE_NO_FILL == loadAdError.getCode()) {
                                mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                            } else {
                                mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while configuring or starting the load is reported as a failure, so
            // the BaseAppOpen still gets an answer.
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "Exception loadAppOpen : " + e.getMessage());
            mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    public void Show() {
        // Without a loaded ad this does nothing and reports nothing.
        if (appOpenAd == null) {
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                mAppOpen.isShowingAd = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad on dismissal makes a later Show do nothing until another load
                // succeeds.
                appOpenAd = null;
                mAppOpen.isShowingAd = false;
                mAppOpen.loadClose();
            }
        });
        appOpenAd.show(mAppOpen.getCurrentActivity());
        // showAd is reported right after show is called, before the showed callback sets
        // isShowingAd.
        mAppOpen.showAd();
    }
}
