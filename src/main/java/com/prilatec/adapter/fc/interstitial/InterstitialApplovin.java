/*
 * Connects the AppLovin SDK to the host interstitial flow under a timeout. loadInterstitial stores
 * the host and options and rejects an empty ad code. It then builds the SDK instance from that
 * code, sets consent and age-restriction flags, starts a timer and initializes the SDK.
 * Initialization calls appLovinAdLoad, which creates the ad dialog, attaches the listeners and
 * loads the next ad for the pub id as zone. The timer and the load callbacks race to report to the
 * host: stopTimer cancels the timer and returns isFailedbyTimeout, and that flag keeps a result
 * that comes after the timeout away from the host. Show renders the stored currentAd only when the
 * dialog exists and the host reports the ad loaded.
 */
package com.prilatec.adapter.fc.interstitial;

import android.app.Activity;

import com.prilatec.adapter.fc.Constant;
import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialApplovin
{
	private AdEntry adEntry = null;
	private BaseInterstitial mInterstitial = null;
	private AdOption adOpt = null;
	private String APP_ID = null;
	private String ZONE_ID = null;
	private Activity mActivity;

	private ARPMEntry mLabelEntry;

	private AppLovinSdk appLovinSdk;
	private AppLovinInterstitialAdDialog appLovinInterstitial;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Set only by the timer task; once it is true, stopTimer returns true, so adReceived and
	 * callLoadFail skip their host calls.
	 */
	private boolean isFailedbyTimeout = false;
	private int retryAttempt;
    /**
     * Set in adReceived and passed to showAndRender in Show; null until a load succeeds.
     */
    private AppLovinAd currentAd;

	public String loadInterstitial(BaseInterstitial bi, AdEntry data, AdOption adOpt, ARPMEntry setLabelEntry)
	{

		this.mInterstitial = bi;
		this.adOpt = adOpt;
		this.mLabelEntry = setLabelEntry;

		APP_ID = data.getAdcode();
		ZONE_ID = data.getPubid();

		mActivity = mInterstitial.getCurrentActivity();

		// Only the empty string is rejected here, and on this path no timer is started and an
		// empty string is returned instead of the AppLovin code.
		if (APP_ID.equals(""))
		{
			LogUtil.write_Log(ADS.AD_APPLOVIN, "appLovinAdLoad loadFailed unUsable App id");
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			return "";
		}

		// 설정을 해야 한다.
		AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings(mActivity.getApplicationContext());
		// The SDK instance is keyed by the ad code and built on the application context, not on
		// the activity.
		appLovinSdk = AppLovinSdk.getInstance(APP_ID, appLovinSdkSettings, mActivity.getApplicationContext());

		/**
		 * NonPersonalized_ConsentCheck
		 */
		Consent consent = new Consent(mInterstitial.getContext());

		AppLovinPrivacySettings privacySettings = new AppLovinPrivacySettings();
		// Consent is granted only when info use is on and the GDPR status is not UNUSE; the other
		// two cases both pass false.
		if (consent.isInfoUse())
		{
			if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE)
			{
				privacySettings.setHasUserConsent(false, mActivity.getApplicationContext());
			} else
			{
				privacySettings.setHasUserConsent(true, mActivity.getApplicationContext());
			}
		} else
		{
			privacySettings.setHasUserConsent(false, mActivity.getApplicationContext());
		}
		
		if( adOpt.isChildDirected() )
			privacySettings.setIsAgeRestrictedUser(true, mActivity.getApplicationContext());
		else
			privacySettings.setIsAgeRestrictedUser(false, mActivity.getApplicationContext());

		// If initialization never calls back, this timer is what eventually reports TYPE_FAIL to
		// the host.
		startTimer();

		appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener()
		{

			@Override
			public void onSdkInitialized(AppLovinSdkConfiguration configuration)
			{
				LogUtil.write_Log(ADS.AD_APPLOVIN, "onsdkInitialized ");

				// start
				appLovinAdLoad();
			}
		});

		// Returning the AppLovin code only means the request has started; the outcome arrives
		// later through the load listener or the timer.
		return ADS.AD_APPLOVIN;
	}

	private void appLovinAdLoad()
	{

		try
		{

			// An empty zone fails through callLoadFail, so the timeout guard still applies; the
			// dialog is created only for a non-empty zone.
			if (!ZONE_ID.equals(""))
			{
				appLovinInterstitial = AppLovinInterstitialAd.create(appLovinSdk, mActivity);

				appLovinInterstitial.setAdLoadListener(appLovinAdLoadListener);
				appLovinInterstitial.setAdDisplayListener(appLovinAdDisplayListener);
				appLovinInterstitial.setAdClickListener(appLovinAdClickListener);
				appLovinInterstitial.setAdVideoPlaybackListener(appLovinAdVideoPlaybackListener);
				
				// The ad is loaded through the ad service rather than through the dialog, so the
				// loaded ad has to be kept in currentAd for Show to render.
				appLovinSdk.getAdService().loadNextAdForZoneId(ZONE_ID,appLovinAdLoadListener);
			} else
			{
				LogUtil.write_Log(ADS.AD_APPLOVIN, "interstitial loadFailed unUsuable Zoneid");

				callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
			}

		} catch (Exception e)
		{
			LogUtil.write_Log(ADS.AD_APPLOVIN, "interstitial loadFailed : " + e.getMessage());

			callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	public void Show()
	{
		// Both the dialog and the host's loaded flag are required; the timeout path nulls the
		// dialog, so this check then fails until appLovinAdLoad creates a new one.
		if (appLovinInterstitial != null && mInterstitial.isLoaded())
		{
			appLovinInterstitial.showAndRender(currentAd);

			mInterstitial.showAd();

			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "AppLovin : ");
		}

	}

	public AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener()
	{
		@Override
		public void adReceived(AppLovinAd ad)
		{
			currentAd = ad; 
			LogUtil.write_Log(ADS.AD_APPLOVIN, "interstitial AD loaded");

			// stopTimer cancels the pending timeout and reports whether it has already fired. For
			// example, if TIMER_DELAY ran out first, it returns true, so the ad is stored in
			// currentAd but never reported to the host.
			if (!stopTimer())
			{
				mInterstitial.nSuccesCode = ADS.AD_APPLOVIN;

				if (adOpt.isDirect())
				{
					mInterstitial.show();
				} else
					mInterstitial.loadAd();
			}
		}

		@Override
		public void failedToReceiveAd(int code)
		{
			// Both branches below go through callLoadFail, so a failure that arrives after the
			// timeout is dropped.
			LogUtil.write_Log(ADS.AD_APPLOVIN, "onAdLoadFailed errorCode: " + code);

			// 해당 수치에 대해서만 NO_FILL을 처리한다.
			if (code == 204)
				callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
			else
				callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	};

	public AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener()
	{
		@Override
		public void adHidden(AppLovinAd ad)
		{
			LogUtil.write_Log(ADS.AD_APPLOVIN, "onAdHidden");
			mInterstitial.loadClose();
		}

		@Override
		public void adDisplayed(AppLovinAd ad)
		{
			LogUtil.write_Log("AppLovin : ", "onAdDisplayed");
		}
	};

	public AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener()
	{
		@Override
		public void adClicked(AppLovinAd ad)
		{

			LogUtil.write_Log("AppLovin : ", "onAdClicked");
		}
	};
	public AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener()
	{

		@Override
		public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean wasFullyViewed)
		{
			LogUtil.write_Log(ADS.AD_APPLOVIN, "videoPlaybackEnded");
		}

		@Override
		public void videoPlaybackBegan(AppLovinAd ad)
		{
			LogUtil.write_Log(ADS.AD_APPLOVIN, "videoPlaybackBegan");
		}
	};

	/**
	 * Load failures after initialization pass through here. It cancels the timer and forwards the
	 * failure only if the timeout has not already reported one.
	 */
	private void callLoadFail(String log)
	{
		if (!stopTimer())
			mInterstitial.loadFailed(log);
	}

	/**
	 * Starts before SDK initialisation, so the TIMER_DELAY budget covers both init and ad load. The
	 * timer thread hands work to the UI thread before changing state or calling back.
	 */
	private void startTimer()
	{

		mTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
					    // An ad that came first has stopped the timer.
					    if (mTimer == null) return;
					    // The flag is set before stopTimer, so from here on stopTimer returns true
					    // and later load callbacks skip the host.
					    isFailedbyTimeout = true; 
					    stopTimer();
					    appLovinInterstitial = null; 
						mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
						FCLog.write( ADS.AD_APPLOVIN, "timer failed");
					}
				});
			}
		};
		mTimer = new Timer();

		mTimer.schedule(mTimerTask, Constant.TIMER_DELAY);
	}

	/**
	 * Safe to call repeatedly. It clears the task and timer if they are present, which is the null
	 * that the timer task checks, and it returns the timeout flag whether or not anything was
	 * cancelled.
	 */
	private boolean stopTimer()
	{
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		return isFailedbyTimeout;
	}
}
