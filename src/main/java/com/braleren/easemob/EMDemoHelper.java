/*
 * Keeps one lazily created shared helper whose init passes the given context to EMChat's init.
 * getInstance is synchronized, so first calls that race still share one instance.
 */
package com.braleren.easemob;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * 环信聊天初始化
 */
public class EMDemoHelper {
	private static EMDemoHelper instance;

	public static synchronized EMDemoHelper getInstance() {
		if (instance == null) {
			instance = new EMDemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		EMChat.getInstance().init(context);
	}
}
