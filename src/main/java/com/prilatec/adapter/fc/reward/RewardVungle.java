/*
 * Wraps Vungle rewarded ads in the same BaseReward flow. loadReward stores the request state and
 * calls Vungle.init each time. A successful init leads to rewardLoad, and an init error is
 * reported as a failure. The shared load callback sets the success code, then either plays at once
 * or reports the ad as ready. Show plays only a placement that Vungle reports as playable. Its
 * play callback turns creative, click, reward, end and error events into the matching BaseReward
 * calls.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class RewardVungle {
	private Activity mActivity;
	private BaseReward mReward;
	private AdEntry adEntry = null;
	private ARPMEntry mLabelEntry = null;
	private AdOption adOpt = null;
	private String APP_ID = null;
	private String ZONE_ID = null;

	private final static String NETWORK_ID = ADS.AD_VUNGLE;

	/**
	 * Returns NETWORK_ID immediately; loading continues asynchronously from the init callback's
	 * onSuccess.
	 */
	public String loadReward(BaseReward reward, AdEntry adsData, AdOption options, ARPMEntry labelEntry) {

		this.mReward = reward;
		this.adEntry = adsData;
		this.adOpt = options;
		this.mLabelEntry = labelEntry;

		APP_ID = adsData.getAdcode();
		ZONE_ID = adsData.getPubid();
		mActivity = mReward.getCurrentActivity();

		Vungle.init(APP_ID, mActivity.getApplicationContext(), new InitCallback() {
			@Override
			public void onSuccess() {
				FCLog.write(NETWORK_ID, "init onSuccess");
				rewardLoad();
			}

			@Override
			public void onError(VungleException throwable) {
				FCLog.write(NETWORK_ID, "init onError : " + throwable.getLocalizedMessage());
				mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}

			@Override
			public void onAutoCacheAdAvailable(String placementId) {
				FCLog.write(NETWORK_ID, "init onAutoCacheAdAvailable : " + placementId);
			}
		});


		return NETWORK_ID;
	}



	/**
	 * Checks initialization again before loading; if Vungle is not initialized, or loadAd throws,
	 * the result is TYPE_FAIL.
	 */
	private void rewardLoad() {
		try {
			if (Vungle.isInitialized()) {
				Vungle.loadAd(ZONE_ID, loadAdCallback);

			} else {
				mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		} catch ( Exception e) {
			FCLog.write(NETWORK_ID, "exception load fail : " + e.getMessage());
			mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
	}

	private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
		@Override
		public void onAdLoad(String id) {
			FCLog.write(NETWORK_ID, "onAdLoad : " + id);
			mReward.nSuccesCode = NETWORK_ID;

			// With the direct option the ad plays as soon as it loads; otherwise loadAd reports it
			// ready to BaseReward.
			if (adOpt.isDirect()){
				mReward.show();
			} else {
				mReward.loadAd(adEntry);
			}

		}

		@Override
		public void onError(String id, VungleException exception) {
			FCLog.write(NETWORK_ID, "onError : " + id + " / VungleException : " + exception.getLocalizedMessage());
			mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);

		}

	};

	public void Show() {
		// A placement Vungle cannot play is reported as TYPE_FAIL instead of being played.
		if (Vungle.canPlayAd(ZONE_ID)) {
			AdConfig adConfig = new AdConfig();
			adConfig.setAdOrientation(2);
			adConfig.setBackButtonImmediatelyEnabled(false);

			// Sets the incentivized user id and the close-confirmation dialog's title, body,
			// continue and close labels; the id passed is the literal "user_id", not adOpt's user
			// id.
			Vungle.setIncentivizedFields("user_id", "Are your sure close Ad?", "you will be lost reward", "replay", "close");

			Vungle.playAd(ZONE_ID, adConfig, vunglePlayAdCallback);
			// showAd and the ARPM label are reported right after playAd is requested, before any
			// play callback fires.
			mReward.showAd(adEntry);
			mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, NETWORK_ID);
		} else {
			mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
	}

	private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
		@Override
		public void creativeId(String id) {
			FCLog.write(NETWORK_ID, "creativeId : " + id);
			mReward.loadOpened(adEntry);
		}

		@Override
		public void onAdStart(String id) {
			FCLog.write(NETWORK_ID, "onAdStart : " + id);
		}

		@Override
		public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
			FCLog.write(NETWORK_ID, "onAdEnd : " + id + " / complete : " + completed + " / isCTAClicked : " + isCTAClicked);
			if (!completed) {
				mReward.loadSkipped(adEntry);
			}
			mReward.loadClosed(adEntry);
		}

		@Override
		public void onAdEnd(String id) {
			FCLog.write(NETWORK_ID, "onAdEnd : " + id  );
		}

		@Override
		public void onAdClick(String id) {
			FCLog.write(NETWORK_ID, "onAdClick : " + id);
			mReward.loadClicked(adEntry);
		}

		@Override
		public void onAdRewarded(String id) {
			FCLog.write(NETWORK_ID, "onAdRewarded : " + id);
			mReward.loadCompleted(adEntry);
		}

		@Override
		public void onAdLeftApplication(String id) {
			FCLog.write(NETWORK_ID, "onAdLeftApplication : " + id);
		}

		@Override
		public void onError(String id, VungleException exception) {
			FCLog.write(NETWORK_ID, "onError : " + id + " / VungleException : " + exception.getLocalizedMessage());

			// NO_SERVE is mapped to no-fill and every other code to a general failure.
			if (exception.getExceptionCode() == VungleException.NO_SERVE) {
				mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
			} else {
				mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		}

		@Override
		public void onAdViewed(String id) {
			FCLog.write(NETWORK_ID, "onAdViewed : " + id);
		}
	};




}
