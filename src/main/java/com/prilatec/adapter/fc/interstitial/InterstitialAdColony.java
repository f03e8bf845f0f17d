/*
 * Connects the AdColony SDK to the host interstitial flow. loadInterstitial stores the host
 * BaseInterstitial and options, turns the stored consent state into GDPR and COPPA app options,
 * configures AdColony with the entry's ad code as app id, and requests an interstitial for its pub
 * id as zone. The listener passes fill, no-fill, expiry and close back to the host. Show, onResume
 * and onDestroy work on the filled ad kept in mInterstitialAdColony, so they depend on a fill
 * having arrived; onResume instead requests again when there is none or it has expired.
 */
package com.prilatec.adapter.fc.interstitial;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;

public class InterstitialAdColony
{
	private AdEntry adEntry = null;
	private BaseInterstitial mInterstitial = null;
	private AdOption adOpt = null;
	private String APP_ID = null;
	private String ZONE_ID = null;

	private ARPMEntry mLabelEntry;

	private AdColonyInterstitial mInterstitialAdColony;

	/**
	 * Shared by the first request, onResume's re-requests and the expiry re-request; every
	 * callback uses mInterstitial, so loadInterstitial must have run first.
	 */
	private AdColonyInterstitialListener listener = new AdColonyInterstitialListener()
	{

		@Override
		public void onRequestFilled(AdColonyInterstitial adColonyInterstitial)
		{
			// Keeping the filled ad here is what lets Show, onResume and onDestroy act on it;
			// until a fill arrives they see null.
			mInterstitialAdColony = adColonyInterstitial;
			mInterstitial.nSuccesCode = ADS.AD_ADCOLONY;

			// With the direct option the host is asked to show at once; otherwise loadAd is called
			// on the host instead.
			if (adOpt.isDirect())
			{
				mInterstitial.show();
			} else
				mInterstitial.loadAd();
			
			LogUtil.write_Log(ADS.AD_ADCOLONY, "onRequestFilled");
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone)
		{
			LogUtil.write_Log(ADS.AD_ADCOLONY, "onRequestNotFilled : " + zone.getZoneID());
			mInterstitial.loadFailed( ADS.LOGTYPE.TYPE_NOFILL.getName() );
		}

		@Override
		public void onOpened(AdColonyInterstitial ad)
		{
		    
			LogUtil.write_Log(ADS.AD_ADCOLONY, "onRewardedVideoAdOpend");
		}

		@Override
		public void onExpiring(AdColonyInterstitial ad)
		{
			// 광고가 만료되고 재요청을 요구하는 부분 
			// 현재의 Event는 Close 와 같으나 재요청을 답습 
			if( ZONE_ID != null )
				AdColony.requestInterstitial(ZONE_ID, this);
			
			LogUtil.write_Log(ADS.AD_ADCOLONY, "onExpiring");
			
			// The re-request above reuses this same listener, so its fill comes back through
			// onRequestFilled and replaces mInterstitialAdColony, while the host gets this close
			// first.
			mInterstitial.loadClose();
		}

		@Override
		public void onClosed(AdColonyInterstitial ad)
		{
			LogUtil.write_Log(ADS.AD_ADCOLONY, "OnClosed");
			mInterstitial.loadClose();
		}
	};

	/**
	 * Returns the AdColony code whether or not setup succeeds; any exception while reading
	 * consent, configuring or requesting is reported to the host as TYPE_FAIL instead of being
	 * thrown.
	 */
	public String loadInterstitial(BaseInterstitial bi, AdEntry data, AdOption adOpt, ARPMEntry setLabelEntry)
	{

		try
		{
			this.mInterstitial = bi;
			this.adOpt = adOpt;
			this.mLabelEntry = setLabelEntry; 

			APP_ID = data.getAdcode();
			ZONE_ID = data.getPubid();

			/**
			 * NonPersonalized_ConsentCheck
			 */
			String subjectToGDPR = "";
			String consentString = "";
			Consent consent = new Consent(mInterstitial.getContext());
			// Mapping, traced: info use on with GDPR status UNUSE gives subject "1" and consent
			// "0"; info use on with any other status gives "1" and "1"; info use off gives "0" and
			// "1".
			if (consent.isInfoUse())
			{
				subjectToGDPR = "1";
				if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE)
				{
					consentString = "0";
				} else
					consentString = "1";
			} else
			{
				subjectToGDPR = "0";
				consentString = "1";
			}

			// The GDPR framework is marked required when the user is subject to it, and the
			// consent value passed for GDPR is consentString.
			AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true)
					.setPrivacyFrameworkRequired("GDPR", subjectToGDPR.equals("1"))
					.setPrivacyConsentString("GDPR", consentString);

			if (this.adOpt.isChildDirected())
			{// 아동용은 COPPA 만 설정한다.
				appOptions.setPrivacyFrameworkRequired("COPPA", true);
			}

			// TextUtils.isEmpty treats null as empty, so only a non-empty user id is set on the
			// options; the log records which server callback mode is in effect.
			if (!TextUtils.isEmpty(this.adOpt.getUserId()))
			{
			    appOptions.setUserID(this.adOpt.getUserId());
			    
			    LogUtil.write_Log(ADS.AD_ADCOLONY, "Use Callback-To-Callback 서버");
			} else {
			    LogUtil.write_Log(ADS.AD_ADCOLONY, "Don't Use Callback-To-Callback 서버");
			}
			
			// configure has to come before requestInterstitial so the request runs with these
			// options and this app id.
			AdColony.configure(mInterstitial.getCurrentActivity(), appOptions, APP_ID);
			AdColony.requestInterstitial(ZONE_ID, listener);
		}catch (Exception e) {
			LogUtil.write_Log(ADS.AD_ADCOLONY, "Exception loadInterstitial : " + e.getMessage());
			
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}

		return ADS.AD_ADCOLONY;
	}

	public void onResume()
	{

		// A held ad that is still valid is kept; a new request goes out only when nothing has
		// filled yet or the held ad has expired.
		if (mInterstitialAdColony == null || mInterstitialAdColony.isExpired())
		{
			AdColony.requestInterstitial(ZONE_ID, listener);
		}
	}

	public void onDestroy()
	{
		if (mInterstitialAdColony != null)
			mInterstitialAdColony.destroy();
	}

	/**
	 * Does nothing before a fill; otherwise it shows the AdColony ad, then calls showAd on the
	 * host and labelInInterstitial with the stored ARPM entry.
	 */
	public void Show()
	{

		if (mInterstitialAdColony != null)
		{
			mInterstitialAdColony.show();
			
			mInterstitial.showAd(); 

			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_ADCOLONY);
		}
	}

}
