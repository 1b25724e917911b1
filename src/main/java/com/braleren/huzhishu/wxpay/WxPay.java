/*
 * Builds a WeChat PayReq for a prepay id and sends it from a worker thread. It then reports
 * sendReq's boolean to the OnAlipayCallback on the UI thread, with a toast when that boolean is
 * false.
 */
package com.braleren.huzhishu.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.braleren.huzhishu.alipay.ConsAli;
import com.braleren.huzhishu.alipay.OnAlipayCallback;
import com.braleren.huzhishu.bean.Task;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：type 0事务支付 1极速事务加价 2保证金
 */
public class WxPay {
	private static final String APP_ID = "wx_huzhishu";

	public WxPay(final Activity activity, final OnAlipayCallback callback, Task task, String orderid, final String price, int type) {
		final PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = orderid;
		// Type 2 selects NOTIFY_URL_BZJ; every other type selects NOTIFY_URL_TASK.
		req.notifyUrl = type == 2 ? ConsAli.NOTIFY_URL_BZJ : ConsAli.NOTIFY_URL_TASK;
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		new Thread() {
			public void run() {
				final boolean isSucceed = api.sendReq(req);
				// The toast and the callback must run on the main thread, hence the post back to
				// it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isSucceed) {
							Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
						}
						callback.onAlipayCallback(activity, isSucceed, isSucceed ? "支付成功" : "支付未完成", price);
					}
				});
			}
		}.start();
	}
}
