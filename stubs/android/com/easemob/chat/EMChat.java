/*
 * Stand-in for the Easemob chat SDK, which no registry serves here. Chat is a hosted
 * service; this stand-in keeps the conversations in memory.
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
