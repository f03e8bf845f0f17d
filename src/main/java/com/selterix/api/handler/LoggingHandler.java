/*
 * Forwards one command's JSON properties to a logging server as a form post. parse() rejects
 * content whose "url" is missing, JSON null or empty. process() then queues a background send of
 * every other property and finishes with createResponse() right away, without waiting for the
 * server's answer.
 */
package com.selterix.api.handler;

import com.google.gson.JsonElement;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.HttpRequestUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 요청의 항목들을 로그 서버(url)로 전송한다 ('cmd', 'url' 제외).
 */
public class LoggingHandler extends CommandHandler {
	private String m_sUrl = "";
	private static LoggingHandler s_currentHandler = null;

	@Override
	protected void parse() {
		m_sUrl = GsonUtil.getAsString(m_jeContent, "url");
		if (StringUtil.isNullOrEmpty(m_sUrl)) {
			throw new RuntimeException("'url' 프로퍼티가 유효하지 않습니다.");
		}
	}

	@Override
	protected void process() {
		LogUtil.d(" Log :: ");
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, JsonElement> entry : GsonUtil.getAsJsonObject(m_jeContent).entrySet()) {
			if (!entry.getKey().equals("cmd") && !entry.getKey().equals("url")) {
				// Objects and arrays go out as their JSON text, because getAsString falls back to
				// toString() for non-primitives.
				map.put(entry.getKey(), GsonUtil.getAsString(m_jeContent, entry.getKey()));
			}
		}
		HttpRequestUtil.HttpRequest(m_sUrl, map);
		finish(createResponse());
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static LoggingHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
