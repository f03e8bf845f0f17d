// Stand-in for the Google Mobile Ads SDK, which is not available here: a plain working
// replacement. A load fills unless the ad unit id is empty, which answers no fill
// (AdRequest.ERROR_CODE_NO_FILL); callbacks arrive later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view: loadAd fills it unless the ad unit id is empty; a click reports clicked. */
public class AdView extends FrameLayout {
    private String adUnitId = "";
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad size is needed here, unlike Google Mobile Ads, which throws when the size or ad unit
     * id is unset.
     */
    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (listener == null) {
                return;
            }
            LoadAdError error = MobileAds.loadError(adUnitId);
            if (error == null) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
