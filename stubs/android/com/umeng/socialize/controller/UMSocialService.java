/*
 * Stand-in for the Umeng share SDK, which no registry serves here. Sharing goes to a hosted
 * service, so this one records each share (platform, title, content, link) and reports it done.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA platform, boolean success);
	}

	private final List<String> shared = new ArrayList<String>();
	private String title, content, targetUrl;

	public void setShareContent(String title, String content, String targetUrl) {
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		// Umeng opens the target app; here non-null content alone succeeds.
		boolean success = content != null;
		if (success) {
			shared.add(platform + "|" + title + "|" + content + "|" + targetUrl);
		}
		listener.onComplete(platform, success);
	}

	/** What has been shared, one "platform|title|content|link" line each. */
	public List<String> getShared() {
		return shared;
	}
}
