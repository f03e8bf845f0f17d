// Stand-in for the AdColony SDK, which is not available here: a plain working replacement.
// A request fills unless the zone id is empty (onRequestNotFilled); callbacks arrive later on the
// main looper. Showing opens, grants the reward to the global reward listener, then closes.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner; a click on it reports clicked, then left application. */
public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context, AdColonyAdViewListener listener) {
        super(context);
        setOnClickListener(v -> {
            listener.onClicked(this);
            listener.onLeftApplication(this);
        });
    }

    public boolean destroy() {
        removeAllViews();
        return true;
    }
}
