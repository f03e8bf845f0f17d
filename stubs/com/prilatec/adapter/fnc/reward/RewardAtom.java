// Stand-in for the fnc module's Atom reward adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.reward;

import com.prilatec.sdk.defined.ADS;

public class RewardAtom extends FncReward {
    public RewardAtom() {
        super(ADS.AD_ADOP_REWARD_NEW);
    }
}
