// Stand-in for the fnc module's Adop reward adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.reward;

import com.prilatec.sdk.defined.ADS;

public class RewardAdop extends FncReward {
    public RewardAdop() {
        super(ADS.AD_ADOP_REWARD);
    }
}
