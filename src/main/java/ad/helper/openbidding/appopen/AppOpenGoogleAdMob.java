/*
 * Loads and shows an app-open ad through the Google Mobile Ads SDK for a BaseAppOpen owner,
 * reporting each outcome back to it. loadAppOpen stores the owner and options, initialises the SDK
 * and sets a request configuration with optional test devices and a child-directed tag. It then
 * starts an asynchronous load whose callback either keeps the ad and calls loadAd, or calls
 * loadFailed. Show must follow a successful load: it attaches full-screen callbacks, shows the ad
 * and reports showAd. Those callbacks clear the ad and call loadClose when it ends.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Arrays;
import java.util.List;

public class AppOpenGoogleAdMob {

    /**
     * Owner that gets every result; it is replaced on each loadAppOpen, and its current activity
     * is used for loading and showing.
     */
    private BaseAppOpen mAppOpen;
    private ARPMEntry mLabelEntry;
    /**
     * Set only in onAdLoaded and cleared when the ad is dismissed or fails to show, so it is
     * non-null only in between.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;

    public void loadAppOpen(BaseAppOpen bAdmobAppOpen, AdEntry obhEntry, AdOption obhOpt){

        try{
            mAppOpen = bAdmobAppOpen;
            adEntry = obhEntry;
            adOpt = obhOpt;

            MobileAds.initialize(mAppOpen.getCurrentActivity());



            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "AppOpen onAppOpenAdLoaded");
                            // The network code is recorded before loadAd so the owner can read
                            // which network filled.
                            mAppOpen.nSuccesCode = ADS.AD_GOOGLE_ADMOB;
                            mAppOpen.loadAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            OBHLog.write(ADS.AD_GOOGLE_ADMOB, "AppOpen onAppOpenAdFailedToLoad");

                            // Error code 3 is reported as the no-fill type; every other code
                            // counts as a plain failure.
                            if (3 == loadAdError.getCode()) {
                                mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                            } else {
                                mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                            }
                        }
                    };

            RequestConfiguration requestConfiguration =
                    new RequestConfiguration.Builder().build();

            if(! Common.getGgTestDeviceid().isEmpty()){

                // The single configured id becomes a one-element list; an empty id leaves test
                // devices unset.
                List<String> testDeviceIds = Arrays.asList(

                        Common.getGgTestDeviceid());

                requestConfiguration =
                        requestConfiguration.toBuilder().
                                setTestDeviceIds(testDeviceIds).
                                build();
            }

            if (adOpt.isChildDirected()) {
                // toBuilder carries over the test device ids set just above, so both settings
                // reach the SDK.
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(1).build();
            }

            // This configuration applies to the SDK as a whole and is set before the request is
            // built.
            MobileAds.setRequestConfiguration(requestConfiguration);

            AdRequest request = new AdRequest.Builder().build();

            // Only an option value of 2 passes through; any other, such as 0 or 1, loads with 1.
            int orientation = 1;
            if(adOpt.getOrientation() == 2) {
                orientation = 2;
            }


            AppOpenAd.load(
                    mAppOpen.getCurrentActivity(),
                    obhEntry.getAdcode(),request,
                    orientation,
                    loadCallback);

        }catch (Exception e){
            OBHLog.write(ADS.AD_GOOGLE_ADMANAGER, "Exception loadAppOpen : " + e.getMessage());

            // Any exception during setup ends the attempt as a plain failure, never as no-fill.
            bAdmobAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

    }

    /**
     * Requires a completed load: appOpenAd is null before onAdLoaded and after the ad ends.
     */
    public void Show(){
        OBHLog.write(ADS.AD_GOOGLE_ADMOB, "AppOpen Show");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        OBHLog.write(ADS.AD_GOOGLE_ADMOB, "AppOpen onAdDismissedFullScreenContent");

                        appOpenAd = null;
                        // isShowingAd is cleared before loadClose, so the owner sees the ad as no
                        // longer showing when it handles the close.
                        mAppOpen.isShowingAd = false;
                        mAppOpen.loadClose();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        OBHLog.write(ADS.AD_GOOGLE_ADMOB, "AppOpen onAdFailedToShowFullScreenContent");

                        // Show was already reported, so the failed ad ends as a close.
                        appOpenAd = null;
                        mAppOpen.loadClose();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        OBHLog.write(ADS.AD_GOOGLE_ADMOB, "AppOpen onAdShowedFullScreenContent");

                        // The only place isShowingAd becomes true.
                        mAppOpen.isShowingAd = true;
                    }
                };

        // The callback is attached before show so that no full-screen event is missed.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(mAppOpen.getCurrentActivity());
        // showAd is reported as soon as show is requested, without waiting for
        // onAdShowedFullScreenContent.
        mAppOpen.showAd();
    }

}
