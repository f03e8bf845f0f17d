// Stand-in for the InMobi SDK, which is not available here: a plain working replacement.
// init answers after it returns (an empty account id is an error); a load fills unless the
// placement id is 0 (NO_FILL); callbacks arrive later on the main looper.
package com.inmobi.ads;

public class AdMetaInfo {
    private final long placementId;

    public AdMetaInfo(long placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "placement " + placementId;
    }
}
