/*
 * Wraps one BaseInterstitial, built from an activity and unit id, and forwards configuration,
 * load, show and load-state calls to it. The caller's listener is wrapped so each event passes
 * through unchanged. After a show, the ad is loaded again when the class-wide auto-reload flag is
 * on.
 */
package ad.helper.openbidding.interstitial;

import android.app.Activity;

import com.prilatec.sdk.interstitial.InterstitialListener;

public class BidmadInterstitialAd {
    BaseInterstitial mInterstitial;
    /**
     * The flag is static, so one setAutoReload call changes reload behaviour for every instance.
     */
    private static boolean sAutoReload = true;

    public BidmadInterstitialAd(Activity activity, String unitId) {
        mInterstitial = new BaseInterstitial(activity);
        mInterstitial.setAdInfo(unitId);
    }

    public void setInterstitialListener(final InterstitialListener listener) {
        mInterstitial.setInterstitialListener(new InterstitialListener()
        {
            @Override
            public void onLoadAd() {
                listener.onLoadAd();
            }

            @Override
            public void onShowAd() {
                listener.onShowAd();
                // The next load starts as soon as the show event has been passed on. With the flag
                // off, callers must call load themselves.
                if (sAutoReload) load();
            }

            @Override
            public void onFailedAd() {
                listener.onFailedAd();
            }

            @Override
            public void onCloseAd() {
                listener.onCloseAd();
            }
        });
    }

    public void setChildDirected(boolean isChild) {
        mInterstitial.setChildDirected(isChild);
    }

    public void setCUID(String CUID) {
        mInterstitial.setCUID(CUID);
    }

    public void setMute(boolean isMute) {
        mInterstitial.setMute(isMute);
    }

    public void load() {
        mInterstitial.load();
    }

    public void show() {
        mInterstitial.show();
    }

    public boolean isLoaded() {
        return mInterstitial.isLoaded();
    }

    public static void setAutoReload(boolean autoReload) {
        sAutoReload = autoReload;
    }


}
