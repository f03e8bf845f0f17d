// Stand-in for the Google Mobile Ads SDK, which is not available here: a plain working
// replacement. A load fills unless the ad unit id is empty, which answers no fill
// (AdRequest.ERROR_CODE_NO_FILL); callbacks arrive later on the main looper.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

/** A loaded native ad: its assets, and the loader's listener that its clicks report to. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private final String headline;
    final AdListener listener;

    public NativeAd(String headline, AdListener listener) {
        this.headline = headline;
        this.listener = listener;
    }

    public String getHeadline() {
        return headline;
    }
}
