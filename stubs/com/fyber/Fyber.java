// Stand-in for the Fyber offerwall SDK (an ad service, not available here). Fyber starts with an
// app id and security token; once started an offerwall is available, and a request answers with
// the intent that opens it, else with an error. Answers arrive later on the main looper.
package com.fyber;

import android.app.Activity;

public class Fyber {
    private static String sAppId = "";
    private static String sUserId = "";

    private final String appId;
    private String userId = "";
    private String securityToken = "";

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    /** Starts the SDK; an empty app id or security token leaves it stopped. */
    public void start() {
        if (appId == null || appId.isEmpty() || securityToken == null || securityToken.isEmpty()) {
            throw new IllegalArgumentException("Fyber needs an app id and a security token");
        }
        sAppId = appId;
        sUserId = userId;
    }

    public static boolean isStarted() {
        return !sAppId.isEmpty();
    }

    public static String appId() {
        return sAppId;
    }

    public static String userId() {
        return sUserId;
    }
}
