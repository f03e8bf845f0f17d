// Stand-in for the AdColony SDK, which is not available here: a plain working replacement.
// A request fills unless the zone id is empty (onRequestNotFilled); callbacks arrive later on the
// main looper. Showing opens, grants the reward to the global reward listener, then closes.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
