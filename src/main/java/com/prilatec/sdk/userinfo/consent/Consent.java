package com.prilatec.sdk.userinfo.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored consent state. "infoUse" is set for users the privacy rules apply to; "gdprConsent"
 * holds their answer.
 */
public class Consent {
    public static final String PREFS = "prilatec_consent";

    public enum GDPRConsentStatus { UNKNOWN, USE, UNUSE }

    private final SharedPreferences prefs;

    public Consent(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isInfoUse() {
        return prefs.getBoolean("infoUse", false);
    }

    /**
     * An unset or unrecognised stored value reads as UNKNOWN.
     */
    public GDPRConsentStatus getGdprConsent() {
        try {
            // valueOf throws for a name not in the enum, and that is caught below.
            return GDPRConsentStatus.valueOf(prefs.getString("gdprConsent", GDPRConsentStatus.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            return GDPRConsentStatus.UNKNOWN;
        }
    }
}
