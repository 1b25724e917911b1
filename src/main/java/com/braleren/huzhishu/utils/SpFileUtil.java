/*
 * Reads and writes single String and int values in the private SharedPreferences file named by the
 * caller; the getters return defValue when the key is absent.
 */
package com.braleren.huzhishu.utils;

import android.content.Context;

/**
 * 按文件名读写SharedPreferences
 */
public class SpFileUtil {
	public static String getString(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static int getInt(Context context, String file, String key, int defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void saveString(Context context, String file, String key, String value) {
		// commit writes to disk synchronously before it returns, so the value is there for any
		// reader right after.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void saveInt(Context context, String file, String key, int value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
