/*
 * Holds one lazily created singleton whose init sets the title, text and target link of the Umeng
 * share content for the Constants.DESCRIPTOR service.
 */
package com.braleren.huzhishu.utils;

import android.app.Activity;

import com.braleren.huzhishu.Constants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享的内容设置
 */
public class ShareConfig {
	private static ShareConfig instance;

	/**
	 * Synchronized so that two first calls at the same moment cannot create two instances.
	 */
	public static synchronized ShareConfig getInstance() {
		if (instance == null) {
			instance = new ShareConfig();
		}
		return instance;
	}

	public void init(Activity activity) {
		UMSocialService controller = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
		controller.setShareContent(Constants.SHARE_TITLE, Constants.SHARE_CONTENT, Constants.SHARE_TARGET_URL);
	}
}
