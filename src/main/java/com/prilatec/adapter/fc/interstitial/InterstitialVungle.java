/*
 * Loads and plays a Vungle interstitial for a BaseInterstitial. Every call to loadInterstitial
 * runs Vungle.init. On init success, interstitialLoad loads the zone through a shared load
 * callback, which records nSuccesCode and then either shows the ad at once or calls loadAd. Show
 * plays the ad only when Vungle reports it can be played, and otherwise reports a failure. The
 * shared play callback closes the ad at its end and turns play errors into load failures.
 */
package com.prilatec.adapter.fc.interstitial;

import android.app.Activity;
import android.content.Context;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class InterstitialVungle {

	private static final String NETWORK_ID = ADS.AD_VUNGLE;

	private Activity mActivity;
	private Context mContext;
	private BaseInterstitial mInterstitial;
	private ARPMEntry mLabelEntry;

	private AdEntry adEntry = null;
	private AdOption adOpt = null;

	// App and zone IDs
	private String APP_ID = null;
	/**
	 * ZONE_ID is the placement id used for loadAd, canPlayAd and playAd.
	 */
	private String ZONE_ID = null;

	/**
	 *
	 * initialize
	 *
	 * */
	public String loadInterstitial(BaseInterstitial mInterstitial, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {

		this.mInterstitial = mInterstitial;
		this.adEntry = adEntry;
		this.adOpt = adOpt;
		this.mLabelEntry = mLabelEntry;

		APP_ID = adEntry.getAdcode();
		ZONE_ID = adEntry.getPubid();
		mActivity = mInterstitial.getCurrentActivity();
		mContext = mInterstitial.getContext();

		// Loading starts only from onSuccess, so the network id is returned before any result
		// arrives; an init error is reported as TYPE_FAIL.
		Vungle.init(APP_ID, mContext, new InitCallback() {
			@Override
			public void onSuccess() {
				FCLog.write(NETWORK_ID, "Vungle init onSuccess");
				interstitialLoad();
			}

			@Override
			public void onError(VungleException e) {
				FCLog.write(NETWORK_ID, "Vungle init onError : " + e.getLocalizedMessage());
				InterstitialVungle.this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}

			@Override
			public void onAutoCacheAdAvailable(String placementId) {
				// Auto-cache notices are only logged; they never start a load or report a result.
				FCLog.write(NETWORK_ID, "Vungle init onAutoCacheAdAvailable : " + placementId);
			}
		});

		return NETWORK_ID;
	}

	/**
	 * Checks initialization again before loading; if the SDK is not initialized, or loadAd throws,
	 * the result is reported as TYPE_FAIL.
	 */
	private void interstitialLoad() {
		try {
			if (Vungle.isInitialized()) {
				Vungle.loadAd(ZONE_ID, loadAdCallback);
			} else {
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		} catch (Exception e) {
			FCLog.write(NETWORK_ID, "exception load fail : " + e.getMessage());
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
		@Override
		public void onAdLoad(String id) {
			FCLog.write(NETWORK_ID, "onAdLoad : " + id);
			mInterstitial.nSuccesCode = NETWORK_ID;
			// With the direct option the ad plays as soon as it loads; otherwise control goes back
			// through loadAd.
			if (adOpt.isDirect()) {
				mInterstitial.show();
			} else {
				mInterstitial.loadAd();
			}
		}

		@Override
		public void onError(String id, VungleException e) {
			FCLog.write(NETWORK_ID, "onError : " + id + " / VungleException : " + e.getLocalizedMessage());
			// Every load error is reported as TYPE_FAIL, with no separate no-fill case, unlike
			// play errors below.
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	};

	/**
	 * When the zone cannot be played, the call is reported through loadFailed rather than
	 * loadClose.
	 */
	public void Show() {
		if (Vungle.canPlayAd(ZONE_ID)) {
			AdConfig adConfig = new AdConfig();
			adConfig.setAdOrientation(2);

			Vungle.playAd(ZONE_ID, adConfig, vunglePlayAdCallback);
			// showAd and the label run as soon as playAd returns, without waiting for onAdStart.
			mInterstitial.showAd();
			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, NETWORK_ID);
		} else {
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
		@Override
		public void creativeId(String creativeId) {
			FCLog.write(NETWORK_ID, "creativeId : " + creativeId);
		}

		@Override
		public void onAdStart(String id) {
			FCLog.write(NETWORK_ID, "onAdStart : " + id);
		}

		@Override
		public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
			FCLog.write(NETWORK_ID, "onAdEnd : " + id + " / complete : " + completed + " / isCTAClicked : " + isCTAClicked);
			// The ad closes whether it was completed or the call to action was clicked; the
			// one-argument onAdEnd below only logs, so the close comes only from this overload.
			mInterstitial.loadClose();
		}

		@Override
		public void onAdEnd(String id) {
			FCLog.write(NETWORK_ID, "onAdEnd : " + id);
		}

		@Override
		public void onAdClick(String id) {
			FCLog.write(NETWORK_ID, "onAdClick : " + id);
		}

		@Override
		public void onAdRewarded(String id) {
			FCLog.write(NETWORK_ID, "onAdRewarded : " + id);
		}

		@Override
		public void onAdLeftApplication(String id) {
			FCLog.write(NETWORK_ID, "onAdLeftApplication : " + id);
		}

		@Override
		public void onError(String id, VungleException exception) {
			FCLog.write(NETWORK_ID, "onError : " + id + " / VungleException : " + exception.getLocalizedMessage());
			// NO_SERVE during play is treated as no fill. Every other code is treated as a
			// generic failure.
			if (exception.getExceptionCode() == VungleException.NO_SERVE) {
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
			} else {
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}

		@Override
		public void onAdViewed(String id) {
			FCLog.write(NETWORK_ID, "onAdViewed : " + id);
		}
	};
}
