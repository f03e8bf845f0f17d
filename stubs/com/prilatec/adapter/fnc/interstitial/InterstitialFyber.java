// Stand-in for the fnc module's Fyber interstitial adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.sdk.defined.ADS;

public class InterstitialFyber extends FncInterstitial {
    public InterstitialFyber() {
        super(ADS.AD_FYBER);
    }
}
