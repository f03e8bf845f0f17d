/*
 * Loads and shows a Unity Ads interstitial for a BaseInterstitial and reports each outcome back to
 * it. loadInterstitial stores its inputs and applies consent. If the SDK is already initialized it
 * loads the ad at once; otherwise it initializes the SDK and loads from the completion callback.
 * The shared load listener records nSuccesCode and then either shows the ad at once or hands it
 * back through loadAd. Show depends on the fields that loadInterstitial set: it may set a server
 * id, starts the show, and closes through loadClose when the show completes or fails.
 */
package com.prilatec.adapter.fc.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class InterstitialUnityAds {

	private static final String NETWORK_ID = ADS.AD_UNITYADS;

	/**
	 * These fields are filled by loadInterstitial and read later by the listeners and by Show, so
	 * Show must follow a load on the same instance.
	 */
	private Activity mActivity;
	private BaseInterstitial mInterstitial;

	// App and zone IDs
	private String APP_ID = null;
	/**
	 * ZONE_ID comes from the entry's pubid and is the placement id for both load and show; APP_ID
	 * comes from the adcode and is passed only to initialize.
	 */
	private String ZONE_ID = null;

	private AdEntry adEntry = null;
	private ARPMEntry mLabelInfo = null;
	private AdOption adOpt = null;

	private boolean doInit = false;

	/**
	 * Returns NETWORK_ID at once; the load result arrives later through loadFailed, show or loadAd
	 * on the BaseInterstitial.
	 */
	public String loadInterstitial(BaseInterstitial mInterstitial,
			AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelInfo) {
		try {
			this.mInterstitial = mInterstitial;
			this.adOpt = adOpt;
			this.adEntry = adEntry;
			this.mLabelInfo = mLabelInfo;

			mActivity = mInterstitial.getCurrentActivity();
			APP_ID = adEntry.getAdcode();
			ZONE_ID = adEntry.getPubid();

			LogUtil.write_Log(NETWORK_ID, "APP_ID : " + APP_ID);
			LogUtil.write_Log(NETWORK_ID, "ZONE_ID : " + ZONE_ID);

			LogUtil.write_Log(NETWORK_ID, "mActivity : " + mActivity);

			// Consent is applied on every load, before either the initialize call or the load
			// call.
			ConsentUtil.setUnityAdsGdpr(mInterstitial.getContext());
			LogUtil.write_Log(NETWORK_ID, "UnityAds.isInitialized() : " + UnityAds.isInitialized());
			// If the SDK is already initialized, for example after an earlier load, the init step
			// is skipped and the load starts directly.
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
						// Reaches the field through the outer instance; it holds the same object
						// as the mInterstitial parameter passed in.
						InterstitialUnityAds.this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
					}
				});
			}
		} catch (Exception e) {
			// An exception thrown anywhere in setup, including in initialize, is reported as a
			// generic failure, and the network id is still returned.
			LogUtil.write_Log(NETWORK_ID, "Exception loadinterstitial : " + e.getMessage());
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
		return NETWORK_ID;
	}

	private void loadUnityAdsAd() {
		LogUtil.write_Log(NETWORK_ID, "loadUnityAdsAd");
		// The result is delivered to iUnityAdsLoadListener, not to the caller.
		UnityAds.load(ZONE_ID, iUnityAdsLoadListener);
	}

	public void onResume() {
		LogUtil.write_Log(NETWORK_ID, "onResume");
	}

	public void onPause() {
		LogUtil.write_Log(NETWORK_ID, "onPause");
	}

	public void onDestroy() {
		LogUtil.write_Log(NETWORK_ID, "onDestroy");
	}

	private IUnityAdsLoadListener iUnityAdsLoadListener = new IUnityAdsLoadListener() {
		@Override
		public void onUnityAdsAdLoaded(String placementId) {
			LogUtil.write_Log(NETWORK_ID, "interstitial onUnityAdsAdLoaded");
			mInterstitial.nSuccesCode = NETWORK_ID;
			// With the direct option the ad is shown as soon as it loads; otherwise control goes
			// back to the BaseInterstitial through loadAd.
			if (adOpt.isDirect()) {
				mInterstitial.show();
			} else {
				mInterstitial.loadAd();
			}
		}

		@Override
		public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
			LogUtil.write_Log(NETWORK_ID, "interstitial onUnityAdsError error[" + error + "]:" + message);
			// Only NO_FILL is reported as no fill; every other load error is reported as
			// TYPE_FAIL.
			if (error.equals(UnityAds.UnityAdsLoadError.NO_FILL)) {
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
			} else {
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}
	};

	/**
	 * Does nothing if no load has run on this instance, because mInterstitial is then still null.
	 */
	public void Show() {
		LogUtil.write_Log(NETWORK_ID, "interstitial Show");
		if (mInterstitial != null) {
			// A non-empty user id is committed as the server id before the show starts; a null or
			// empty one skips this step.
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
					// Show was already reported, so the failed ad ends as a close.
					mInterstitial.loadClose();
				}

				@Override
				public void onUnityAdsShowStart(String placementId) {
					LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowStart");
				}

				@Override
				public void onUnityAdsShowClick(String placementId) {
					LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowClick");
				}

				@Override
				public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
					LogUtil.write_Log(NETWORK_ID, "onUnityAdsShowComplete");
					// The ad closes in every completion state, whether skipped or completed.
					mInterstitial.loadClose();
				}
			});
			// showAd and the label run right after the show call returns, without waiting for show
			// start or show failure; a failure then closes the ad.
			mInterstitial.showAd();
			mInterstitial.mArpmLabel.labelInInterstitial(mLabelInfo, mInterstitial, NETWORK_ID);
		}
	}
}
