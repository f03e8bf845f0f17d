// Stand-in for the AdColony SDK, which is not available here: a plain working replacement.
// A request fills unless the zone id is empty (onRequestNotFilled); callbacks arrive later on the
// main looper. Showing opens, grants the reward to the global reward listener, then closes.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String COPPA = "COPPA";

    private final Map<String, Object> values = new HashMap<>();

    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        values.put("keep_screen_on", keepScreenOn);
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        values.put(framework + "_required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        values.put(framework + "_consent", consent);
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        values.put("user_id", userId);
        return this;
    }
}
