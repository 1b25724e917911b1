/*
 * Stand-in for the Baidu map SDK's POI search, which no registry serves here: one place found.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
