/*
 * Receives the payment outcome on the UI thread, together with the message and price.
 */
package com.braleren.huzhishu.alipay;

import android.app.Activity;

/**
 * 支付结果回调，支付宝和微信支付共用
 */
public interface OnAlipayCallback {
	void onAlipayCallback(Activity activity, boolean isSucceed, String msg, String price);
}
