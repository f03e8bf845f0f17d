// Stand-in for the AppLovin SDK, which is not available here: a plain working replacement.
// A load fills unless the zone id is empty, which answers error 204 (no fill); callbacks arrive
// later on the main looper.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
