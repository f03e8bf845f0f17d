// Stand-in for Google Sign-In (sign-in services are not available here). The sign-in intent
// opens the account picker, which (played by a test or example) answers with RESULT_OK and the
// extras EXTRA_ID and EXTRA_ID_TOKEN, or with EXTRA_STATUS_CODE for an error; no account means the
// user cancelled (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions("");

    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
