/*
 * Loads one InMobi banner into a BaseAdView and reports success, failure or clicks to it.
 * loadAdView initializes the SDK with a consent JSON object. The init callback either reports
 * failure or runs inmobiLoadAd, which creates the banner, sizes it, adds it to the container and
 * requests an ad. Results then arrive through bannerAdEventListener. No timeout is kept, so a load
 * settles only through the SDK callbacks.
 */
package com.prilatec.adapter.fc.adview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.Map;

import org.json.JSONObject;

public class AdViewInMobi {

    private Context mContext;
    private BaseAdView mAdView;
    private JSONObject consentObject;

    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;


    private InMobiBanner inmobiAdView;

    private String APP_ID = null;
    private String ZONE_ID = null;

    private boolean isInitialized = false;


    public View loadAdView(BaseAdView baseAdView, AdEntry entry, ARPMEntry labelEntry) {
        mAdView = baseAdView;
        mLabelEntry = labelEntry;
        adEntry = entry;

        mContext = baseAdView.getCurrentContext();

        APP_ID = entry.getAdcode();
        ZONE_ID = entry.getPubid();


        //개별 광고에 대한 동의 설정
        consentObject = new JSONObject();
        try {
            // This is the only consent flag sent at init; if the put fails, the error is logged
            // and init goes ahead with the object as it stands.
            consentObject.put("gdpr_consent_available", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any init error is reported as a failed load, and no banner is created in that case.
        InMobiSdk.init(mContext, APP_ID, consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                if (error != null) {
                    FCLog.write(ADS.AD_INMOBI, error.getMessage());
                    mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                } else {
                    FCLog.write(ADS.AD_INMOBI, "InMobi Init Successful");
                    inmobiLoadAd();
                }
            }
        });

        return inmobiAdView;
    }

    private void inmobiLoadAd() {
        try {


            // The zone id must be a decimal number. An empty or non-numeric value makes parseLong
            // throw, and the catch below reports it as a failed load.
            inmobiAdView = new InMobiBanner(mContext, Long.parseLong(ZONE_ID));
            inmobiAdView.setListener(bannerAdEventListener);

            float density = mContext.getResources().getDisplayMetrics().density;

            RelativeLayout.LayoutParams params;
            // Only "300x250" gets a 300x250 dp rectangle; any other size string falls back to
            // 320x50 dp. For example, 320 dp at density 3.0 gives 960 px.
            if (adEntry.getbSize().equals("300x250")) {
                 params = new RelativeLayout.LayoutParams(Math.round(300 * density), Math.round(250 * density));
            } else {
                 params = new RelativeLayout.LayoutParams(Math.round(320 * density), Math.round(50 * density));
            }


            inmobiAdView.setLayoutParams(params);

            // The banner is added to the container before load is called, so it is already in the
            // view tree whether the load succeeds or fails.
            mAdView.addView(mAdView.setPlaceCenter(inmobiAdView, adEntry));
            inmobiAdView.load();

        } catch (Exception e) {
            FCLog.write(ADS.AD_INMOBI, "Exception error : " + e.getMessage());
            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }


    }

    /**
     * Each override calls super first and then logs; only load success, load failure and clicks
     * are passed on to mAdView.
     */
    private BannerAdEventListener bannerAdEventListener = new BannerAdEventListener() {
        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            super.onAdDisplayed(inMobiBanner);
            FCLog.write(ADS.AD_INMOBI, "onAdDisplayed");
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            super.onAdDismissed(inMobiBanner);
            FCLog.write(ADS.AD_INMOBI, "onAdDismissed");
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            super.onUserLeftApplication(inMobiBanner);
            FCLog.write(ADS.AD_INMOBI, "onUserLeftApplication");
        }

        @Override
        public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiBanner, map);
            FCLog.write(ADS.AD_INMOBI, "onRewardsUnlocked");
        }

        @Override
        public void onAdFetchSuccessful(InMobiBanner inMobiBanner, AdMetaInfo info) {
            super.onAdFetchSuccessful(inMobiBanner, info);
            // A fetch is not treated as success; mAdView is told of success only in
            // onAdLoadSucceeded.
            FCLog.write(ADS.AD_INMOBI, "onAdFetchSuccessful");
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            FCLog.write(ADS.AD_INMOBI, "onAdLoadSucceeded");
            mAdView.loadSuccess(adEntry);
            mAdView.mArpmLabel.labelInBanner(mLabelEntry,mAdView, ADS.AD_INMOBI);
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner,
                                   InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            FCLog.write(ADS.AD_INMOBI, "onAdLoadFailed");
            // Every load failure is reported as TYPE_FAIL, with no separate no-fill case.
            mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onAdClicked(inMobiBanner, map);
            FCLog.write(ADS.AD_INMOBI, "onAdClicked");
            mAdView.loadClicked(adEntry);
        }

    };



    public void onDestroy() {
        // The banner stays null until the init callback has created it, hence the check.
        if (inmobiAdView != null) {
            inmobiAdView.destroy();
        }
    }

}
