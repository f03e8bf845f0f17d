/*
 * Adapts Unity Ads rewarded video to the BaseReward callback flow. loadReward stores the request
 * state, applies consent, then either loads at once or first initializes the SDK and loads from
 * its completion callback. The shared load listener records this network as the success code, then
 * either shows immediately or reports the ad as ready, and maps load errors to no-fill or a
 * general failure. Show relies on the fields loadReward set, so it must run after a successful
 * load. It optionally tags the player with the user id, starts playback, and turns show events
 * into opened, completed, skipped and closed calls.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class RewardUnityAds {
	/**
	 * APP_ID is the game id taken from the entry's adcode, and ZONE_ID is the placement id from
	 * its pubid; both are set in loadReward and reused by load and Show.
	 */
	private String APP_ID = null;
	private String ZONE_ID = null;

	private BaseReward mReward;
	private Activity mActivity;

	private AdEntry adEntry = null;
	private ARPMEntry mLabelInfo = null;
	private AdOption adOpt = null;

	private boolean doInit = false;

	private static final String NETWORK_ID = ADS.AD_UNITYADS;

	/**
	 * Returns NETWORK_ID right away in every case; the outcome arrives later through mReward, and
	 * an exception thrown while starting the request is reported as TYPE_FAIL.
	 */
	public String loadReward(BaseReward reward, AdEntry data, AdOption opt, ARPMEntry labelInfo) {
		try {
			mReward = reward;
			adOpt = opt;
			adEntry = data;
			mLabelInfo = labelInfo;
			mActivity = reward.getCurrentActivity();

			APP_ID = data.getAdcode();
			ZONE_ID = data.getPubid();
			LogUtil.write_Log(NETWORK_ID, "APP_ID : " + APP_ID);
			LogUtil.write_Log(NETWORK_ID, "ZONE_ID : " + ZONE_ID);
			LogUtil.write_Log(NETWORK_ID, "mActivity : " + mActivity);


			// Consent is pushed to the SDK before initialize or load runs.
			ConsentUtil.setUnityAdsGdpr(mReward.getContext());
			boolean unityAds = UnityAds.isInitialized();
			LogUtil.write_Log(NETWORK_ID, "UnityAds.isInitialized() : " + unityAds);
			// When an earlier request has already initialized the SDK, the load starts at once;
			// otherwise it starts only from onInitializationComplete.
			if (UnityAds.isInitialized()) {
				loadUnityAdsAd();
			} else {
				UnityAds.initialize(mActivity.getApplicationContext(), APP_ID, new IUnityAdsInitializationListener() {
					@Override
					public void onInitializationComplete() {
						LogUtil.write_Log(NETWORK_ID, "onInitializationComplete");
						doInit = true;
						loadUnityAdsAd();
					}

					@Override
					public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
						LogUtil.write_Log(NETWORK_ID, "onInitializationFailed : " + message);
						mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);

					}
				});
			}


		} catch (Exception e) {
			LogUtil.write_Log(NETWORK_ID, "Exception loadReward : " + e.getMessage());
			mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
		return NETWORK_ID;
	}


	private void loadUnityAdsAd() {
		LogUtil.write_Log(NETWORK_ID, "loadUnityAdsAd");
		UnityAds.load(ZONE_ID, loadListener);

	}

	/**
	 * One listener serves every load; it reads adOpt and adEntry from the fields, so it always
	 * reports against the latest loadReward call.
	 */
	private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			LogUtil.write_Log(NETWORK_ID, "onUnityAdsAdLoaded");
			mReward.nSuccesCode = NETWORK_ID;

			// With the direct option the ad is shown as soon as it loads; otherwise loadAd tells
			// BaseReward the ad is ready to be shown later.
			if (adOpt.isDirect()){
				mReward.show();
			} else {
				mReward.loadAd(adEntry);
			}
		}

		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
			LogUtil.write_Log(NETWORK_ID, "Reward onUnityAdsError error[" + error + "]:" + message);
			// NO_FILL becomes TYPE_NOFILL, and any other load error becomes TYPE_FAIL.
			if (error.equals(UnityAds.UnityAdsLoadError.NO_FILL)) {
				mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
			} else {
				mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		}
	};

	public void onResume() {
		LogUtil.write_Log(NETWORK_ID, "onResume");
	}

	public void onPause() {
		LogUtil.write_Log(NETWORK_ID, "onPause");
	}

	public void onDestroy() {
		LogUtil.write_Log(NETWORK_ID, "onDestroy");
	}

	/**
	 * Uses mActivity, adOpt and ZONE_ID from loadReward, and does nothing when no load has stored
	 * mReward yet.
	 */
	public void Show() {
		LogUtil.write_Log(NETWORK_ID, "Reward Show");
		if (mReward != null) {
			// A non-empty user id is committed as the player's server id before showing; with an
			// empty id the ad is still shown, just without it.
			if (!TextUtils.isEmpty(adOpt.getUserId())) {
				PlayerMetaData playerMetaData = new PlayerMetaData(mActivity.getApplicationContext());
				playerMetaData.setServerId(adOpt.getUserId());
				playerMetaData.commit();
			} else {
				LogUtil.write_Log(NETWORK_ID, "Set User disabled !!! ");
				LogUtil.write_Log(NETWORK_ID, "Don't Use Callback-To-Callback ");
			}

			UnityAds.show(mActivity, ZONE_ID, new IUnityAdsShowListener() {
				@Override
				public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
					LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowFailure : " + message);
					// Show was already reported, so the failed ad ends as a skipped close.
					mReward.loadSkipped(adEntry);
					mReward.loadClosed(adEntry);
				}

				@Override
				public void onUnityAdsShowStart(String placementId) {
					LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowStart");
					mReward.loadOpened(adEntry);
				}

				@Override
				public void onUnityAdsShowClick(String placementId) {
					LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowClick");
				}

				@Override
				public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
					LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowComplete");
					// COMPLETED reports loadCompleted and SKIPPED reports loadSkipped, and
					// loadClosed follows in every state.
					if (UnityAds.UnityAdsShowCompletionState.COMPLETED == state) {
						LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowComplete COMPLETED ");
						mReward.loadCompleted(adEntry);
					} else if (UnityAds.UnityAdsShowCompletionState.SKIPPED == state) {
						LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowComplete SKIPPED ");
						mReward.loadSkipped(adEntry);
					}
					mReward.loadClosed(adEntry);
				}
			});


			// showAd and the ARPM label run as soon as UnityAds.show is called, without waiting
			// for onUnityAdsShowStart.
			mReward.showAd(adEntry);
			mReward.mArpmLabel.labelInReward(mLabelInfo,mReward,NETWORK_ID);

		}

	}

}
