package com.selterix.api.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

/**
 * 이 앱의 마켓 페이지를 연다 (리뷰 작성).
 */
public class OpenMarketReviewHandler extends CommandHandler {
	private static OpenMarketReviewHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("OpenMarketReviewHandler");
		Context c = ApiClient.getInstance().getActivity().getApplicationContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
		// This flag is needed because the intent is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
		finish(createResponse());
	}

	@Override
	protected void onFinished() {
		super.onFinished();
	}

	public static OpenMarketReviewHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
