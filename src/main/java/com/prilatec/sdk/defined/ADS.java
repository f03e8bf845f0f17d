/*
 * Defines fixed string identifiers for ad networks and a lookup that turns them into readable
 * names. It also defines several enums, each pairing a constant with a fixed string that getName
 * returns. getNetworkName compares its argument with the identifier constants by exact text, so an
 * identifier taken from any source matches only if every character is equal. The interstitial
 * classes use these identifiers as log tags and success codes, and use the LOGTYPE strings as
 * failure reasons.
 */
package com.prilatec.sdk.defined;

import androidx.annotation.NonNull;

public class ADS {

    /**
     * Each network identifier is matched by exact text in getNetworkName and is also used as a log
     * tag, so changing one changes every comparison and log entry that uses it.
     */
    public static final String AD_GOOGLE_ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    public static final String AD_ADOP = "2d4833cf-330b-11e8-bbc3-02c31b446301";
    public static final String AD_GOOGLE_ADMANAGER = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    /**
     * AD_HOUSE has no case in getNetworkName, so it maps to its own text, "HOUSE".
     */
    public static final String AD_HOUSE = "HOUSE";

    public static final String AD_APPLOVIN = "b45c4d16-fa13-11e9-9e1d-02c31b446301";
    public static final String AD_FYBER = "b0745bea-6069-11eb-8e02-021baddf8c08";
    public static final String AD_ADPIE = "c7923801-a94e-11ea-8e02-021baddf8c08";
    public static final String AD_TAPJOY = "6c470ac8-6069-11eb-8e02-021baddf8c08";
    public static final String AD_IRONSOURCE = "defa83bc-d2e0-11ea-8e02-021baddf8c08";
    public static final String AD_ADCOLONY = "e0d7c94e-d391-11e9-9e1d-02c31b446301";
    public static final String AD_UNITYADS = "2e88609b-d916-11e9-9e1d-02c31b446301";
    public static final String AD_INMOBI = "f32a2be4-476b-4ddb-85dc-27e98e81e111";
    public static final String AD_VUNGLE = "1e1947d2-eff2-11e9-9e1d-02c31b446301";
    public static final String AD_PANGLE = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";
    public static final String AD_CAULY = "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";

    /**
     * The two ADOP reward identifiers are separate case labels, and each maps to its own display
     * name.
     */
    public static final String AD_ADOP_REWARD = "143e7311-4538-11e9-9e1d-02c31b446301";
    public static final String AD_ADOP_REWARD_NEW = "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";

    public static final String AD_GOOGLE_ADMOB_OB = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    public static final String AD_ADFIT = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";

    /** Returns a display name for a known network id, the id itself otherwise, or "none" if empty. */
    @NonNull
    public static String getNetworkName(@NonNull String network) {
        // Starts from the input so an unknown identifier passes through unchanged; for example,
        // "abc" returns "abc".
        String name = network;
        // A switch on a String compares with equals. Case constants must be distinct compile-time
        // constants, so two identifiers with the same text would not compile. A null argument
        // throws NullPointerException here, before any case is tried.
        switch (network) {
            case AD_ADPIE:
                name = "Adpie";
                break;
            case AD_ADCOLONY:
                name = "AdColony";
                break;
            case AD_UNITYADS:
                name = "UnityAds";
                break;
            case AD_APPLOVIN:
                name = "AppLovin";
                break;
            case AD_IRONSOURCE:
                name = "Ironsource";
                break;
            case AD_FYBER:
                name = "Fyber";
                break;
            case AD_TAPJOY:
                name = "Tapjoy";
                break;
            case AD_GOOGLE_ADMOB:
                name = "Google AdMob";
                break;
            case AD_GOOGLE_ADMOB_OB:
                name = "Google AdMob OB";
                break;
            case AD_GOOGLE_ADMANAGER:
                name = "Google Ad Manager";
                break;
            case AD_VUNGLE:
                name = "Vungle";
                break;
            case AD_INMOBI:
                name = "Inmobi";
                break;
            case AD_ADOP:
                name = "ADOP";
                break;
            case AD_ADOP_REWARD:
                name = "ADOP REWARD";
                break;
            case AD_ADOP_REWARD_NEW:
                name = "ADOP REWARD NEW";
                break;
            case AD_PANGLE:
                name = "Pangle";
                break;
            case AD_CAULY:
                name = "Cauly";
                break;
            case AD_ADFIT:
                name = "Adfit";
                break;
        }
        // Only an empty input can still be empty here, because every case assigns a non-empty
        // name; "" becomes "none".
        if (name.isEmpty()) name = "none";
        return name;
    }

    /**
     * Event kinds with lowercase strings. The interstitial classes pass TYPE_NOFILL's "nofill" for
     * a no-fill load error, and TYPE_FAIL's "fail" for any other load error or exception.
     */
    public enum LOGTYPE{
        TYPE_REQ("req"),
        TYPE_NOFILL("nofill"),
        TYPE_LOAD("load"),
        TYPE_SHOW("show"),
        TYPE_CLICK("click"),
        TYPE_COMPLETE("complete"),
        TYPE_SKIP("skip"),
        TYPE_FAIL("fail"),
        TYPE_HOUSE("house"),
        TYPE_NOSHOW("noshow");

        /**
         * Set once by the constructor and only read afterward.
         */
        private String name;

        LOGTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Three load states, declared in the order IDLE, LOADING, LOADED, which gives ordinals 0, 1
     * and 2.
     */
    public enum LOADSTATUS{
        IDLE("idle"),
        LOADING("loading"),
        LOADED("loaded");

        private String name;

        LOADSTATUS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each constant carries the simple name of an exception class as text, except GDPR, whose text
     * is a consent marker rather than a class name.
     */
    public enum ADIDSTATUS{
        IO("IOException"),
        NOTAVAILABLE("GooglePlayServicesNotAvailableException"),
        REPAIRABLE("GooglePlayServicesRepairableException"),
        EXCEPTION("Exception"),
        GDPR("GDPRNOTCONSENT");

        private String name;
        ADIDSTATUS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each constant holds a fully qualified activity class name as a plain string, so a renamed or
     * removed class is not caught at compile time.
     */
    public enum CLASS {
        GOOGLE("com.google.android.gms.ads.AdActivity"),
        ADOP("com.prilatec.sdk.interstitial.InterstitialAdopActivity"),
        ADOPREWARD("com.prilatec.sdk.reward.atom.RewardAdopActivity"),
        ADOPREWARDNEW("com.prilatec.sdk.reward.adop.RewardAtomActivity"),
        ADPIE_I("com.gomfactory.adpie.sdk.InterstitialActivity"),
        ADPIE_R("com.gomfactory.adpie.sdk.videoads.VideoFullScreenActivity"),
        ADCOLONY("com.adcolony.sdk.AdColonyInterstitialActivity"),
        UNITY("com.unity3d.services.ads.adunit.AdUnitActivity"),
        APPLOVIN("com.applovin.sdk.AppLovinWebViewActivity");

        private String name;
        CLASS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Ad formats with lowercase names; TYPE_END is declared last, with ordinal 8, after the eight
     * other formats.
     */
    public enum ADTYPE {
        TYPE_BANNER("banner"),
        TYPE_INTERSTITIAL("interstitial"),
        TYPE_REWARD("reward"),
        TYPE_CROSSMOB("crossmob"),
        TYPE_NATIVE("native"),
        TYPE_APPOPEN("appopen"),
        TYPE_OFFERWALL("offerwall"),
        TYPE_REWARDINTERSTITIAL("rewardinterstitial"),
        TYPE_END("end");

        private String name;

        ADTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * WARTERFALL maps to "v" and BIDDING maps to "b", one letter each.
     */
    public enum COMPASSADTYPE {
        WARTERFALL("v"),
        BIDDING("b");

        private String name;

        COMPASSADTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
