// Stand-in for the Vungle SDK, which is not available here: a plain working replacement.
// A load fills unless the placement id is empty (VungleException code 1, no fill); callbacks
// arrive later on the main looper. Playing starts, is viewed, rewards, then ends.
package com.vungle.warren.error;

/**
 * Only two of Vungle's codes.
 */
public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int VUNGLE_NOT_INTIALIZED = 9;

    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
