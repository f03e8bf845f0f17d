/*
 * Writes debug and info lines to Android's log, all under one fixed tag.
 */
package com.selterix.api.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "SelterixApi";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
