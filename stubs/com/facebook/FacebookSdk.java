// Stand-in for the Facebook SDK login (sign-in services are not available here). Login starts
// the Facebook login screen for a result; the screen (played by a test or example) answers with
// RESULT_OK and the extras EXTRA_ACCESS_TOKEN and EXTRA_USER_ID, RESULT_OK with EXTRA_ERROR, or
// RESULT_CANCELED, and the result reaches the callback through CallbackManager.onActivityResult.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String applicationId) {
    }
}
