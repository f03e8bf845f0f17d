/*
 * Answers a command with the device's service code and locale; process fills one response and
 * finishes at once, with no input to parse.
 */
package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.flyfflegacy.R;

import java.util.Locale;

/**
 * 해당 스마트폰의 시스템 언어 가져오기
 */
public class SystemLanguageHandler extends CommandHandler {
	
	private static SystemLanguageHandler s_currentHandler = null;
	@Override
	protected void process() {
		LogUtil.i("SystemLanguageHandler");
		
		JsonObject retJson = createResponse();
		
		//서비스 코드 넘기기
		int serviceCode = ApiClient.getInstance().getActivity().getApplicationContext().getResources().getInteger(R.integer.serviceCode);
		retJson.addProperty("serviceCode",serviceCode);

		// Both checks test the full locale string, yet SystemLanguage gets only the language part,
		// e.g. ko for a ko_KR locale, while the fallback is the full en_US.
		if (StringUtil.isNullOrEmpty(Locale.getDefault().toString())) {
			retJson.addProperty("SystemLanguage", "en_US");
		} 
		else {
			retJson.addProperty("SystemLanguage", Locale.getDefault().getLanguage());

		}

		if (StringUtil.isNullOrEmpty(Locale.getDefault().toString())) {
			retJson.addProperty("values", "en_US");
		} 
		else {
			retJson.addProperty("values", Locale.getDefault().toString());
		}

		finish(retJson);
	}
	
	
	protected void onFinished() {
		super.onFinished();
	};
	
	public static SystemLanguageHandler getCurrentHandler() {
		return s_currentHandler;
	};

}
