// Stand-in for the Unity Ads SDK, which is not available here: a plain working replacement.
// isInitialized() is true once initialize is called; a load fills unless the placement id is
// empty (NO_FILL); callbacks arrive later on the main looper. Showing starts, then completes.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final BannerErrorCode errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
