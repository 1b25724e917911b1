/*
 * Stand-in for the Baidu map SDK's POI search, which no registry serves here: a search in a city.
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String city = "";
	String keyword;

	public PoiCitySearchOption city(String city) {
		this.city = city == null ? "" : city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}
}
