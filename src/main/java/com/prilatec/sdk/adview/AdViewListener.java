/*
 * Callbacks the core banner sends: loaded (BaseAdView passes the network's name), round failed,
 * and clicked.
 */
package com.prilatec.sdk.adview;

public interface AdViewListener {
    void onLoadAd(String zoneId);

    void onFailedAd();

    void onClickAd();
}
