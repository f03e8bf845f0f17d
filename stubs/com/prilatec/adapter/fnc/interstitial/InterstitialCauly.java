// Stand-in for the fnc module's Cauly interstitial adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.sdk.defined.ADS;

public class InterstitialCauly extends FncInterstitial {
    public InterstitialCauly() {
        super(ADS.AD_CAULY);
    }
}
