// Stand-in for the Vungle SDK, which is not available here: a plain working replacement.
// A load fills unless the placement id is empty (VungleException code 1, no fill); callbacks
// arrive later on the main looper. Playing starts, is viewed, rewards, then ends.
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
}
