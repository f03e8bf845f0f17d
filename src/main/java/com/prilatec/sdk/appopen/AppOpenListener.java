/*
 * Callbacks for an app-open ad's load, show, failure, close and expiry.
 */
package com.prilatec.sdk.appopen;

public interface AppOpenListener {
    void onLoadAd();

    void onShowAd();

    void onFailedAd();

    void onCloseAd();

    void onExpired();
}
