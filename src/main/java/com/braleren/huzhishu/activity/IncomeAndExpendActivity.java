/*
 * Loads and lists the stored user's income and expense records. On creation it GETs the list named
 * by action(). For a zero status with non-empty data, showList parses that data as a JSON array of
 * IncomeAndExpend items shown through IncomeListAdapter. action and showList are protected and
 * overridable; getList calls them to pick the request and to render the data.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.adapter.IncomeListAdapter;
import com.braleren.huzhishu.bean.IncomeAndExpend;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支明细
 */
public class IncomeAndExpendActivity extends BaseActivity {
	protected ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.income_list_activity);
		super.onCreate(savedInstanceState);
		setTitleName("收支明细");
		requestBackBtn();
		listview = (ListView) findViewById(R.id.listview);
		getList();
	}

	/**
	 * Value of the request's "a" parameter; getList reads it once per load.
	 */
	protected String action() {
		return "incomelist";
	}

	protected void showList(String data) {
		IncomeListAdapter adapter = new IncomeListAdapter(this);
		// The data string is parsed as a JSON array. The TypeToken carries the element type that
		// erasure would drop, so [{...},{...}] gives a two-item list.
		adapter.setData(new Gson().<ArrayList<IncomeAndExpend>> fromJson(data, new TypeToken<ArrayList<IncomeAndExpend>>() {}.getType()));
		// A new adapter replaces any earlier one on each call.
		listview.setAdapter(adapter);
	}

	private void getList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", action());
		map.put("uid", DBHelper.getUser(this).getId());
		showDialog();
		new FinalHttp().get("http://www.api-host.example/api.php", new AjaxParams(map), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(IncomeAndExpendActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());
				try {
					JSONObject obj = new JSONObject(t.toString());
					// data is read before status, so a reply missing data goes to the parse-error
					// branch even when its status signals failure.
					String data = obj.getString("data");
					// A non-zero status toasts msg and leaves the list empty.
					if (obj.getInt("status") != 0) {
						Toast.makeText(IncomeAndExpendActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					} else if (StringUtils.isNotEmpty(data)) {
						showList(data);
					} else {
						// A zero status with empty data shows the tv_empty view instead of a list.
						findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(IncomeAndExpendActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
