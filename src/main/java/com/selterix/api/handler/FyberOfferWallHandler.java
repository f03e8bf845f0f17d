/*
 * Asks Fyber for an offer wall; if one is available, it opens it and replies result 0. No offer
 * wall, or a request error, replies result 1. The handler stays current from the request until one
 * of the three callbacks finishes it.
 */
package com.selterix.api.handler;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.selterix.api.ApiClient;
import com.selterix.api.util.LogUtil;

/**
 * Fyber 오퍼월을 연다. 오퍼월이 없으면 실패한다.
 */
public class FyberOfferWallHandler extends CommandHandler {
	private static FyberOfferWallHandler s_currentHandler = null;

	@Override
	protected void process() {
		LogUtil.i("FyberOfferWallHandler");
		s_currentHandler = this;
		OfferWallRequester.create(new RequestCallback() {
			@Override
			public void onAdAvailable(Intent intent) {
				ApiClient.getInstance().getActivity().startActivity(intent);
				// The reply goes out as soon as the offer-wall screen is started, not when the
				// user leaves it.
				finish(createResponse());
			}

			@Override
			public void onAdNotAvailable(AdFormat adFormat) {
				finish(1, "오퍼월이 없습니다.");
			}

			@Override
			public void onRequestError(RequestError requestError) {
				finish(1, requestError.getDescription());
			}
		}).request(ApiClient.getInstance().getActivity());
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	public static FyberOfferWallHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
