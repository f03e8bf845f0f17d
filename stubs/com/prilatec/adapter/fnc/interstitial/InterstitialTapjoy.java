// Stand-in for the fnc module's Tapjoy interstitial adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.sdk.defined.ADS;

public class InterstitialTapjoy extends FncInterstitial {
    public InterstitialTapjoy() {
        super(ADS.AD_TAPJOY);
    }
}
