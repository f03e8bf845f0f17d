/*
 * Builds the ad server's addresses and performs the two kinds of request made to it. makeUrl gives
 * the zone's list address, and getJSONFromUrl fetches that list synchronously on the caller's
 * thread. send_Log builds an event address right away but sends it on one shared background
 * thread. Every server address starts from server(), so changing the system property moves both
 * the list and the log traffic.
 */
package com.prilatec.sdk;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Talks to the ad server: the zone's ad-list address, the blocking list fetch, and the event log.
 * The server address is the system property "prilatec.server" (tests point it at a local server).
 */
public class ConnectionUtil {
    /**
     * Read again on every call through server(), so setting the property at runtime affects the
     * next request.
     */
    public static final String SERVER_PROPERTY = "prilatec.server";
    private static final String DEFAULT_SERVER = "http://ad.example";
    private static final int TIMEOUT_MS = 10000;
    /**
     * A single thread, so event logs go out one at a time in the order they were submitted.
     */
    private static final ExecutorService LOG_SENDER = Executors.newSingleThreadExecutor();

    /**
     * Falls back to the built-in address when the property is unset.
     */
    static String server() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** The ad-list address of the entry's zone. */
    public static String makeUrl(AdEntry entry, String country) {
        // The zone id is encoded into the path, so "a b" becomes ad/a%20b. The query values are
        // encoded by appendQueryParameter, and a null country is sent as an empty value.
        return Uri.parse(server()).buildUpon()
                .appendEncodedPath("ad/" + Uri.encode(entry.getZoneid()))
                .appendQueryParameter("adid", entry.getAdid())
                .appendQueryParameter("cuid", entry.getCuid())
                .appendQueryParameter("country", country == null ? "" : country)
                .appendQueryParameter("os", "android")
                .build().toString();
    }

    /** A blocking GET of a JSON document; null on any failure. */
    public static JSONObject getJSONFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            // Both timeouts are set before getResponseCode, which is the call that opens the
            // connection. Each wait is capped at 10 seconds.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new JSONObject(read(conn.getInputStream()));
        } catch (Exception e) {
            LogUtil.write_Log("", "getJSONFromUrl fail : " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reports one ad event to the server in the background; never throws. */
    public static void send_Log(Context context, String adType, String logType, AdEntry entry) {
        try {
            // The base, adtype and logtype parameters are always present. The entry and app
            // parameters are added only when those arguments are non-null.
            Uri.Builder builder = Uri.parse(server()).buildUpon().appendEncodedPath("log")
                    .appendQueryParameter("adtype", adType)
                    .appendQueryParameter("logtype", logType);
            if (entry != null) {
                builder.appendQueryParameter("zoneid", entry.getZoneid())
                        .appendQueryParameter("realzoneid", entry.getRealzoneid())
                        .appendQueryParameter("network", entry.getAdtype())
                        .appendQueryParameter("areaidx", entry.getAreaidx())
                        .appendQueryParameter("advidx", entry.getAdvidx())
                        .appendQueryParameter("order", String.valueOf(entry.getOrder()))
                        .appendQueryParameter("uuid", entry.getUuid());
            }
            if (context != null) {
                builder.appendQueryParameter("app", context.getPackageName());
            }
            final String url = builder.build().toString();
            // Only the address string is captured, so the background task does not depend on the
            // entry changing later.
            LOG_SENDER.execute(() -> {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    // Reading the status completes the request. The response body is ignored.
                    conn.getResponseCode();
                } catch (Exception e) {
                    LogUtil.write_Log("", "send_Log fail : " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.write_Log("", "send_Log error : " + e);
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Stops at end of stream (-1). A read of 0 would also stop the loop.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }
}
