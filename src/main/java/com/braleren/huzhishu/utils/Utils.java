package com.braleren.huzhishu.utils;

import android.content.Context;

public class Utils {
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
