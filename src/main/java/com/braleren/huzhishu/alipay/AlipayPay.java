/*
 * Starts an Alipay payment: it builds a quoted key=value order string from the constructor's
 * fields, runs the SDK's blocking pay call on a new thread, then reports success or failure to the
 * callback on the UI thread.
 */
package com.braleren.huzhishu.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：生成订单串交给支付宝，结果在主线程回调
 */
public class AlipayPay {
	private Activity activity;
	private OnAlipayCallback callback;
	private String price, orderid, body, subject, notifyUrl;

	public AlipayPay(Activity activity, OnAlipayCallback callback, String price, String orderid, String body, String subject, String notifyUrl) {
		this.activity = activity;
		this.callback = callback;
		this.price = price;
		this.orderid = orderid;
		this.body = body;
		this.subject = subject;
		this.notifyUrl = notifyUrl;
	}

	private String getOrderInfo() {
		// Each value is wrapped in double quotes and the pairs are joined with &; values are
		// inserted as given, without escaping.
		return "out_trade_no=\"" + orderid + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	public void pay() {
		final String orderInfo = getOrderInfo();
		new Thread() {
			public void run() {
				// PayTask.pay blocks until the payment flow finishes, so it has to run off the
				// main thread.
				String result = new PayTask(activity).pay(orderInfo, true);
				// Only a result containing status 9000 counts as success; any other status,
				// including a cancelled payment, is reported as not completed.
				final boolean isSucceed = result.contains("resultStatus={9000}");
				final String msg = isSucceed ? "支付成功" : "支付未完成";
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A toast appears only on failure; the callback runs in both cases and
						// receives the original price.
						if (!isSucceed) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
						callback.onAlipayCallback(activity, isSucceed, msg, price);
					}
				});
			}
		}.start();
	}
}
