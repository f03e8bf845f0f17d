// Stand-in for Google Sign-In (sign-in services are not available here). The sign-in intent
// opens the account picker, which (played by a test or example) answers with RESULT_OK and the
// extras EXTRA_ID and EXTRA_ID_TOKEN, or with EXTRA_STATUS_CODE for an error; no account means the
// user cancelled (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    public void signOut() {
    }
}
