/*
 * Stand-in for the Baidu map SDK's POI search, which no registry serves here (and whose AAR
 * needs native libraries). It searches by name with Android's Geocoder (the one the location
 * stand-in shares) and reports the places on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Context context;
	private OnGetPoiSearchResultListener listener;

	private PoiSearch(Context context) {
		this.context = context;
	}

	public static PoiSearch newInstance(Context context) {
		return new PoiSearch(context);
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Baidu sends city and keyword separately; here they are joined with no space into one
		// Geocoder query.
		LocationClient.geocoder(context).getFromLocationName(option.city + option.keyword, 10, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				report(main, addresses);
			}

			@Override
			public void onError(String errorMessage) {
				report(main, new ArrayList<Address>());
			}
		});
		return true;
	}

	private void report(Handler main, List<Address> addresses) {
		final List<PoiInfo> result = new ArrayList<PoiInfo>();
		for (Address a : addresses) {
			PoiInfo poi = new PoiInfo();
			poi.name = a.getFeatureName();
			poi.address = a.getAddressLine(0);
			poi.city = a.getLocality();
			poi.location = new LatLng(a.getLatitude(), a.getLongitude());
			result.add(poi);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
