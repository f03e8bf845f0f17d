/*
 * Stores the request body as player info in ApiClient and replies result 0. If the body cannot be
 * parsed into an org.json object, it replies result 1 instead.
 */
package com.selterix.api.handler;

import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증 서버에서 받은 플레이어 정보를 보관한다 (HelpShift 등에서 사용).
 */
public class AuthServerInfoHandler extends CommandHandler {
	private static AuthServerInfoHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("AuthServerInfoHandler");
		try {
			// The Gson tree is parsed again from its JSON text into an org.json object.
			ApiClient.getInstance().setPlayerInfoContent(new JSONObject(m_jeContent.toString()));
		} catch (JSONException e) {
			finish(1, "프로토콜 오류입니다.");
			return;
		}
		finish(createResponse());
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static AuthServerInfoHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
