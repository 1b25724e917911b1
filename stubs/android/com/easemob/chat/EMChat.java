/*
 * Stand-in for the Easemob chat SDK, which no registry serves here: its entry point, which
 * has nothing to set up (EMChatManager keeps the conversations in memory).
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
	}
}
