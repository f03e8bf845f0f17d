/*
 * Copies the request's text to the system clipboard as plain text and replies result 0; a missing
 * or empty text is rejected in parse.
 */
package com.selterix.api.handler;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.selterix.api.ApiClient;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

/**
 * 요청의 text를 클립보드에 복사한다.
 */
public class ClipboardHandler extends CommandHandler {
	private String m_sText = "";
	private static ClipboardHandler s_currentHandler = null;

	@Override
	protected void parse() {
		m_sText = GsonUtil.getAsString(m_jeContent, "text");
		if (StringUtil.isNullOrEmpty(m_sText)) {
			throw new RuntimeException("'text' 프로퍼티가 유효하지 않습니다.");
		}
	}

	@Override
	protected void process() {
		LogUtil.i("ClipboardHandler");
		final Activity activity = ApiClient.getInstance().getActivity();
		// The clipboard is set on the UI thread, and the reply is sent from there only after the
		// copy, so the caller's answer follows the clipboard change.
		activity.runOnUiThread(() -> {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("text", m_sText));
			finish(createResponse());
		});
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static ClipboardHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
