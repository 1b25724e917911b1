/*
 * Stand-in for the Baidu map SDK, which no registry serves here. The nearby search opens the
 * place in whatever map the device has, through a geo: intent.
 */
package com.baidu.mapapi.utils.poi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapPoiSearch {
	public static void openBaiduMapPoiNearbySearch(PoiParaOption para, Context context) {
		// para.radius is ignored here; Baidu's nearby search uses it.
		Uri uri = Uri.parse("geo:" + para.center.latitude + "," + para.center.longitude + "?q=" + Uri.encode(para.key));
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
