// Stand-in for the InMobi SDK, which is not available here: a plain working replacement.
// init answers after it returns (an empty account id is an error); a load fills unless the
// placement id is 0 (NO_FILL); callbacks arrive later on the main looper.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;

/** A banner view; a click on it reports onAdClicked. */
public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(this, new HashMap<>());
        });
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        InMobiSdk.post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            } else {
                AdMetaInfo info = new AdMetaInfo(placementId);
                listener.onAdFetchSuccessful(this, info);
                listener.onAdLoadSucceeded(this, info);
                listener.onAdDisplayed(this);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
