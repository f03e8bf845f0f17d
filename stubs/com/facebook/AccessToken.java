// Stand-in for the Facebook SDK login (sign-in services are not available here). Login starts
// the Facebook login screen for a result; the screen (played by a test or example) answers with
// RESULT_OK and the extras EXTRA_ACCESS_TOKEN and EXTRA_USER_ID, RESULT_OK with EXTRA_ERROR, or
// RESULT_CANCELED, and the result reaches the callback through CallbackManager.onActivityResult.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
