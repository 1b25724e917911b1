/*
 * Stand-in for the WeChat SDK, a billing service that can't be had. A pay request answers
 * unpaid unless a test has called setPaid(true); when paid, the order's notify URL is called
 * as WeChat's server would.
 */
package com.tencent.mm.sdk.openapi;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {
	private static volatile boolean paid;

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Sends the pay request; true when it was paid. */
	public boolean sendReq(PayReq req) {
		// Here true means paid; WeChat's sendReq only means the request was sent, with the result
		// later.
		if (paid) {
			PayTask.notify(req.notifyUrl, req.prepayId);
		}
		return paid;
	}
}
