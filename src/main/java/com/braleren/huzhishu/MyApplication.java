/*
 * Runs EMDemoHelper, the Baidu map SDK and PushManager setup once at process start, and keeps the
 * application in static fields so any code can reach it.
 */
package com.braleren.huzhishu;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.braleren.easemob.EMDemoHelper;
import com.igexin.sdk.PushManager;

public class MyApplication extends Application {
	public static Context applicationContext;
	private static MyApplication instance;
	// login user name
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the helper init below, which receives this context.
		applicationContext = this;
		instance = this;

		EMDemoHelper.getInstance().init(applicationContext);
		
		/****
		 * 初始化百度地图SDK
		 */
		SDKInitializer.initialize(this);
		
		/**
		 * 初始化个推
		 */
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	public static MyApplication getInstance() {
		return instance;
	}
}
