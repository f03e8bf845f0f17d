/*
 * Sends tracking events to the Adjust SDK through one lazily created shared instance; the
 * two-argument form also attaches the value as a partner parameter named "value".
 */
package com.selterix.api;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustProxy {
    private static AdjustProxy s_instance;

    public void sendTracking(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    public void sendTracking(String eventToken, String eventValue) {
        AdjustEvent event = new AdjustEvent(eventToken);
        event.addPartnerParameter("value", eventValue);
        Adjust.trackEvent(event);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AdjustProxy getInstance() {
        if (s_instance == null) {
            s_instance = new AdjustProxy();
        }
        return s_instance;
    }
}
