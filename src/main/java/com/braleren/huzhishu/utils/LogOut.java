/*
 * Logcat wrappers that print only in debug builds; debug uses the fixed tag, while i uses the
 * caller's tag.
 */
package com.braleren.huzhishu.utils;

import android.util.Log;

import com.braleren.huzhishu.BuildConfig;

public class LogOut {
	private static final String TAG = "huzhishu";

	public static void debug(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
