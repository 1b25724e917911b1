/*
 * Lists the tasks a creator takes part in, rendered exactly like the parent adapter's rows.
 */
package com.braleren.huzhishu.adapter;

import android.content.Context;

/**
 * 创作者参与的事务列表，与我参与的事务列表同样显示
 */
public class CreatorInfoAdapter extends MyOrderForAttendingAdapter {
	public CreatorInfoAdapter(Context context) {
		super(context);
	}
}
