package com.selterix.api.handler;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

/**
 * 저장소 권한을 확인하고, 없으면 요청한다.
 * Granted already → result 0; otherwise the answer arrives through
 * ApiClient.onRequestPermissionsResult (granted → 0, denied → 1).
 */
public class AccessAuthorityHandler extends CommandHandler {
	/**
	 * Only the first entry is checked, but the request asks for all of them.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * The one handler waiting for an answer, shared with the Retry handler through request(). A
	 * new request replaces it.
	 */
	private static CommandHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("AccessAuthorityHandler");
		request(this);
	}

	/** Replies at once when granted, else asks and keeps the handler until the answer. */
	static void request(CommandHandler handler) {
		Activity activity = ApiClient.getInstance().getActivity();
		if (activity.checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
			handler.finish(handler.createResponse());
			return;
		}
		// Stored before asking, so the answer finds it however soon it arrives.
		s_currentHandler = handler;
		activity.requestPermissions(PERMISSIONS, ApiClient.MY_PERMISSIONS_REQUEST_STORAGE);
	}

	/** The user's answer to the storage request, handed over by ApiClient. */
	public static void onRequestPermissionsResult(int[] grantResults) {
		CommandHandler handler = s_currentHandler;
		// Cleared before replying, so a repeated result finds nothing waiting and is dropped.
		s_currentHandler = null;
		if (handler == null) {
			return;
		}
		// An empty grantResults, as from a cancelled request, counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			handler.finish(handler.createResponse());
		} else {
			handler.finish(1, "권한이 거부되었습니다.");
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static CommandHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
