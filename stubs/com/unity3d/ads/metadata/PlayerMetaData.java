// Stand-in for the Unity Ads SDK, which is not available here: a plain working replacement.
// isInitialized() is true once initialize is called; a load fills unless the placement id is
// empty (NO_FILL); callbacks arrive later on the main looper. Showing starts, then completes.
package com.unity3d.ads.metadata;

import android.content.Context;

public class PlayerMetaData extends MetaData {
    public PlayerMetaData(Context context) {
        super(context);
    }

    public void setServerId(String serverId) {
        set("player.server_id", serverId);
    }
}
