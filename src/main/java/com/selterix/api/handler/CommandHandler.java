package com.selterix.api.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selterix.api.util.LogUtil;

/**
 * One Unity command: run() keeps the request, parse() checks it, process() does the work, and
 * finish() replies once through the finish listener. A rejected request (parse() or process()
 * throwing) still replies, with result 1 and the message.
 */
public abstract class CommandHandler {
	public interface IFinishListener {
		void onFinished(JsonObject joResults);
	}

	protected JsonElement m_jeContent = null;
	private IFinishListener m_finishListener = null;
	/**
	 * Set by the first finish(). Later calls, such as those from asynchronous callbacks, are
	 * ignored.
	 */
	private boolean m_bFinished = false;

	public void setFinishListener(IFinishListener listener) {
		m_finishListener = listener;
	}

	/**
	 * Handlers that wait on callbacks reply through finish() after run() has returned.
	 */
	public void run(JsonObject joContent) {
		m_jeContent = joContent;
		try {
			parse();
			process();
		} catch (RuntimeException e) {
			LogUtil.i(getClass().getSimpleName() + " rejected : " + e.getMessage());
			finish(1, e.getMessage());
		}
	}

	protected void parse() {
	}

	protected abstract void process();

	/** Called once, just before the reply is sent. */
	protected void onFinished() {
	}

	protected JsonObject createResponse() {
		JsonObject joResponse = new JsonObject();
		joResponse.addProperty("result", 0);
		return joResponse;
	}

	protected JsonObject createResponse(int nResult, String sErrMsg) {
		JsonObject joResponse = new JsonObject();
		joResponse.addProperty("result", nResult);
		// A null message, such as one from an exception without a message, is added as JSON null.
		joResponse.addProperty("errMsg", sErrMsg);
		return joResponse;
	}

	/** Sends the reply; a handler replies once, so later calls are ignored. */
	protected void finish(JsonObject joResults) {
		if (m_bFinished) {
			return;
		}
		m_bFinished = true;
		// onFinished runs before the listener, so a handler's current pointer is cleared by the
		// time the reply goes out.
		onFinished();
		// Without a listener the reply is lost, but the handler still counts as finished.
		if (m_finishListener != null) {
			m_finishListener.onFinished(joResults);
		}
	}

	protected void finish(int nResult, String sErrMsg) {
		finish(createResponse(nResult, sErrMsg));
	}
}
