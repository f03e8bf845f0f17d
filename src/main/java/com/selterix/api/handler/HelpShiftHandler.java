/*
 * Opens the Helpshift conversation screen and replies result 0 at once.
 */
package com.selterix.api.handler;

import com.helpshift.Helpshift;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpshift 고객 지원 화면을 연다. The player info kept by AuthServerInfo, if any, goes with it.
 */
public class HelpShiftHandler extends CommandHandler {
	private static HelpShiftHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("HelpShiftHandler");
		Map<String, Object> config = new HashMap<>();
		JSONObject joPlayerInfo = ApiClient.getInstance().getPlayerInfoContent();
		// Player info is added only when ApiClient holds it; otherwise the screen opens with an
		// empty config.
		if (joPlayerInfo != null) {
			// Sent as JSON text, not as an object.
			config.put("playerInfo", joPlayerInfo.toString());
		}
		Helpshift.showConversation(ApiClient.getInstance().getActivity(), config);
		finish(createResponse());
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static HelpShiftHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
