// Stand-in for the Vungle SDK, which is not available here: a plain working replacement.
// A load fills unless the placement id is empty (VungleException code 1, no fill); callbacks
// arrive later on the main looper. Playing starts, is viewed, rewards, then ends.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
