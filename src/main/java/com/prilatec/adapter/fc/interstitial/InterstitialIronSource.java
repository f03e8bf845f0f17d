package com.prilatec.adapter.fc.interstitial;

import android.app.Activity;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.InterstitialPlacement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * One adapter instance drives a single IronSource interstitial load and show for the
 * BaseInterstitial passed to loadInterstitial.
 */
public class InterstitialIronSource {

	private static final String NETWORK_ID = ADS.AD_IRONSOURCE;

	private Activity mActivity;
	private AdEntry adEntry = null;
	private AdOption adOpt = null;
	private ARPMEntry mLabelEntry;
	private BaseInterstitial mInterstitial;

	private String APP_ID = null;
	private String ZONE_ID = null;

	private InterstitialPlacement placementInfo;

	/**
	 * Static, so it is shared by every instance. While true, any further load fails at once. It is
	 * cleared by a load failure, a failed show or an ad close.
	 */
	static boolean isPlaying = false;

	public String loadInterstitial(BaseInterstitial mInterstitial,
			AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {

		this.mInterstitial = mInterstitial;
		this.adEntry = adEntry;
		this.adOpt = adOpt;
		this.mLabelEntry = mLabelEntry;

		APP_ID = adEntry.getAdcode();
		ZONE_ID = adEntry.getPubid();
		mActivity = mInterstitial.getCurrentActivity();

		try {
			// An empty pub id fails without touching the SDK. A null one throws here and is
			// reported through the catch as a plain failure.
			if (isPlaying || ZONE_ID.equals("")) {
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			} else {

				String userID = IronSource.getAdvertiserId(mActivity);
				// Client-side callbacks are switched on before init so that results arrive through
				// interstitialListener.
				SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
				IronSource.setUserId(userID);
				IronSource.init(mActivity, APP_ID);

				if (adOpt.isChildDirected()) {

					IronSource.setMetaData("is_child_directed", "true");

				} else {

					IronSource.setMetaData("is_child_directed", "false");

				}

				IronSource.setInterstitialListener(interstitialListener);

				// The flag is set just before the load call. If loadInterstitial throws, it stays
				// true and blocks later loads.
				isPlaying = true;
				IronSource.loadInterstitial();

			}

		} catch (Exception e) {
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}

		// The returned network id identifies this adapter to the caller and matches
		// nSuccesCode on success.
		return NETWORK_ID;
	}

	public void Show() {

		// placementInfo is set only after onInterstitialAdReady. Until then, or when the SDK
		// reports not ready, Show does nothing.
		if (placementInfo != null && IronSource.isInterstitialReady()) {

			IronSource.showInterstitial(placementInfo.getPlacementName());

			mInterstitial.showAd();
			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry,
					mInterstitial, NETWORK_ID);
		}

	}

	public void onResume() {
		IronSource.onResume(mActivity);
	}

	public void onPause() {
		IronSource.onPause(mActivity);
	}

	InterstitialListener interstitialListener = new InterstitialListener() {
		/**
		 * Invoked when Interstitial Ad is ready to be shown after load function
		 * was called.
		 */
		public void onInterstitialAdReady() {
			FCLog.write(NETWORK_ID, "onInterstitialAdReady");
			mInterstitial.nSuccesCode = NETWORK_ID;
			// Set before show() or loadAd(), so a show that follows at once finds the placement.
			placementInfo = IronSource.getInterstitialPlacementInfo(ZONE_ID);
			if (adOpt.isDirect()) {
				mInterstitial.show();
			} else {
				mInterstitial.loadAd();
			}
		}

		/**
		 * Invoked when loading the Interstitial Ad failed.
		 */
		public void onInterstitialAdLoadFailed(IronSourceError error) {
			FCLog.write(NETWORK_ID, "onInterstitialAdLoadFailed error : "
					+ error.getErrorMessage());

			isPlaying = false;

			// 1158 is reported as no fill
			if (error.getErrorCode() == 1158) {
				FCLog.write(NETWORK_ID, "onInterstitialAdLoadFailed NO_FILL");
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
			} else {
				FCLog.write(NETWORK_ID, "onInterstitialAdLoadFailed FAIL");
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}

		/**
		 * Invoked when the Interstitial Ad Unit has opened.
		 */
		public void onInterstitialAdOpened() {
			FCLog.write(NETWORK_ID, "onInterstitialAdOpened");
		}

		/*
		 * Invoked when the ad is closed and the user is about to return to the
		 * application.
		 */
		public void onInterstitialAdClosed() {
			FCLog.write(NETWORK_ID, "onInterstitialAdClosed");
			isPlaying = false;
			mInterstitial.loadClose();
		}

		/**
		 * Invoked when the Interstitial Ad Unit was shown successfully.
		 */
		public void onInterstitialAdShowSucceeded() {
			FCLog.write(NETWORK_ID, "onInterstitialAdShowSucceeded");
		}

		/**
		 * Invoked when showing the Interstitial Ad Unit has failed.
		 */
		public void onInterstitialAdShowFailed(IronSourceError error) {
			FCLog.write(NETWORK_ID, "onInterstitialAdShowFailed error : "
					+ error.getErrorCode() + " / " + error.getErrorMessage());
			// Show was already reported, so the failed ad ends as a close.
			isPlaying = false;
			mInterstitial.loadClose();
		}

		/**
		 * Invoked when end user clicked on the interstitial ad.
		 */
		public void onInterstitialAdClicked() {
			FCLog.write(NETWORK_ID, "onInterstitialAdClicked");
		}
	};

}
