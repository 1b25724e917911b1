/*
 * Stand-in for Alipay's PayTask, a billing service that can't be had. It answers unpaid
 * (resultStatus 6001) unless a test has called setPaid(true). When paid, it notifies the
 * order's notify_url with the order id, as Alipay's server would.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {
	private static volatile boolean paid;

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Alipay shows its payment screens; this answers at once, 6001 unless setPaid(true).
		if (!paid) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		notify(field(orderInfo, "notify_url"), field(orderInfo, "out_trade_no"));
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String field(String orderInfo, String key) {
		int start = orderInfo.indexOf(key + "=\"") + key.length() + 2;
		return orderInfo.substring(start, orderInfo.indexOf('"', start));
	}

	/** Calls the merchant's notify URL with the paid order's id. */
	public static void notify(String notifyUrl, String orderid) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl + "&orderid=" + URLEncoder.encode(orderid, "UTF-8")).openConnection();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
