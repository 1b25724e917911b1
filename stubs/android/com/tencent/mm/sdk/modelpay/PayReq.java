/*
 * Stand-in for the WeChat SDK's pay request, a billing service that can't be had.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String prepayId;
	public String notifyUrl;
}
