/*
 * Sends HTTP POSTs on a shared cached thread pool, in two styles. The static HttpRequest
 * form-encodes string pairs and only logs a failure. HttpRequestWithHandler posts JSON and reports
 * a result code with text through the listener from setFinishListener, on the calling thread's
 * looper. Both go through post(), with ten-second timeouts and any status but 200 treated as
 * failure.
 */
package com.selterix.api.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Posts to the game's web servers in the background. */
public class HttpRequestUtil {
	public interface IFinishListener {
		/** result 0 with the server's answer, or 1 with the error text (or the body that is no answer). */
		void onCompleted(int result, String errorMessage);
	}

	private static final int TIMEOUT_MS = 10000;
	/**
	 * A cached pool lets concurrent sends each take a thread and reuses idle threads for later
	 * sends.
	 */
	private static final ExecutorService SENDER = Executors.newCachedThreadPool();

	private IFinishListener m_finishListener = null;

	public void setFinishListener(IFinishListener listener) {
		m_finishListener = listener;
	}

	/** Posts the pairs as a form, fire and forget. */
	public static void HttpRequest(final String sUrl, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// '&' goes only between pairs, e.g. {a=1, b=x y} becomes a=1&b=x+y, in the map's
				// iteration order.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			return;
		}
		final String form = body.toString();
		SENDER.execute(() -> {
			try {
				post(sUrl, "application/x-www-form-urlencoded", form);
			} catch (Exception e) {
				LogUtil.i("HttpRequest failed : " + e);
			}
		});
	}

	/**
	 * Posts the JSON; the answer comes back on the caller's looper. Only a JSON object with a
	 * numeric "result" is an answer; any other body fails with itself as the error text.
	 */
	public void HttpRequestWithHandler(final String sUrl, JsonObject joParams) {
		// The looper is captured on the calling thread; a thread without a looper gets its answer
		// on the main thread instead.
		final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		final String json = joParams.toString();
		SENDER.execute(() -> {
			int result;
			String text;
			try {
				text = post(sUrl, "application/json; charset=utf-8", json);
				// A 200 body that is not an answer, such as an HTML page, still yields result 1
				// with the body as the text.
				result = isAnswer(text) ? 0 : 1;
			} catch (Exception e) {
				result = 1;
				text = e.getMessage() == null ? e.toString() : e.getMessage();
			}
			final int fResult = result;
			final String fText = text;
			handler.post(() -> {
				if (m_finishListener != null) {
					m_finishListener.onCompleted(fResult, fText);
				}
			});
		});
	}

	private static boolean isAnswer(String text) {
		try {
			JsonObject answer = GsonUtil.getAsJsonObject(JsonParser.parseString(text));
			JsonElement result = answer == null ? null : answer.get("result");
			// {"result":0} and {"result":3} both count; {"result":"0"} does not, because the value
			// must be a JSON number.
			return result != null && result.isJsonPrimitive() && result.getAsJsonPrimitive().isNumber();
		} catch (JsonParseException e) {
			return false;
		}
	}

	private static String post(String sUrl, String contentType, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				// Bytes are gathered first and decoded once, so a UTF-8 character split across two
				// reads stays whole.
				return bytes.toString("UTF-8");
			}
		} finally {
			// Runs on the success path and on every exception path, including the non-200 throw
			// above.
			conn.disconnect();
		}
	}
}
