// Stand-in for the Unity Ads SDK, which is not available here: a plain working replacement.
// isInitialized() is true once initialize is called; a load fills unless the placement id is
// empty (NO_FILL); callbacks arrive later on the main looper. Showing starts, then completes.
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
