/*
 * Builds a Firebase Dynamic Link for a given invite code and replies with it under 'link'. The
 * code is added as a query parameter to a fixed invite URL, and the link opens this app's package
 * on Android. The long link is built locally, so the reply is sent at once.
 */
package com.selterix.api.handler;

import android.net.Uri;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

/**
 * 초대 코드가 담긴 초대 링크를 만든다. The link carries ?inviteCode=<code>, which
 * ApiClient reads back when the invited player's game is opened from it.
 */
public class FirebaseDynamicLinkHandler extends CommandHandler {
	public static final String kDomainUriPrefix = "https://selterix.page.link";
	public static final String kInviteLink = "https://selterix.com/invite";

	private String m_sInviteCode = "";
	private static FirebaseDynamicLinkHandler s_currentHandler = null;

	@Override
	protected void parse() {
		// The code is read with the same ApiClient.inviteCode key that the link's query parameter
		// uses.
		m_sInviteCode = GsonUtil.getAsString(m_jeContent, ApiClient.inviteCode);
		if (StringUtil.isNullOrEmpty(m_sInviteCode)) {
			throw new RuntimeException("'inviteCode' 프로퍼티가 유효하지 않습니다.");
		}
	}

	@Override
	protected void process() {
		LogUtil.i("FirebaseDynamicLinkHandler");
		// appendQueryParameter encodes the code, so a code containing spaces or '&' stays one
		// value.
		Uri link = Uri.parse(kInviteLink).buildUpon().appendQueryParameter(ApiClient.inviteCode, m_sInviteCode).build();
		DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
				.setLink(link)
				.setDomainUriPrefix(kDomainUriPrefix)
				.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(ApiClient.getInstance().getActivity().getPackageName()).build())
				.buildDynamicLink();
		JsonObject joResponse = createResponse();
		joResponse.addProperty("link", dynamicLink.getUri().toString());
		finish(joResponse);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static FirebaseDynamicLinkHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
