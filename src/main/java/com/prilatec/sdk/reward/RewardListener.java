/*
 * Callbacks an app receives for each rewarded-ad event; each callback names the zone it concerns.
 */
package com.prilatec.sdk.reward;

public interface RewardListener {
    void onLoadAd(String zoneId);

    void onShowAd(String zoneId);

    void onFailedAd(String zoneId);

    void onCompleteAd(String zoneId);

    void onOpenAd(String zoneId);

    void onSkippedAd(String zoneId);

    void onCloseAd(String zoneId);

    void onClickAd(String zoneId);
}
