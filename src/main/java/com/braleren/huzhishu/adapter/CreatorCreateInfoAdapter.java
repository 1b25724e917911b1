/*
 * Lists the tasks a creator has published, with the same rows and behaviour as the adapter it
 * extends.
 */
package com.braleren.huzhishu.adapter;

import android.content.Context;

/**
 * 创作者发布的事务列表，与我发布的事务列表同样显示
 */
public class CreatorCreateInfoAdapter extends MyOrderForCreateAdapter {
	public CreatorCreateInfoAdapter(Context context) {
		super(context);
	}
}
