/*
 * Holds the two server notify addresses sent with Alipay orders, NOTIFY_URL_TASK and
 * NOTIFY_URL_BZJ, which differ only in the action parameter.
 */
package com.braleren.huzhishu.alipay;

/**
 * 支付宝配置：支付结果通知服务器的地址
 */
public class ConsAli {
	public static final String NOTIFY_URL_TASK = "http://www.appserver.example/api.php?m=index&a=notify_task";
	public static final String NOTIFY_URL_BZJ = "http://www.appserver.example/api.php?m=index&a=notify_bzj";
}
