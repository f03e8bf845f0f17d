package com.prilatec.sdk.userinfo.consent;

import android.content.Context;

import com.unity3d.ads.metadata.MetaData;

/** Applies the stored consent to the networks. */
public class ConsentUtil {
    /**
     * Whether a network may be called: always when no consent rules apply, otherwise only once
     * the user has answered.
     */
    public static boolean checkSupport(Context context, String adtype) {
        Consent consent = new Consent(context);
        // adtype is not consulted, so every network gets the same answer.
        return !consent.isInfoUse() || consent.getGdprConsent() != Consent.GDPRConsentStatus.UNKNOWN;
    }

    /** Passes the user's answer to Unity Ads before it initialises. */
    public static void setUnityAdsGdpr(Context context) {
        Consent consent = new Consent(context);
        // Nothing is written when no consent rules apply, and Unity keeps its own default.
        if (consent.isInfoUse()) {
            MetaData gdpr = new MetaData(context);
            // Only USE maps to true; UNKNOWN and UNUSE both send false.
            gdpr.set("gdpr.consent", consent.getGdprConsent() == Consent.GDPRConsentStatus.USE);
            gdpr.commit();
        }
    }
}
