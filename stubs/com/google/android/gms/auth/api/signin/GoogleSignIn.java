// Stand-in for Google Sign-In (sign-in services are not available here). The sign-in intent
// opens the account picker, which (played by a test or example) answers with RESULT_OK and the
// extras EXTRA_ID and EXTRA_ID_TOKEN, or with EXTRA_STATUS_CODE for an error; no account means the
// user cancelled (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_STATUS_CODE)) {
            int code = data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return Tasks.forException(new ApiException(new Status(code, "Sign-in failed")));
        }
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
