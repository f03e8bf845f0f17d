// Stand-in for the Vungle SDK, which is not available here: a plain working replacement.
// A load fills unless the placement id is empty (VungleException code 1, no fill); callbacks
// arrive later on the main looper. Playing starts, is viewed, rewards, then ends.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { VUNGLE_DEFAULT, BANNER, VUNGLE_MREC }

    private AdSize adSize = AdSize.VUNGLE_DEFAULT;

    /**
     * Ignored here; Vungle applies it.
     */
    public void setAdOrientation(int orientation) {
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
