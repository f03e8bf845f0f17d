package com.prilatec.adapter.fc;

import com.prilatec.sdk.LogUtil;

/** The fc adapters' log; written only while the SDK's debugging is on. */
public class FCLog {
    /**
     * Goes through LogUtil, so nothing is written unless Common's debugging flag is on.
     */
    public static void write(String tag, String msg) {
        LogUtil.write_Log(tag, msg);
    }
}
