// Stand-in for Unity Ads' MetaData (the Unity Ads SDK is not available here): the values set and
// committed on it go nowhere, since the Unity Ads stand-in serves ads the same way whatever the
// consent.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
