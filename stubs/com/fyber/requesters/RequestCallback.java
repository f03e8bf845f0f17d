// Stand-in for the Fyber offerwall SDK (an ad service, not available here). Fyber starts with an
// app id and security token; once started an offerwall is available, and a request answers with
// the intent that opens it, else with an error. Answers arrive later on the main looper.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
