/*
 * Base activity for pages with a Baidu map view, whose resume, pause and destroy calls follow the
 * activity's own. A subclass must set a layout containing bmapView before super.onCreate, or
 * mapView stays null.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;

/**
 * 带地图的页面，地图随页面生命周期
 */
public class BaiduMapActivity extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity itself, mirroring resume, which runs after it.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
