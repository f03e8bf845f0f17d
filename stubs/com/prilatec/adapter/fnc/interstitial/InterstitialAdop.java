// Stand-in for the fnc module's Adop interstitial adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.sdk.defined.ADS;

public class InterstitialAdop extends FncInterstitial {
    public InterstitialAdop() {
        super(ADS.AD_ADOP);
    }
}
