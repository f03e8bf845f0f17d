/*
 * Puts an AdColony banner inside a BaseAdView host. loadAdView takes the app id from the entry's
 * ad code and the zone id from its pub id, builds app options from stored consent and the host's
 * options, configures AdColony with the current context, and then requests a view sized from the
 * entry. Results come back through the shared listener field, which adds a filled view to the host
 * and reports success, or reports no fill. Clicks are reported when the user leaves the
 * application. onDestroy releases the last filled view.
 */
package com.prilatec.adapter.fc.adview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;

public class AdViewAdColony {

    /**
     * Set only when a request is filled; null until then.
     */
    private AdColonyAdView mAdViewAdColony;
    private BaseAdView mAdview;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;

    private String APP_ID = null;
    private String ZONE_ID = null;

    /**
     * Reads the adEntry and mLabelEntry fields, so loadAdView must set them before requestAdView
     * is called.
     */
    private AdColonyAdViewListener listener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView adColonyAdView) {
            LogUtil.write_Log(ADS.AD_ADCOLONY, "banner AD loaded");
            mAdViewAdColony = adColonyAdView;
            // The view is placed in the host before success is reported, and the label is attached
            // last.
            mAdview.addView(mAdview.setPlaceCenter(mAdViewAdColony, adEntry));
            mAdview.loadSuccess(adEntry);
            mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, ADS.AD_ADCOLONY);
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            LogUtil.write_Log(ADS.AD_ADCOLONY, "banner AD onOpen");
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            LogUtil.write_Log(ADS.AD_ADCOLONY, "banner AD onClose");
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            LogUtil.write_Log(ADS.AD_ADCOLONY, "banner AD onLeftApplication");
            // The click is reported to the host here, while onClicked only logs.
            mAdview.loadClicked(adEntry);
        }

        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            LogUtil.write_Log(ADS.AD_ADCOLONY, "banner AD onClick");
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            LogUtil.write_Log(ADS.AD_ADCOLONY, "onRequestNotFilled zone id : " + zone.getZoneID());
            // Only no-fill is reported from the listener; setup failures are reported by the catch
            // in loadAdView.
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
        }
    };

    public View loadAdView(BaseAdView base, AdEntry adData, ARPMEntry label) {
        try {
            mAdview = base;
            adEntry = adData;
            mLabelEntry = label;

            APP_ID = adData.getAdcode();
            ZONE_ID = adData.getPubid();

            boolean bUse = true;
            String GDPRFlag = "0";
            Consent consent = new Consent(mAdview.getContext());
            // The flag is "1" when consent info is stored, which marks the GDPR framework required;
            // the consent value is "0" only for an UNUSE status.
            if(consent.isInfoUse()){
                GDPRFlag = "1";
                if(consent.getGdprConsent() != Consent.GDPRConsentStatus.UNUSE){
                    bUse = true;
                } else {
                    bUse = false;
                }
            } else {
                GDPRFlag = "0";
                bUse = true;
            }

            // Worked cases: stored consent with status UNUSE gives framework required true and
            // consent "0"; stored consent with any other status gives true and "1"; no stored
            // consent gives false and "1".
            AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true).setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, GDPRFlag.equals("1")).setPrivacyConsentString(AdColonyAppOptions.GDPR, bUse ? "1" : "0");

            // Adds the COPPA framework requirement on top of the GDPR settings.
            if (mAdview.adOpt.isChildDirected()) {
                appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, true);
            }

            // A non-empty user id is passed to AdColony; an empty or missing one is left unset.
            if (!TextUtils.isEmpty(mAdview.adOpt.getUserId())) {
                appOptions.setUserID(mAdview.adOpt.getUserId());
                LogUtil.write_Log(ADS.AD_ADCOLONY, "Use Callback-To-Callback 서버");
            } else {
                LogUtil.write_Log(ADS.AD_ADCOLONY, "Don't Use Callback-To-Callback 서버");
            }

            Context context = mAdview.getCurrentContext();
            // An Activity context is passed as Activity; any other context is passed as
            // Application.
            if (context instanceof Activity) {
                // A false result from configure is turned into an exception so that the catch
                // reports TYPE_FAIL.
                if (!AdColony.configure((Activity) context, appOptions, APP_ID)) {
                    throw new Exception("AdColony Initialize Failed");
                }
            } else {
                if (!AdColony.configure((Application) context, appOptions, APP_ID)) {
                    throw new Exception("AdColony Initialize Failed");
                }
            }

            AdColonyAdSize setSize;
            // Only the exact string "300x250" selects a medium rectangle; every other size gets
            // the standard banner, and a null size throws and is reported as a failure.
            if (adData.getbSize().equals("300x250")) {
                setSize = AdColonyAdSize.MEDIUM_RECTANGLE;
            } else {
                setSize = AdColonyAdSize.BANNER;
            }
            // Asynchronous: the outcome arrives later through the listener.
            AdColony.requestAdView(ZONE_ID, listener, setSize);
        } catch (Exception e) {
            FCLog.write(ADS.AD_ADCOLONY, "Exception loadAdView : " + e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adData);
        }

        // The host is returned whether or not setup succeeded; the AdColony view is added to it
        // only when the request is filled.
        return mAdview;
    }

    public void onDestroy() {
        // Null if no request has been filled yet, in which case nothing is destroyed.
        if (mAdViewAdColony != null) {
            mAdViewAdColony.destroy();
        }
    }
}
