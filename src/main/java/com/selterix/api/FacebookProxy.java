/*
 * Wraps Facebook login: initSDK sets up the SDK once with the activity's application context and
 * routes the login manager's callbacks to the single LoginListener. login clears any session and
 * starts a read-permission login for profile and email, and its outcome arrives only after
 * ApiClient forwards onActivityResult to the callback manager. The listener must be set before a
 * login finishes, and initSDK must have run before onActivityResult, which uses the callback
 * manager that initSDK creates.
 */
package com.selterix.api;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selterix.api.util.LogUtil;

import java.util.Arrays;

public class FacebookProxy {
    public interface LoginListener {
        void onSuccess(String token, String userID);
        void onCancel();
        void onError(String error);
    }

    private static FacebookProxy s_instance;
    private boolean m_bSDKInitialized = false;
    private CallbackManager m_callbackManager = null;
    private LoginListener m_loginListener = null;

    private FacebookProxy() {
    }

    public boolean sdkInitialized() {
        return m_bSDKInitialized;
    }

    public void setLoginListener(FacebookProxy.LoginListener listener) {
        m_loginListener = listener;
    }

    public void initSDK(String facebookAppID) {
        LogUtil.d(getClass().getName() + ".initSDK");

        // Repeat calls return here, so the first app id passed is the one in use.
        if (m_bSDKInitialized) {
            return;
        }

        // Reads the activity through ApiClient, so ApiClient.init must store it before calling
        // here, as it does.
        FacebookSdk.sdkInitialize(ApiClient.getInstance().getActivity().getApplicationContext());
        FacebookSdk.setApplicationId(facebookAppID);

        // Created once; this same manager receives every forwarded activity result.
        m_callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(m_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        FacebookProxy.this.FacebookLogin_onSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {

                        FacebookProxy.this.FacebookLogin_onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        FacebookProxy.this.FacebookLogin_onError(exception);
                    }
                });

        m_bSDKInitialized = true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d(getClass().getName() + ".onActivityResult : requestCode = " +  requestCode + ", resultCode = " + resultCode);
        // Returns true only for results the Facebook SDK recognizes, which lets ApiClient stop
        // offering the result to the other proxies.
        return m_callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    private void FacebookLogin_onSuccess(LoginResult loginResult) {
        LogUtil.d(getClass().getName() + ".FacebookLogin_onSuccess");
        // Hands the access token and user id to the listener as plain strings.
        m_loginListener.onSuccess(loginResult.getAccessToken().getToken(),
                loginResult.getAccessToken().getUserId());
    }

    private void FacebookLogin_onCancel() {
        LogUtil.d(getClass().getName() + ".FacebookLogin_onCancel");
        m_loginListener.onCancel();
    }

    private void FacebookLogin_onError(FacebookException exception) {
        LogUtil.d(getClass().getName() + ".FacebookLogin_onError(" + exception.getLocalizedMessage() + ")");
        m_loginListener.onError(exception.getLocalizedMessage());
    }

    public void login() {
        // Clears any current session first so each call goes through the login flow again.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(ApiClient.getInstance().getActivity(), Arrays.asList("public_profile", "email"));
    }

    public static FacebookProxy getInstance() {
        if (s_instance == null) {
            s_instance = new FacebookProxy();
        }
        return s_instance;
    }
}
