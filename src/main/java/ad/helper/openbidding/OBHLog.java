package ad.helper.openbidding;

import com.prilatec.sdk.LogUtil;

/** The open-bidding helper's log; written only while the SDK's debugging is on. */
public class OBHLog {
    /**
     * Tag and message pass unchanged to the SDK's LogUtil.
     */
    public static void write(String tag, String msg) {
        LogUtil.write_Log(tag, msg);
    }
}
