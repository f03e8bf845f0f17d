/*
 * Loads and shows a Google Mobile Ads interstitial on behalf of a BaseInterstitial, turning the
 * Google SDK's load and full-screen callbacks into BaseInterstitial calls. loadInterstitial
 * configures the SDK, starts an asynchronous load and keeps the loaded ad. Show presents that ad
 * and reports the show. The loaded-ad reference is shared by both paths and the callbacks. It is
 * cleared on a failed load, on a failed show and once the ad has shown, so Show does nothing until
 * a new load succeeds.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class InterstitialGoogleAdMob {
    private com.google.android.gms.ads.interstitial.InterstitialAd GoogleInterstitial = null;
    private BaseInterstitial mInterstitial;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;

    /**
     * One callback object is attached to every loaded ad, so it acts on whichever BaseInterstitial
     * the latest loadInterstitial call stored.
     */
    private FullScreenContentCallback interstitialListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdClosed");
            mInterstitial.loadClose();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "The ad failed to show");
            // Show was already reported, so the failed ad ends as a close.
            GoogleInterstitial = null;
            mInterstitial.loadClose();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            // Make sure to set your reference to null so you don't
            // show it a second time.
            GoogleInterstitial = null;
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdShowedFullScreenContent");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdImpression");
        }
    };

    /**
     * Returns the network name straight away. The outcome arrives later through the load callback,
     * or through loadFailed if setup throws, so the return value does not signal success.
     */
    public String loadInterstitial(BaseInterstitial Interstitial, AdEntry adEntry, AdOption adOpt) {
        try {
            mInterstitial = Interstitial;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            MobileAds.initialize(Interstitial.getContext());

            // Only a true option changes anything. MobileAds.setAppMuted is app-wide, so a false
            // option leaves the mute state from any earlier call.
            if (this.adOpt.isMute()) {
                MobileAds.setAppMuted(true);
            }

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
            // getGgTestDeviceid yields one id string, which is wrapped as a single-entry list. An
            // empty string adds no test devices.
            if (!Common.getGgTestDeviceid().isEmpty()) {
                List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build();
            }

            // Each toBuilder round keeps the earlier settings, so test devices and the
            // child-directed tag combine in one configuration.
            if (this.adOpt.isChildDirected()) {
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }

            MobileAds.setRequestConfiguration(requestConfiguration);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

            com.google.android.gms.ads.interstitial.InterstitialAd.load(Interstitial.getContext(), adEntry.getAdcode(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd googleInterstitial) {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "interstitial AD loaded.");
                    GoogleInterstitial = googleInterstitial;
                    GoogleInterstitial.setFullScreenContentCallback(interstitialListener);
                    mInterstitial.nSuccesCode = ADS.AD_GOOGLE_ADMOB;
                    // With the direct option the ad is shown as soon as it loads. Otherwise only
                    // loadAd is called, leaving the show to a later call.
                    if (adOpt.isDirect()) {
                        mInterstitial.show();
                    } else {
                        mInterstitial.loadAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    OBHLog.write(ADS.AD_GOOGLE_ADMOB, "onAdFailedToLoad : " + loadAdError.getCode());
                    GoogleInterstitial = null;
                    // Error code 3 is reported as no-fill and every other code as a plain failure,
                    // so the two reach BaseInterstitial as different log types.
                    if (3 == loadAdError.getCode()) {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    } else {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }
            });
        } catch (Exception ec) {
            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "Exception loadInterstitial : " + ec.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return ADS.AD_GOOGLE_ADMOB;
    }

    public void Show() {
        // With no ad held, nothing is shown and no event is reported.
        if (GoogleInterstitial != null) {
            // getCurrentActivity supplies the activity to present over. showAd is reported as soon
            // as the show is requested, not from the shown callback.
            GoogleInterstitial.show(mInterstitial.getCurrentActivity());
            mInterstitial.showAd();
        }
    }
}
