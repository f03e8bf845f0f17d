// Stand-in for Google Sign-In (sign-in services are not available here). The sign-in intent
// opens the account picker, which (played by a test or example) answers with RESULT_OK and the
// extras EXTRA_ID and EXTRA_ID_TOKEN, or with EXTRA_STATUS_CODE for an error; no account means the
// user cancelled (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
