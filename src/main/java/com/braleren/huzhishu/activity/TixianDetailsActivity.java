/*
 * Shows the withdrawal record list by reusing the income-and-expense screen from its parent, with
 * its own title, request action and row layout; the server's JSON array is parsed into string maps
 * for a SimpleAdapter.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.braleren.huzhishu.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提现记录
 */
public class TixianDetailsActivity extends IncomeAndExpendActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("提现记录");
	}

	@Override
	protected String action() {
		return "txlist";
	}

	@Override
	protected void showList(String data) {
		ArrayList<HashMap<String, String>> list = new Gson().fromJson(data, new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
		// The key and view-id arrays pair up by index: money goes to item_price, bankname to
		// item_title and date to item_date; other keys in each map are ignored.
		listview.setAdapter(new SimpleAdapter(this, list, R.layout.tixian_list_item, new String[] { "money", "bankname", "date" },
				new int[] { R.id.item_price, R.id.item_title, R.id.item_date }));
	}
}
