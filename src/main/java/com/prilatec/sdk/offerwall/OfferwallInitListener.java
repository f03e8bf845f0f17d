/*
 * Reports whether offerwall initialization succeeded or failed with a message.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallInitListener {
    void onInitSuccess();

    void onInitFail(String msg);
}
