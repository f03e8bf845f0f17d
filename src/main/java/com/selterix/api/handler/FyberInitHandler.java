/*
 * Starts the Fyber SDK with the app id, user id and security token from the request, then replies
 * result 0 immediately without waiting for any Fyber callback.
 */
package com.selterix.api.handler;

import com.fyber.Fyber;
import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

/**
 * Fyber 오퍼월 SDK를 시작한다.
 */
public class FyberInitHandler extends CommandHandler {
	private String m_sAppId = "";
	private String m_sUserId = "";
	private String m_sSecurityToken = "";
	private static FyberInitHandler s_currentHandler = null;

	@Override
	protected void parse() {
		m_sAppId = GsonUtil.getAsString(m_jeContent, "appId");
		if (StringUtil.isNullOrEmpty(m_sAppId)) {
			throw new RuntimeException("'appId' 프로퍼티가 유효하지 않습니다.");
		}
		m_sUserId = GsonUtil.getAsString(m_jeContent, "userId");
		if (StringUtil.isNullOrEmpty(m_sUserId)) {
			throw new RuntimeException("'userId' 프로퍼티가 유효하지 않습니다.");
		}
		m_sSecurityToken = GsonUtil.getAsString(m_jeContent, "securityToken");
		if (StringUtil.isNullOrEmpty(m_sSecurityToken)) {
			throw new RuntimeException("'securityToken' 프로퍼티가 유효하지 않습니다.");
		}
	}

	@Override
	protected void process() {
		LogUtil.i("FyberInitHandler");
		// Uses the activity held by ApiClient as the context Fyber starts with.
		Fyber.with(m_sAppId, ApiClient.getInstance().getActivity())
				.withUserId(m_sUserId)
				.withSecurityToken(m_sSecurityToken)
				.start();
		finish(createResponse());
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static FyberInitHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
