/*
 * Robolectric shadow for Cocos2dxInterstitial: its four callbacks run these bodies in place of
 * their own. Each one appends "callbackName adInfo" to the static EVENTS list, which tests
 * inspect, and prints the same text to standard output.
 */
package testsupport;

import ad.helper.openbidding.interstitial.Cocos2dxInterstitial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The engine's native side of Cocos2dxInterstitial's callbacks: keeps and prints each event. */
@Implements(Cocos2dxInterstitial.class)
public class Cocos2dxNativeSide {
    public static final List<String> EVENTS = new ArrayList<>();

    private static void hear(String event, String zoneId) {
        // Appends lock on the list itself so that callbacks from any thread can add without
        // corrupting the ArrayList; readers should hold the same lock.
        synchronized (EVENTS) {
            EVENTS.add(event + " " + zoneId);
        }
        System.out.println("native " + event + " " + zoneId);
    }

    @Implementation
    protected void onLoadAdCb(String adInfo) {
        hear("onLoadAdCb", adInfo);
    }

    @Implementation
    protected void onShowAdCb(String adInfo) {
        hear("onShowAdCb", adInfo);
    }

    @Implementation
    protected void onFailedAdCb(String adInfo) {
        hear("onFailedAdCb", adInfo);
    }

    @Implementation
    protected void onCloseAdCb(String adInfo) {
        hear("onCloseAdCb", adInfo);
    }
}
