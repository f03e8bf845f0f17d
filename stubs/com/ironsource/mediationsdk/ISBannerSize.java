// Stand-in for the ironSource mediation SDK, which is not available here: a plain working
// replacement. Loads fill unless the app key (or banner placement) is empty, which answers the
// no-fill codes (interstitial 1158, rewarded video 1058, banner 606); callbacks arrive later on the
// main looper.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();

    private ISBannerSize() {
    }
}
