// Stand-in for the Google Mobile Ads SDK, which is not available here: a plain working
// replacement. A load fills unless the ad unit id is empty, which answers no fill
// (AdRequest.ERROR_CODE_NO_FILL); callbacks arrive later on the main looper.
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
