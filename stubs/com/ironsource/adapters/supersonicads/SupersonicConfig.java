// Stand-in for the ironSource mediation SDK, which is not available here: a plain working
// replacement. Loads fill unless the app key (or banner placement) is empty, which answers the
// no-fill codes (interstitial 1158, rewarded video 1058, banner 606); callbacks arrive later on the
// main looper.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return INSTANCE;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
