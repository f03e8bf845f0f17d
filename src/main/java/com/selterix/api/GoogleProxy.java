/*
 * Drives Google Sign-In through a single, lazily created instance. initSDK builds the sign-in
 * client once, and login launches the sign-in screen with RC_SIGN_IN. The activity must pass its
 * result to onActivityResult, which turns it into a success, cancel or error call on the listener
 * set by setLoginListener. initSDK and setLoginListener must both run before login, or before any
 * result arrives.
 */
package com.selterix.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.selterix.api.util.LogUtil;

/**
 * Wraps Google Sign-In and sends its result to a single LoginListener, as FacebookProxy does for
 * Facebook.
 */
public class GoogleProxy {
    /**
     * Request code that identifies the sign-in activity's result in onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;

    private static GoogleProxy s_instance;
    private boolean m_bSDKInitialized = false;
    private GoogleSignInClient m_signInClient = null;
    private FacebookProxy.LoginListener m_loginListener = null;

    private GoogleProxy() {
    }

    public void setLoginListener(FacebookProxy.LoginListener listener) {
        m_loginListener = listener;
    }

    public void initSDK() {
        LogUtil.d(getClass().getName() + ".initSDK");
        if (m_bSDKInitialized) {
            return;
        }
        // Asks for an ID token and the email, so the returned account carries the token that is
        // passed to onSuccess.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_SERVER_CLIENT_ID")
                .requestEmail()
                .build();
        m_signInClient = GoogleSignIn.getClient(ApiClient.getInstance().getActivity(), options);
        m_bSDKInitialized = true;
    }

    /** Handles only the sign-in request's result; true when it was that. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d(getClass().getName() + ".onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode != RC_SIGN_IN) {
            return false;
        }
        try {
            // getResult throws ApiException when sign-in fails; a cancel by the user is told apart
            // from other errors by its status code.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class);
            m_loginListener.onSuccess(account.getIdToken(), account.getId());
        } catch (ApiException e) {
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                m_loginListener.onCancel();
            } else {
                m_loginListener.onError(e.getLocalizedMessage());
            }
        }
        // Returns true even on failure, so the caller knows the result was consumed here.
        return true;
    }

    public void login() {
        // Signing out first makes each login go through the account picker again.
        m_signInClient.signOut();
        ApiClient.getInstance().getActivity().startActivityForResult(m_signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Not synchronized; the instance is created on the first call.
     */
    public static GoogleProxy getInstance() {
        if (s_instance == null) {
            s_instance = new GoogleProxy();
        }
        return s_instance;
    }
}
