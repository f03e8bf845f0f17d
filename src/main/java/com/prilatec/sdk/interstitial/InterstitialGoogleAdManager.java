/*
 * Loads one Google Ad Manager interstitial and shows it on demand, reporting each outcome to the
 * BaseInterstitial passed to loadInterstitial. loadInterstitial stores the caller's objects,
 * applies global MobileAds settings and starts an asynchronous load. Its callback either keeps the
 * ad and tells the base to show or record it, or reports a no-fill or a failure. Show acts only
 * after a successful load. The full-screen callback clears the held ad once it is shown or fails
 * to show, so each loaded ad is displayed at most once, and it ends the cycle through loadClose.
 */
package com.prilatec.sdk.interstitial;

import static com.prilatec.sdk.defined.ADS.AD_GOOGLE_ADMANAGER;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class InterstitialGoogleAdManager {

	/**
	 * Holds the loaded ad from onAdLoaded until it is displayed; null means nothing is ready,
	 * which makes Show a no-op.
	 */
	private AdManagerInterstitialAd GoogleInterstitial = null;
	private BaseInterstitial mInterstitial = null;
	private AdEntry adEntry = null;
	private AdOption adOpt = null;
	private ARPMEntry mLabelEntry;


	/**
	 * Returns the Ad Manager identifier at once, whether or not the load later succeeds, because
	 * the result arrives through the callback.
	 */
	public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry,  AdOption adOpt, ARPMEntry ARPMEntry) {
		try
		{
			// Stored first so that both the catch block and the later callbacks report to the same
			// base.
			mInterstitial = interstitial;
			this.adOpt = adOpt;
			this.adEntry = adEntry;
			mLabelEntry = ARPMEntry;

			MobileAds.initialize(interstitial.getContext());
			// Only ever turns muting on; a false option leaves the earlier app-wide mute setting
			// as it was.
			if(adOpt.isMute())
				MobileAds.setAppMuted(true);

			RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
					.build();

			//테스트용
			if( !Common.getGgTestDeviceid().isEmpty())
			{
				// The test id is a single string, so this builds a one-element list.
				List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
				requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build();
			}

			// Each toBuilder call copies the earlier settings, so test ids and the child-directed
			// tag can both end up in the configuration.
			if (adOpt.isChildDirected()) {
				requestConfiguration = requestConfiguration.toBuilder()
						.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
						.build();
			}
			// The configuration applies to MobileAds globally, affecting every request made after
			// this point.
			MobileAds.setRequestConfiguration(requestConfiguration);

			AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
					.build();

			AdManagerInterstitialAd.load(interstitial.getContext(), adEntry.getAdcode(), adRequest,
				new AdManagerInterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
						LogUtil.write_Log(AD_GOOGLE_ADMANAGER, "interstitial AD loaded.");
						GoogleInterstitial = interstitialAd;

						// Attached before any display so that show, failure and dismiss events
						// reach interstitialListener.
						GoogleInterstitial.setFullScreenContentCallback(interstitialListener);
						mInterstitial.nSuccesCode = AD_GOOGLE_ADMANAGER;
						// The adOpt here is this call's parameter. Direct mode displays the ad
						// right away; otherwise the base is only told the ad is ready.
						if(adOpt.isDirect())
							mInterstitial.show();
						else
							mInterstitial.loadAd();
					}
					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						LogUtil.write_Log(AD_GOOGLE_ADMANAGER, "onAdFailedToLoad : " + loadAdError.getCode());
						GoogleInterstitial = null;
						// A no-fill error code reports "nofill"; any other code reports "fail".
						if(AdManagerAdRequest.ERROR_CODE_NO_FILL == loadAdError.getCode()){
							mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
						}else{
							mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
						}
					}
				});
		}catch (Exception e){
			LogUtil.write_Log(AD_GOOGLE_ADMANAGER, "Exception loadInterstitial : " + e.getMessage());
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}

		return AD_GOOGLE_ADMANAGER;
	}

	private FullScreenContentCallback interstitialListener = new FullScreenContentCallback() {

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			LogUtil.write_Log(AD_GOOGLE_ADMANAGER, "onAdFailedToShowFullScreenContent");
			// Show was already reported, so the failed ad ends as a close.
			GoogleInterstitial = null;
			mInterstitial.loadClose();
		}
		@Override
		public void onAdShowedFullScreenContent() {
			LogUtil.write_Log(AD_GOOGLE_ADMANAGER, "onAdShowedFullScreenContent");
			// Clearing the reference at display means a second Show call does nothing until a new
			// load succeeds.
			GoogleInterstitial = null;
		}

		/** Called when fullscreen content is dismissed. */
		@Override
		public void onAdDismissedFullScreenContent() {
			LogUtil.write_Log(AD_GOOGLE_ADMANAGER, "onAdDismissedFullScreenContent");
			mInterstitial.loadClose();
		}
        @Override
        public void onAdImpression() {
            LogUtil.write_Log(AD_GOOGLE_ADMANAGER, "onAdImpression");
        }
    };

	/**
	 * Must follow a successful load. showAd and the label call run right after the display
	 * request, before any full-screen callback arrives.
	 */
	public void Show() {
		if(GoogleInterstitial != null) {
			GoogleInterstitial.show(mInterstitial.getCurrentActivity());
			mInterstitial.showAd();
			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry,mInterstitial,AD_GOOGLE_ADMANAGER);
		}
	}
}
