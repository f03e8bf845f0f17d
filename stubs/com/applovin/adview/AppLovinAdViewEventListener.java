// Stand-in for the AppLovin SDK, which is not available here: a plain working replacement.
// A load fills unless the zone id is empty, which answers error 204 (no fill); callbacks arrive
// later on the main looper.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public interface AppLovinAdViewEventListener {
    void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView);

    void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView);

    void adLeftApplication(AppLovinAd ad, AppLovinAdView adView);

    void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode code);
}
