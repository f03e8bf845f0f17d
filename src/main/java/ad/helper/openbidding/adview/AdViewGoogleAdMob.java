/*
 * Loads one AdMob banner for a BaseAdView and reports back with the same AdEntry. It destroys the
 * previous banner, initializes MobileAds and applies the global request configuration (test
 * device, child-directed). It then picks the size and starts loading. On success the banner is
 * centred, added to the view and reported; failures are split into no-fill and fail; clicks are
 * passed on. onPause and onDestroy act on the banner kept in the field.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

/**
 * Loads a Google AdMob banner into the helper's BaseAdView. A new banner is built on every load
 * (the helper reuses this object and destroys the banner on each pause); results are reported
 * with the entry it was given.
 */
public class AdViewGoogleAdMob {
    /**
     * The banner from the latest load; null before the first load and after onDestroy.
     */
    private AdView GoogleAdView = null;

    public void loadAdview(BaseAdView baseAdView, AdEntry adEntry) {
        try {
            // Runs on every load, so at most one banner per object is alive at a time.
            onDestroy();
            MobileAds.initialize(baseAdView.getContext());

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
            // The test-device list is set only when Common holds a non-empty id, and it has just
            // that one id.
            if (!Common.getGgTestDeviceid().isEmpty()) {
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(Arrays.asList(Common.getGgTestDeviceid())).build();
            }
            // The child-directed flag comes from the BaseAdView's options. The configuration is
            // global to MobileAds and is set again before each banner.
            if (baseAdView.adOpt.isChildDirected()) {
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }
            MobileAds.setRequestConfiguration(requestConfiguration);

            final AdView adView = new AdView(baseAdView.getContext());
            // "300x250" gives MEDIUM_RECTANGLE; any other value, including null (the literal's
            // equals handles it), gives the standard BANNER.
            adView.setAdSize("300x250".equals(adEntry.getbSize()) ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
            adView.setAdUnitId(adEntry.getAdcode());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "banner AD loaded.");
                    // The view is added only here, so a failed load adds nothing to the layout.
                    baseAdView.addView(baseAdView.setPlaceCenter(adView, adEntry));
                    baseAdView.loadSuccess(adEntry);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdFailedToLoad : " + loadAdError.getCode());
                    // Only AdMob's no-fill code is logged as nofill; every other code is logged as
                    // fail.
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
            // Kept before loadAd starts, so pause and destroy reach a banner that is still
            // loading.
            GoogleAdView = adView;
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // Any exception during setup is reported as a plain fail for this entry, the same way
            // a failed load is.
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "Exception loadAdview : " + e.getMessage());
            baseAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    public void onPause() {
        if (GoogleAdView != null) {
            GoogleAdView.pause();
        }
    }

    public void onDestroy() {
        if (GoogleAdView != null) {
            GoogleAdView.destroy();
            GoogleAdView = null;
        }
    }
}
