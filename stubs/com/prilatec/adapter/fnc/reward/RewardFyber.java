// Stand-in for the fnc module's Fyber reward adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.reward;

import com.prilatec.sdk.defined.ADS;

public class RewardFyber extends FncReward {
    public RewardFyber() {
        super(ADS.AD_FYBER);
    }
}
