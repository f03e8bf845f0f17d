// Stand-in for the Fyber offerwall SDK (an ad service, not available here). Fyber starts with an
// app id and security token; once started an offerwall is available, and a request answers with
// the intent that opens it, else with an error. Answers arrive later on the main looper.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;

public class OfferWallRequester {
    public static final String ACTION_OFFER_WALL = "com.fyber.OFFER_WALL";

    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Fyber.isStarted()) {
                callback.onRequestError(new RequestError("Fyber SDK is not started"));
            } else {
                callback.onAdAvailable(new Intent(ACTION_OFFER_WALL)
                        .putExtra("appId", Fyber.appId()).putExtra("userId", Fyber.userId()));
            }
        });
    }
}
