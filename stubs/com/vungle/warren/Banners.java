// Stand-in for the Vungle SDK, which is not available here: a plain working replacement.
// A load fills unless the placement id is empty (VungleException code 1, no fill); callbacks
// arrive later on the main looper. Playing starts, is viewed, rewards, then ends.
package com.vungle.warren;

public class Banners {
    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.loadAd(placementId, callback);
    }

    /**
     * Ignores size here, unlike Vungle, which matches it.
     */
    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return Vungle.canPlayAd(placementId) && Vungle.context() != null;
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        Vungle.LOADED.remove(placementId);
        return new VungleBanner(Vungle.context(), placementId, callback);
    }
}
