/*
 * Base activity that starts a Baidu location client on creation and stops it at the first fix. It
 * stores that fix in the shared Constants.location and passes the address, the coordinates as
 * strings and the city to an optional listener.
 */
package com.braleren.huzhishu;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位一次当前位置，交给OnLocationListener
 */
public class BaiduLocationActivity extends BaseActivity implements BDLocationListener {
	public interface OnLocationListener {
		void onLocation(String address, String lat, String lng, String city);
	}

	private LocationClient locationClient;
	private OnLocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	/**
	 * The listener is read only when a fix arrives, so one set after that first fix is never
	 * called.
	 */
	public void setLocationListener(OnLocationListener listener) {
		locationListener = listener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping on the first callback makes this a one-shot lookup. A null result is still
		// stored, which replaces any earlier location with null.
		locationClient.stop();
		Constants.location = location;
		if (location != null && locationListener != null) {
			// Coordinates become strings by concatenation, for example 31.2 gives "31.2".
			locationListener.onLocation(location.getAddrStr(), location.getLatitude() + "", location.getLongitude() + "", location.getCity());
		}
	}

	@Override
	protected void onDestroy() {
		// Stops again in case no fix arrived before the activity ended.
		locationClient.stop();
		super.onDestroy();
	}
}
