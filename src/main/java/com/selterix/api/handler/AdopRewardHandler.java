package com.selterix.api.handler;

import com.google.gson.JsonObject;
import com.selterix.api.AdopRewardProxy;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

/**
 * 보상형 광고 존을 미리 불러오거나(loadOnly) 보여준다.
 * A preload replies at once; a show replies when the ad closes (isCompleted) or fails.
 */
public class AdopRewardHandler extends CommandHandler {
	private String m_sZoneId = "";
	private boolean m_bLoadOnly = false;
	private static AdopRewardHandler s_currentHandler = null;

	@Override
	protected void parse() {
		m_sZoneId = GsonUtil.getAsString(m_jeContent, "zoneId");
		if (StringUtil.isNullOrEmpty(m_sZoneId)) {
			throw new RuntimeException("'zoneId' 프로퍼티가 유효하지 않습니다.");
		}
		// Any value other than the string "true" means show.
		m_bLoadOnly = "true".equals(GsonUtil.getAsString(m_jeContent, "loadOnly"));
	}

	@Override
	protected void process() {
		LogUtil.i("AdopRewardHandler");
		if (m_bLoadOnly) {
			// The proxy reports every zone to one listener and needs one before any load: a preload
			// sets it only when no show waits, so a waiting show keeps its reply.
			if (s_currentHandler == null) {
				AdopRewardProxy.getInstance().setFinishListener(finishListener());
			}
			AdopRewardProxy.getInstance().LoadRewardZone(m_sZoneId);
			// A preload replies without waiting for the load to finish.
			finish(createResponse());
		} else {
			s_currentHandler = this;
			// Replaces any listener a preload set, so the show's outcome reaches this handler.
			AdopRewardProxy.getInstance().setFinishListener(finishListener());
			AdopRewardProxy.getInstance().ShowRewardZone(m_sZoneId);
		}
	}

	/** Replies with the proxy's report; a handler replies once and ignores later reports. */
	private AdopRewardProxy.IFinishListener finishListener() {
		return new AdopRewardProxy.IFinishListener() {
			@Override
			public void onFinished(int resultCode, String reason, boolean isCompleted) {
				// Any other result code replies with 1 and the proxy's reason.
				if (resultCode == AdopRewardProxy.kResult_OK) {
					JsonObject joResponse = createResponse();
					joResponse.addProperty("isCompleted", isCompleted);
					finish(joResponse);
				} else {
					finish(1, reason);
				}
			}
		};
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		// Cleared only while this is still the current show, so an older handler finishing leaves
		// a newer show in place.
		if (s_currentHandler == this) {
			s_currentHandler = null;
		}
	}

	public static AdopRewardHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
