/*
 * Loads one Google banner for the core waterfall and reports the outcome to BaseAdView. The unit
 * is configured from the entry: its size comes from bSize and its unit id from adcode. The banner
 * is added to the layout only in the load callback. A no-fill error, any other error, and any
 * exception during setup each go to loadFailed, which moves the waterfall on.
 */
package com.prilatec.sdk.adview;

import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

/**
 * The core banner adapter for Google entries (AdMob and Ad Manager units), shaped like the fc
 * banner adapters: it adds its own view and reports success, no fill (code 3), failure or click.
 */
public class AdViewGoogleAdMob {
    private AdView GoogleAdView = null;

    public View loadAdView(BaseAdView baseAdView, AdEntry adEntry, ARPMEntry label) {
        try {
            // Initialization is repeated for every load, so no earlier setup call is needed.
            MobileAds.initialize(baseAdView.getContext());
            // setRequestConfiguration applies to every later Google request in the app. This
            // branch only turns child-directed treatment on and never turns it off.
            if (baseAdView.adOpt.isChildDirected()) {
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
            }
            GoogleAdView = new AdView(baseAdView.getContext());
            // Only a bSize of exactly "300x250" gets the medium rectangle. Every other size,
            // including "x" from empty width and height, gets the standard banner.
            GoogleAdView.setAdSize("300x250".equals(adEntry.getbSize()) ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
            GoogleAdView.setAdUnitId(adEntry.getAdcode());
            GoogleAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner is wrapped before any success is reported, and setPlaceCenter
                    // removes whatever banner was shown before.
                    baseAdView.addView(baseAdView.setPlaceCenter(GoogleAdView, adEntry));
                    baseAdView.loadSuccess(adEntry);
                    baseAdView.mArpmLabel.labelInBanner(label, baseAdView, adEntry.getAdtype());
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    LogUtil.write_Log(adEntry.getAdtype(), "onAdFailedToLoad : " + loadAdError.getCode());
                    // Code 3 is the SDK's no-fill constant and is logged as TYPE_NOFILL. Every
                    // other code is logged as TYPE_FAIL. Both continue the waterfall the same way.
                    if (AdRequest.ERROR_CODE_NO_FILL == loadAdError.getCode()) {
                        baseAdView.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    } else {
                        baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }

                @Override
                public void onAdClicked() {
                    baseAdView.loadClicked(adEntry);
                }
            });
            GoogleAdView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // An exception during setup counts as a failed entry, so the waterfall still moves on.
            LogUtil.write_Log(adEntry.getAdtype(), "Exception loadAdView : " + e.getMessage());
            baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // At this point the ad has only been requested. The view may not be loaded yet, and it is
        // null if construction itself threw.
        return GoogleAdView;
    }

    /**
     * Safe to call before loadAdView, because it does nothing while no view exists.
     */
    public void onDestroy() {
        if (GoogleAdView != null) {
            GoogleAdView.destroy();
        }
    }
}
