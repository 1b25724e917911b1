/*
 * Stand-in for the Baidu map SDK's POI search, which no registry serves here: the places found.
 */
package com.baidu.mapapi.search.poi;

import java.util.List;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(List<PoiInfo> result);
}
