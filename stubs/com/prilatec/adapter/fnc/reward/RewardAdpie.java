// Stand-in for the fnc module's Adpie reward adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.reward;

import com.prilatec.sdk.defined.ADS;

public class RewardAdpie extends FncReward {
    public RewardAdpie() {
        super(ADS.AD_ADPIE);
    }
}
