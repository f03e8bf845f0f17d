/*
 * Bridges one login command to the FacebookProxy singleton. process() stores itself as the current
 * handler and installs a listener whose callbacks each finish the command. Only after that does it
 * start login on the activity's UI thread. getCurrentHandler() exposes the pending handler until
 * onFinished() clears it.
 */
package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.FacebookProxy;
import com.selterix.api.util.LogUtil;

/**
 * 페이스북 로그인. The answer arrives through ApiClient.onActivityResult: success → token and userId,
 * cancel → 101, error → 1.
 */
public class LoginWithFacebookHandler extends CommandHandler {
	public static final int kResult_Canceled = 101;

	private static LoginWithFacebookHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("LoginWithFacebookHandler");
		s_currentHandler = this;
		FacebookProxy.getInstance().setLoginListener(new FacebookProxy.LoginListener() {
			@Override
			public void onSuccess(String token, String userID) {
				JsonObject joResponse = createResponse();
				joResponse.addProperty("token", token);
				joResponse.addProperty("userId", userID);
				finish(joResponse);
			}

			@Override
			public void onCancel() {
				finish(kResult_Canceled, "로그인이 취소되었습니다.");
			}

			@Override
			public void onError(String error) {
				finish(1, error);
			}
		});
		// login() is posted to the UI thread, so process() returns before any outcome arrives. By
		// then the listener set above is already in place.
		ApiClient.getInstance().getActivity().runOnUiThread(() -> FacebookProxy.getInstance().login());
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	public static LoginWithFacebookHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
