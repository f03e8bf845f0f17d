/*
 * Forwards a tracking command to the Adjust SDK as one event. parse requires a non-empty token,
 * and process builds and tracks the event, then finishes with an empty response. After that,
 * process records itself as the current handler until onFinished clears it.
 */
package com.selterix.api.handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;

public class SendTrackingHandler extends CommandHandler
{
    private static SendTrackingHandler s_currentHandler;

    private String m_sLocationId = null;
    private String m_sToken = null;
    private String m_sValue = null;

    public SendTrackingHandler()
    {
        super();
    }

    public static SendTrackingHandler getCurrentHandler()
    {
        return s_currentHandler;
    }

    @Override
    protected void onFinished()
    {
        super.onFinished();
        s_currentHandler = null;
    }

    @Override
    protected void parse()
    {
        m_sLocationId = GsonUtil.getAsString(m_jeContent, "locationId");
        m_sToken = GsonUtil.getAsString(m_jeContent, "token");
        m_sValue = GsonUtil.getAsString(m_jeContent, "value");
        if (StringUtil.isNullOrEmpty(m_sToken))
            throw new RuntimeException("'token' 프로퍼티가 유효하지 않습니다.");
    }

    @Override
    protected void process()
    {
        AdjustEvent adjustEvent = new AdjustEvent(m_sToken);
        if (!StringUtil.isNullOrEmpty(m_sValue))
        {
            // Putting the literal first keeps a null locationId from throwing. Only the revenue
            // location turns value into a USD amount, so value 4.99 gives revenue 4.99 USD, and a
            // non-numeric value makes parseDouble throw before the event is tracked.
            if ("revenue".equals(m_sLocationId))
            {
                adjustEvent.setRevenue(Double.parseDouble(m_sValue), "USD");
                LogUtil.i("m_sLocationId OK");
            }

            // The raw value is attached for every location, whether or not it is revenue.
            adjustEvent.addPartnerParameter("value", m_sValue);
        }

        Adjust.trackEvent(adjustEvent);
        finish(createResponse());
        s_currentHandler = this;
    }
}
