// Stand-in for Unity Ads' MetaData (the Unity Ads SDK is not available here): keeps the values
// set on it and, on commit, stores them where the Unity Ads stand-in reads them.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    public static final Map<String, Object> COMMITTED = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        COMMITTED.putAll(values);
    }
}
