/*
 * Callbacks for a native ad: loaded with the serving network's name, failed, and clicked.
 */
package com.prilatec.sdk.nativead;

public interface NativeListener {
    void onLoadAd(String network);

    void onFailedAd();

    void onClickAd();
}
