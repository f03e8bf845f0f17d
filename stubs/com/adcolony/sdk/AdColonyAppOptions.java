// Stand-in for the AdColony SDK, which is not available here: a plain working replacement.
// A request fills unless the zone id is empty (onRequestNotFilled); callbacks arrive later on the
// main looper. Showing opens, grants the reward to the global reward listener, then closes.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String COPPA = "COPPA";

    /**
     * Ignores every setting, where AdColony stores them.
     */
    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }
}
