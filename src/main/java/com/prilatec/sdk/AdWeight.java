package com.prilatec.sdk;

import android.app.Activity;

import com.prilatec.sdk.defined.ADS;

import java.util.List;
import java.util.Random;

/**
 * The waterfall's hit/blank draw: an entry with weight w is tried with w percent probability.
 */
public class AdWeight {
    private static final Random RANDOM = new Random();

    private final Activity mActivity;
    private final List<AdEntry> mList;
    private final String mAdType;

    public AdWeight(Activity activity, List<AdEntry> list, String adType) {
        mActivity = activity;
        mList = list;
        mAdType = adType;
    }

    public static boolean isHit(int weight) {
        // nextInt(100) draws 0..99, so weight 0 never hits, 100 or more always hits, and 30 hits
        // about 30 times in 100.
        return RANDOM.nextInt(100) < weight;
    }

    /**
     * Walks the list from index and returns the first entry whose draw hits, sending its request
     * log; null when every entry draws blank.
     */
    public AdEntry applyWeight(AdEntry current, int index) {
        // A negative index starts the walk at 0.
        for (int i = Math.max(index, 0); i < mList.size(); i++) {
            AdEntry entry = mList.get(i);
            if (isHit(entry.getWeight())) {
                // Only the entry that hits gets a request log; blank draws go to the debug log
                // only.
                ConnectionUtil.send_Log(mActivity, mAdType, ADS.LOGTYPE.TYPE_REQ.getName(), entry);
                return entry;
            }
            // current must not be null; it is used only in this message.
            LogUtil.write_Log("AdWeight", "blank : " + entry.getOrder() + " after " + current.getOrder());
        }
        return null;
    }
}
