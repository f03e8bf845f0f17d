// Stand-in for the ironSource mediation SDK, which is not available here: a plain working
// replacement. Loads fill unless the app key (or banner placement) is empty, which answers the
// no-fill codes (interstitial 1158, rewarded video 1058, banner 606); callbacks arrive later on the
// main looper.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/** The banner view; a click on it reports onBannerAdClicked. */
public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;

    IronSourceBannerLayout(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerAdClicked();
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
