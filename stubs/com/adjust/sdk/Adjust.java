// Stand-in for the Adjust SDK (an outside tracking service, not available here): trackEvent keeps
// each event, in order, as the Adjust SDK would queue it for sending.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<AdjustEvent> TRACKED = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        synchronized (TRACKED) {
            TRACKED.add(event);
        }
    }
}
