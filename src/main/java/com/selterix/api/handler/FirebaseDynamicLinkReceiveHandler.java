package com.selterix.api.handler;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

/**
 * 이번 실행에서 받은 초대 코드를 돌려준다 (없으면 저장된 값).
 */
public class FirebaseDynamicLinkReceiveHandler extends CommandHandler {
	private static FirebaseDynamicLinkReceiveHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("FirebaseDynamicLinkReceiveHandler");
		JsonObject joResponse = createResponse();
		joResponse.addProperty(ApiClient.inviteCode, getInviteCode());
		finish(joResponse);
	}

	/** This launch's invite code, else the one saved from an earlier launch, else "". */
	static String getInviteCode() {
		// Set by ApiClient when this launch came through an invite link.
		String sInviteCode = ApiClient.sInviteCode;
		if (StringUtil.isNullOrEmpty(sInviteCode)) {
			// Falls back to "sInviteCode" in the "pref" preferences, which must match where
			// ApiClient saves it.
			sInviteCode = ApiClient.getInstance().getActivity().getSharedPreferences("pref", Activity.MODE_PRIVATE)
					.getString("sInviteCode", "");
		}
		// Never null; "" means no invite is known.
		return sInviteCode == null ? "" : sInviteCode;
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static FirebaseDynamicLinkReceiveHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
