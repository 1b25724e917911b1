/*
 * Stand-in for the Baidu location SDK, which no registry serves here (and whose AAR needs
 * native libraries). A fix is Android's last known location, with Geocoder for its address;
 * it is reported once on the main thread after start(), or null when there is none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class LocationClient {
	private static Geocoder geocoder;
	private static Context geocoderContext;
	private final Context context;
	private BDLocationListener listener;
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final BDLocation location = locate();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (started && listener != null) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	/** The one Geocoder behind the location and POI stand-ins, for the running application. */
	public static synchronized Geocoder geocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	private BDLocation locate() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (fix == null) {
				// Baidu's client reports a BDLocation with an error type when there is no fix;
				// this stub reports null.
				return null;
			}
			List<Address> found = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			Address a = found == null || found.isEmpty() ? null : found.get(0);
			return new BDLocation(fix.getLatitude(), fix.getLongitude(), a == null ? null : a.getAddressLine(0), a == null ? null : a.getLocality());
		} catch (Exception e) {
			return null;
		}
	}
}
