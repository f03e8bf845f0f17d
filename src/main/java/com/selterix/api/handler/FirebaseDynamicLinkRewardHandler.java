/*
 * Forwards an invite-reward request to a game server. The request body, without 'cmd' and 'url'
 * but with the invite code added, is posted to the given url. The handler stays current until
 * HttpRequestUtil calls back, and the server's result and errMsg become the reply.
 */
package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.HttpRequestUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

/**
 * 초대 보상을 게임 서버(url)에 요청한다. The request's fields (without 'cmd' and 'url') go with
 * the invite code that FirebaseDynamicLinkReceive answers; the reply is the server's result and
 * errMsg.
 */
public class FirebaseDynamicLinkRewardHandler extends CommandHandler {
	private String m_sUrl = "";
	private static FirebaseDynamicLinkRewardHandler s_currentHandler = null;

	@Override
	protected void parse() {
		m_sUrl = GsonUtil.getAsString(m_jeContent, "url");
		if (StringUtil.isNullOrEmpty(m_sUrl)) {
			throw new RuntimeException("'url' 프로퍼티가 유효하지 않습니다.");
		}
	}

	@Override
	protected void process() {
		LogUtil.i("FirebaseDynamicLinkRewardHandler");
		s_currentHandler = this;
		// Edits a copy, so the original request content stays unchanged.
		JsonObject joRequest = GsonUtil.getAsJsonObject(m_jeContent).deepCopy();
		joRequest.remove("cmd");
		joRequest.remove("url");
		// Adds "" when no invite code was received or saved.
		joRequest.addProperty(ApiClient.inviteCode, FirebaseDynamicLinkReceiveHandler.getInviteCode());

		HttpRequestUtil requestUtil = new HttpRequestUtil();
		requestUtil.setFinishListener(new HttpRequestUtil.IFinishListener() {
			public void onCompleted(int result, String errorMessage) {
				// Result 1 means the request failed and the second argument is its message.
				// Otherwise that argument is parsed as the server's JSON reply: 'result' 0 maps to
				// success, and any other value is passed on with 'errMsg'.
				if (result == 1) {
					finish(1, errorMessage);
					return;
				}
				JsonObject responseObj = GsonUtil.getAsJsonObject(JsonParser.parseString(errorMessage));
				int nResult = GsonUtil.getAsNumber(responseObj, "result").intValue();
				if (nResult == 0) {
					finish(createResponse());
				} else {
					finish(nResult, GsonUtil.getAsString(responseObj, "errMsg"));
				}
			}
		});
		requestUtil.HttpRequestWithHandler(m_sUrl, joRequest);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	public static FirebaseDynamicLinkRewardHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
