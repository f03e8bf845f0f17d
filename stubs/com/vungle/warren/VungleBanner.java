// Stand-in for the Vungle SDK, which is not available here: a plain working replacement.
// A load fills unless the placement id is empty (VungleException code 1, no fill); callbacks
// arrive later on the main looper. Playing starts, is viewed, rewards, then ends.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view: renderAd starts and views it; a click reports onAdClick. */
public class VungleBanner extends FrameLayout {
    private final String placementId;
    private PlayAdCallback callback;

    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        setOnClickListener(v -> {
            if (this.callback != null) this.callback.onAdClick(placementId);
        });
    }

    /**
     * Ignored here; Vungle stops tying the banner to the activity lifecycle.
     */
    public void disableLifeCycleManagement(boolean disable) {
    }

    public void renderAd() {
        Vungle.post(() -> {
            if (callback != null) {
                callback.onAdStart(placementId);
                callback.onAdViewed(placementId);
            }
        });
    }

    public void destroyAd() {
        callback = null;
        removeAllViews();
    }
}
