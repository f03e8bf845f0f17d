// Stand-in for the fnc module's Pangle interstitial adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.sdk.defined.ADS;

public class InterstitialPangle extends FncInterstitial {
    public InterstitialPangle() {
        super(ADS.AD_PANGLE);
    }
}
