/*
 * Hall list of tasks filtered by theway and category. On creation and on pull-to-refresh it
 * requests the task list with the stored user's id, parses the JSON data array into Task objects
 * and hands them to the adapter. Tapping a row opens the details screen with that Task as an
 * extra, and subclasses change theway and category before calling getTaskList.
 */
package com.braleren.huzhishu.fra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseFragment;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.activity.TabRuleTipActivity;
import com.braleren.huzhishu.activity.TaskDetailsActivity;
import com.braleren.huzhishu.adapter.HomeTaskAdapter;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.ui.PullListView;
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
 * 大厅-接标：极速事务列表
 */
public class JiebiaoFragment extends BaseFragment {
	/** 0普通事务 1极速事务 */
	protected String theway = "1";
	/** 类别，空为全部 */
	protected String category = "";
	private PullListView listview;
	private HomeTaskAdapter adapter;
	/**
	 * Holds the list last given to the adapter, so a click position can be mapped back to its
	 * Task.
	 */
	private ArrayList<Task> taskList = new ArrayList<Task>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.index_2, null);
		listview = (PullListView) v.findViewById(R.id.listview);
		adapter = new HomeTaskAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getTaskList(true);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TaskDetailsActivity.class);
				// PullListView keeps its header at position 0, so row n of the list is taskList
				// index n - 1.
				intent.putExtra("task", taskList.get(position - 1));
				startActivity(intent);
			}
		});
		View rule = v.findViewById(R.id.iv_paidan_rule);
		// The rule icon shows only for theway "1"; this runs in onCreateView, so a subclass must
		// set theway before then, as its constructor does.
		rule.setVisibility("1".equals(theway) ? View.VISIBLE : View.GONE);
		rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), TabRuleTipActivity.class));
			}
		});
		// The initial load passes false because no pull header is waiting to be reset.
		getTaskList(false);
		return v;
	}

	protected void getTaskList(final boolean isRefresh) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "tasklist");
		// Requires a user saved by DBHelper, whose id goes into the query.
		map.put("uid", DBHelper.getUser(getActivity()).getId());
		map.put("theway", theway);
		map.put("category", category);
		new FinalHttp().get("http://www.app-server.example/api.php", new AjaxParams(map), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Only a pull-triggered request put the header into its refreshing state, so only
				// that kind of request completes it.
				if (isRefresh) {
					listview.onRefreshComplete();
				}
				// isAdded guards getString and the toast, because both need the fragment attached
				// to its activity.
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (isRefresh) {
					listview.onRefreshComplete();
				}
				LogOut.i("========", "onSuccess：" + t.toString());
				if (!isAdded()) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(t.toString());
					int status = obj.getInt("status");
					String data = obj.getString("data");
					if (status == Constants.STATUS_SUCCESS) {
						// An empty data string clears the list instead of being parsed, so the
						// adapter always receives a list.
						taskList = new ArrayList<Task>();
						if (StringUtils.isNotEmpty(data)) {
							taskList = new Gson().fromJson(data, new TypeToken<ArrayList<Task>>() {}.getType());
						}
						adapter.setData(taskList);
					} else {
						Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
