// Stand-in for the Google Mobile Ads SDK, which is not available here: a plain working
// replacement. A load fills unless the ad unit id is empty, which answers no fill
// (AdRequest.ERROR_CODE_NO_FILL); callbacks arrive later on the main looper.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
