// Stand-in for the Facebook SDK login (sign-in services are not available here). Login starts
// the Facebook login screen for a result; the screen (played by a test or example) answers with
// RESULT_OK and the extras EXTRA_ACCESS_TOKEN and EXTRA_USER_ID, RESULT_OK with EXTRA_ERROR, or
// RESULT_CANCELED, and the result reaches the callback through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager s_instance;

    public static LoginManager getInstance() {
        if (s_instance == null) {
            s_instance = new LoginManager();
        }
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(EXTRA_ERROR) != null
                    || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
                callback.onError(new FacebookException(data == null || data.getStringExtra(EXTRA_ERROR) == null
                        ? "Login failed" : data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID))));
            }
        });
    }

    /**
     * Does nothing here, unlike Facebook, which clears the current access token and profile.
     */
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
