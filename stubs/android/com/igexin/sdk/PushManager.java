/*
 * Stand-in for the Getui push SDK, which no registry serves here. A push service can't run
 * on this host, so initialize does nothing.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
