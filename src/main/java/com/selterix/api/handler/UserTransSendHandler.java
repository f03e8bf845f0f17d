/*
 * Sends account data to another game app. parse requires a non-empty sendingData; process
 * Base64-encodes its bytes and launches the target package with the result as an intent extra, or
 * opens its market page when that package has no launch intent, then finishes with an empty
 * success response. getPackageList is a separate check for an installed launcher app whose package
 * name begins with a given prefix.
 */
package com.selterix.api.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

import java.util.List;

/**
 * 두 개의 게임 간에 계정 data를 교환할 때 보내는 계정 정보
 */
public class UserTransSendHandler extends CommandHandler {
	
	private String m_sSendingData = "";
	
	private static UserTransSendHandler s_currentHandler = null;
	@Override
	protected void process() {
		
		LogUtil.i("---------------------- User info send");

		// getBytes uses the platform default charset, and Base64.DEFAULT inserts line breaks into
		// long output, so the receiver must decode the same way.
		byte[] data = m_sSendingData.getBytes();
		String base64 =Base64.encodeToString(data, Base64.DEFAULT);

		//데이터를 교환할 대상 패키지
		startNewActivity(ApiClient.getInstance().getActivity().getApplicationContext(), "com.playpark.flyffstar", base64);
		// The response does not wait for the launched app; it is sent right after startActivity
		// returns.
		finish(createResponse());
		
	}
	
	//오픈할 어플, 계정정보 시크릿 인코딩
	public void startNewActivity(Context c, String packageName, String secretData) {
	    Intent intent = c.getPackageManager().getLaunchIntentForPackage(packageName);
	    if (intent == null) {
	        // 설치되어 있지 않으면 마켓 페이지를 연다
	        intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=" + packageName));
	    } else {
	        // 계정 정보는 대상 게임에만 넘긴다
	        intent.putExtra("encodedSendingData", secretData);
	    }
	    // The start goes through the application context rather than an Activity, which needs
	    // FLAG_ACTIVITY_NEW_TASK.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    c.startActivity(intent);
	}
	//packageNames정보를 가져오는 함수
	public boolean getPackageList(String packName) {
		PackageManager pm = ApiClient.getInstance().getActivity().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		boolean isExist = false;
		
		List<ResolveInfo> packageAllList = pm.queryIntentActivities(mainIntent, 0);

		ResolveInfo resolveInfo;
		try {
			for (int i = 0; i < packageAllList.size(); i++ ) {
				resolveInfo = packageAllList.get(i);
				String pkgStr = resolveInfo.activityInfo.packageName;
				// This is a prefix match, so packName com.example also matches com.example.beta.
				if ( pkgStr.startsWith( packName ) ) {
					isExist = true;
			        return true;
				}
			}
		}
		catch (Exception e) {
		}
		return isExist;
	}
	@Override
	protected void onFinished() {
		super.onFinished();
	};
	
	@Override
	protected void parse() {
		
		m_sSendingData = GsonUtil.getAsString(m_jeContent, "sendingData");
		if(StringUtil.isNullOrEmpty(m_sSendingData))
		{
			throw new RuntimeException("'sendingData' 프로퍼티가 유효하지 않습니다.");
		}
	}
	
	public static UserTransSendHandler getCurrentHandler() {
		return s_currentHandler;
	};

}
