/*
 * Lets the user pick a place. A keyword is searched with Baidu POI search in the city of the
 * shared Constants.location, which BaiduLocationActivity writes. Results fill a list as name plus
 * address, and tapping a row returns that place's coordinates, city, name and address with
 * RESULT_ADDRESS_OK. poiList and the adapter rows share indexes.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地点：在当前城市按关键字搜索，选中后返回经纬度、城市、名称和地址
 */
public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener {
	private EditText searchkey;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in the same order as the adapter rows so a list position indexes into it; each search
	 * result replaces it.
	 */
	private List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_poisearch);
		super.onCreate(savedInstanceState);
		setTitleName("选择地点");
		requestBackBtn();
		poiSearch = PoiSearch.newInstance(this);
		poiSearch.setOnGetPoiSearchResultListener(this);
		searchkey = (EditText) findViewById(R.id.searchkey);
		findViewById(R.id.search).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_text);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps straight to poiList because onGetPoiResult fills both from the
				// same list in order.
				PoiInfo poi = poiList.get(position);
				Intent data = new Intent();
				// Coordinates are sent as strings under lat and lon, for example 31.23 becomes
				// "31.23".
				data.putExtra("lat", poi.location.latitude + "");
				data.putExtra("lon", poi.location.longitude + "");
				data.putExtra("city", poi.city);
				data.putExtra("name", poi.name);
				data.putExtra("address", poi.address);
				setResult(CreateTaskActivity.RESULT_ADDRESS_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		String key = searchkey.getText().toString().trim();
		if (StringUtils.isEmpty(key)) {
			Toast.makeText(this, "请输入地点", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no stored location the city is empty, and the search is still sent.
		String city = Constants.location != null ? Constants.location.getCity() : "";
		poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(key));
	}

	@Override
	public void onGetPoiResult(List<PoiInfo> result) {
		// The result list replaces the previous one before the rows are rebuilt, keeping both in
		// step.
		poiList = result;
		adapter.clear();
		for (PoiInfo poi : result) {
			adapter.add(poi.name + "  " + poi.address);
		}
		// An empty result leaves the list cleared and shows a notice.
		if (result.isEmpty()) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the search object created in onCreate.
		poiSearch.destroy();
		super.onDestroy();
	}
}
