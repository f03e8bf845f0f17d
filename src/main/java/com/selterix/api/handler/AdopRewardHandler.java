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
		m_bLoadOnly = "true".equals(GsonUtil.getAsString(m_jeContent, "loadOnly"));
	}

	@Override
	protected void process() {
		LogUtil.i("AdopRewardHandler");
		s_currentHandler = this;
		if (m_bLoadOnly) {
			AdopRewardProxy.getInstance().LoadRewardZone(m_sZoneId);
			finish(createResponse());
		} else {
			// The proxy reports every zone to one listener: only a show sets it, so a preload
			// leaves a waiting show's reply in place. A handler replies once and ignores later reports.
			AdopRewardProxy.getInstance().setFinishListener(new AdopRewardProxy.IFinishListener() {
				@Override
				public void onFinished(int resultCode, String reason, boolean isCompleted) {
					if (resultCode == AdopRewardProxy.kResult_OK) {
						JsonObject joResponse = createResponse();
						joResponse.addProperty("isCompleted", isCompleted);
						finish(joResponse);
					} else {
						finish(1, reason);
					}
				}
			});
			AdopRewardProxy.getInstance().ShowRewardZone(m_sZoneId);
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		s_currentHandler = null;
	}

	public static AdopRewardHandler getCurrentHandler() {
		return s_currentHandler;
	}
}
