// Stand-in for the AppLovin SDK, which is not available here: a plain working replacement.
// A load fills unless the zone id is empty, which answers error 204 (no fill); callbacks arrive
// later on the main looper.
package com.applovin.sdk;

public class AppLovinAd {
}
