// Stand-in for the fnc module's Pangle reward adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.reward;

import com.prilatec.sdk.defined.ADS;

public class RewardPangle extends FncReward {
    public RewardPangle() {
        super(ADS.AD_PANGLE);
    }
}
