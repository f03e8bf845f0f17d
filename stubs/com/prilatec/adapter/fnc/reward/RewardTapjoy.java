// Stand-in for the fnc module's Tapjoy reward adapter (the module is absent from this tree).
package com.prilatec.adapter.fnc.reward;

import com.prilatec.sdk.defined.ADS;

public class RewardTapjoy extends FncReward {
    public RewardTapjoy() {
        super(ADS.AD_TAPJOY);
    }
}
