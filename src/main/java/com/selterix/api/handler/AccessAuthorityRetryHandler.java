package com.selterix.api.handler;

import com.selterix.api.util.LogUtil;

/**
 * 거부된 저장소 권한을 다시 요청한다. The reply is the same as AccessAuthority's.
 */
public class AccessAuthorityRetryHandler extends CommandHandler {
	private static AccessAuthorityRetryHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("AccessAuthorityRetryHandler");
		// Set before request(). A granted permission finishes at once, and onFinished then clears
		// it again.
		s_currentHandler = this;
		AccessAuthorityHandler.request(this);
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// Cleared whether the request was granted, denied or rejected.
		s_currentHandler = null;
	}

	public static AccessAuthorityRetryHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
