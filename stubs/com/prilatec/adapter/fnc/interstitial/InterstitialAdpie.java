// Stand-in for the fnc module's Adpie interstitial adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.sdk.defined.ADS;

public class InterstitialAdpie extends FncInterstitial {
    public InterstitialAdpie() {
        super(ADS.AD_ADPIE);
    }
}
