/*
 * Stand-in for the Baidu location SDK, which no registry serves here: receives a location fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
