/*
 * Connects the InMobi SDK to the host interstitial flow. loadInterstitial stores the host and
 * options and starts SDK initialization with the ad code as account id and a fixed consent object.
 * It then builds the InMobiInterstitial from the pub id parsed as a number. The init callback
 * loads that ad, and reports TYPE_FAIL to the host on an init error or a load exception. The event
 * listener turns a load success into nSuccesCode plus show or loadAd on the host, a load failure
 * into NO_FILL or FAIL, and a dismissal into loadClose. Show displays the ad only when it exists
 * and the host reports it loaded.
 */
package com.prilatec.adapter.fc.interstitial;

import android.app.Activity;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Map;

import org.json.JSONObject;

public class InterstitialInMobi
{
	private InMobiInterstitial mInmobiInterstitialAd; 
	
	private AdEntry adEntry = null;
	private BaseInterstitial mInterstitial = null;
	private AdOption adOpt = null;
	private String APP_ID = null;
	private String ZONE_ID = null; 

	private ARPMEntry mLabelEntry;

	private Activity mActivity; 
	
	private JSONObject consentObject;
	
	public InterstitialInMobi()  {}
	
	public String loadInterstitial(BaseInterstitial bi, AdEntry data, AdOption adOpt, ARPMEntry setLabelEntry)
	{
		this.mInterstitial = bi;
		this.adOpt = adOpt;
		this.mLabelEntry = setLabelEntry;

		APP_ID = data.getAdcode();
		ZONE_ID = data.getPubid();
		
		mActivity = mInterstitial.getCurrentActivity(); 
		
		//광고 요청하기 전 SDK 반드시 초기화 필요 
		consentObject = new JSONObject();
		// A failure here reports TYPE_FAIL but does not return, so initialization and ad creation
		// still go ahead.
		try {
			// The consent object carries only this fixed key; unlike the other adapters, no
			// Consent lookup is done here.
			consentObject.put("gdpr_consent_available", true);
		}catch(Exception e) {
			e.printStackTrace();
			FCLog.write(ADS.AD_INMOBI, "Init setting Failed");
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
		
		// The callback loads mInmobiInterstitialAd, which is assigned below this call, so the ad
		// object has to exist by the time initialization completes for the load to find it.
		InMobiSdk.init(mActivity, APP_ID , consentObject, new SdkInitializationListener() {
			
			@Override
			public void onInitializationComplete(Error error) {
				
				//성공적으로 초기화에 성공시 error(Null) , 실패시 error 문 출력 
				if( error != null ) {
					FCLog.write(ADS.AD_INMOBI, "Init Failed error :" + error.getMessage());
					mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
				}else {
					FCLog.write(ADS.AD_INMOBI, "Init Successful");
					// 광고 요청 
					try {
						mInmobiInterstitialAd.load();
					}catch(Exception e) {
						e.printStackTrace();
						FCLog.write(ADS.AD_INMOBI, "load Failed : "+e.getMessage());
						mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
					}
				}
			}
		});
		
		
		// The zone id must be a numeric string. Any other value leaves no ad to load, so the init
		// callback's load throws and reports the failure.
		try {
			// For example, "12345" becomes 12345L. "abc", an empty string or null throws
			// NumberFormatException and leaves the field null.
			mInmobiInterstitialAd = new InMobiInterstitial(mActivity, Long.parseLong(ZONE_ID), interstitialAdEventListener);
		} catch (NumberFormatException e) {
			FCLog.write(ADS.AD_INMOBI, "Invalid zone id : " + ZONE_ID);
		}
		
		return ADS.AD_INMOBI;
	}
	
	/**
	 * Only onAdLoadSucceeded, onAdLoadFailed and onAdDismissed reach the host; every other
	 * override just calls super and logs.
	 */
	private InterstitialAdEventListener interstitialAdEventListener = new InterstitialAdEventListener() {
		@Override
		public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
			super.onAdWillDisplay(inMobiInterstitial); 
			FCLog.write(ADS.AD_INMOBI, "onAdWillDisplay : "+ inMobiInterstitial.isReady() + " / metaInfo : "+inMobiInterstitial.getAdMetaInfo());
		}

		@Override
		public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
			super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
			
			FCLog.write(ADS.AD_INMOBI, "onAdDisplayed");
		}

		// A display failure is only logged, so the host gets neither loadClose nor loadFailed for
		// it.
		@Override
		public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
			super.onAdDisplayFailed(inMobiInterstitial);
			FCLog.write(ADS.AD_INMOBI, "onAdDisplayFailed");
		}

		@Override
		public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
			super.onAdDismissed(inMobiInterstitial);
			FCLog.write(ADS.AD_INMOBI, "onAdDismissed");
			
			mInterstitial.loadClose(); 
		}

		@Override
		public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
			super.onUserLeftApplication(inMobiInterstitial);
			
			FCLog.write(ADS.AD_INMOBI, "onUserLeftApplication");
		}

		@Override
		public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
			super.onRewardsUnlocked(inMobiInterstitial, map);
			 
			FCLog.write(ADS.AD_INMOBI, "onRewardsUnlocked");
		}

		@Override
		public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
			super.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
			
			FCLog.write(ADS.AD_INMOBI, "onAdFetchSuccessful");
		}

		@Override
		public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
			super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
			FCLog.write(ADS.AD_INMOBI, "onAdLoadSucceeded");
			
			// nSuccesCode is set before show or loadAd, so it already holds the InMobi code when
			// the host acts on the result.
			mInterstitial.nSuccesCode = ADS.AD_INMOBI; 

			if (adOpt.isDirect()){
				mInterstitial.show();
			}else
				mInterstitial.loadAd();
		}

		@Override
		public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
			super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
			FCLog.write(ADS.AD_INMOBI, "onAdLoadFailed : "+ inMobiAdRequestStatus.getMessage() + "/ code : " + inMobiAdRequestStatus.getStatusCode());
			
			// Only the NO_FILL status maps to TYPE_NOFILL; every other status code is reported as
			// TYPE_FAIL.
			if( inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL )
				mInterstitial.loadFailed( ADS.LOGTYPE.TYPE_NOFILL.getName() );
			else
				mInterstitial.loadFailed( ADS.LOGTYPE.TYPE_FAIL.getName() );
		}

		@Override
		public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
			super.onAdClicked(inMobiInterstitial, map);
			FCLog.write(ADS.AD_INMOBI, "onAdClicked");
		}
	};

	/**
	 * Needs both the ad object and the host's loaded flag; after the InMobi show call, showAd is
	 * called on the host and the ARPM label call follows.
	 */
	public void Show()
	{
		if (mInmobiInterstitialAd != null && mInterstitial.isLoaded())
		{
		    
			mInmobiInterstitialAd.show();
            
            mInterstitial.showAd(); 

			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "InMobi : ");
		}
	}

}
