/*
 * Screen size in pixels, a day/hour/minute gap string, an email pattern check and a
 * mounted-storage test.
 */
package com.braleren.huzhishu.utils;

import android.content.Context;
import android.os.Environment;

import java.util.Date;

public class Utils {
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 两个时间之差，如"2天3小时5分"
	 */
	public static String getDatePoor(Date endDate, Date nowDate) {
		long diff = endDate.getTime() - nowDate.getTime();
		long day = diff / (24 * 60 * 60 * 1000);
		// Each unit takes the remainder of the larger one, and integer division drops the seconds.
		// So 2 days 3 hours 90 seconds gives 2天3小时1分, and a past end date yields zero or negative
		// parts.
		long hour = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
		long min = diff % (60 * 60 * 1000) / (60 * 1000);
		return day + "天" + hour + "小时" + min + "分";
	}

	public static boolean verifyEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isExistSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
