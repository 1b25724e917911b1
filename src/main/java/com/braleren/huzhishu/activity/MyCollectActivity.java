/*
 * Shows the signed-in user's collected tasks in a pull-to-refresh list, reloading them from the
 * API on every resume and on every pull. getCollectInfo checks connectivity, then sends a GET with
 * the m, a and uid parameters. On success, parseHomeJson turns the response's "data" field into
 * taskList. That list feeds the adapter and is also what the click handler reads to find the
 * emandid of the tapped row. The user is loaded in initView, which runs from onCreate before the
 * first onResume request reads user.getId().
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.adapter.CollectTaskAdapter;
import com.braleren.huzhishu.bean.TaskCollect;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.ui.PullListView;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;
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
 * 我的收藏
 * 
 */
public class MyCollectActivity extends BaseActivity {

	private CollectTaskAdapter adapter_task;
	private PullListView listview_task;
	private ArrayList<TaskCollect> taskList;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs after both, so findViewById
		// finds the inflated views.
		setContentView(R.layout.my_collect_activity);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		user = DBHelper.getUser(this);
		setTitleName("我的收藏");
		requestBackBtn();

		listview_task = (PullListView) findViewById(R.id.lv_my_collect_list);

		adapter_task = new CollectTaskAdapter(this);
		listview_task.setAdapter(adapter_task);

		listview_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带下拉头，位置需减一
				Intent intent = new Intent(MyCollectActivity.this,
						TaskDetailsActivity.class);
				// Example: tapping the first task gives position 1, which reads taskList index 0.
				// taskList is the list most recently handed to the adapter.
				intent.putExtra("emandid",
						taskList.get(position - 1).getEmandid());
				intent.putExtra("from", "collect");
				startActivity(intent);
			}
		});

		listview_task.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Passing true makes both callbacks end the pull header's refresh state.
				getCollectInfo(true);
			}

		});

	}

	/**
	 * 获取我的收藏信息
	 */
	private void getCollectInfo(final boolean fromPull) {

		// 判断网络是否连接，wifi或者gprs
		if (!NetworkUtils.isNetworkConnected(this)) {

			Toast.makeText(this, getString(R.string.net_not_open),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "getcoll");
		// user comes from DBHelper in initView; the request cannot be built before that runs.
		map.put("uid", user.getId());// 该字段即用户登录成功后从数据库或者其他地方获取到的id

		AjaxParams param = new AjaxParams(map);

		showDialog(); // 显示进度对话框

		FinalHttp http = new FinalHttp();

		http.get("http://www.api-server.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				LogOut.debug("错误码：" + errorNo);
				dismissDialog();

				// Only pull-started loads end the refresh header; loads from onResume pass false
				// and have no header to close.
				if (fromPull) {
					listview_task.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				if (fromPull) {
					listview_task.onRefreshComplete();
				}
				LogOut.i("========", "onSuccess：" + t.toString());

				try {
					// An empty body returns quietly and leaves the current list as it is.
					if (!StringUtils.isNotEmpty(t.toString())) {
						return;
					}
					JSONObject obj = new JSONObject(t.toString());
					// A missing status, msg or data key throws JSONException, which the catch
					// below turns into a network-error toast.
					int status = obj.getInt("status");
					String msg = obj.getString("msg");
					String data = obj.getString("data");
					if (status == Constants.STATUS_SUCCESS) {// 成功
						if (StringUtils.isNotEmpty(data)) {
							parseHomeJson(data);
						}
					} else if (status == 1) {
						Toast.makeText(MyCollectActivity.this, "用户不存在",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyCollectActivity.this,
								getString(R.string.servers_error),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(MyCollectActivity.this, "网络错误,请稍后重试");
				}
			}
		});

	}

	/**
	 * 解析收藏任务
	 * 
	 * @param json
	 */
	private void parseHomeJson(String json) {

		Gson gson = new Gson();
		try {
			// The parsed list replaces taskList. The adapter is updated only when parsing gives a
			// non-null list, and any Gson exception is logged so the old rows stay.
			taskList = gson.fromJson(json,
					new TypeToken<ArrayList<TaskCollect>>() {
					}.getType());

			if (taskList != null) {
				adapter_task.setData(taskList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() { // 获取收藏数据
		super.onResume();

		// onResume also runs right after onCreate, so this is the first load too, and it reloads
		// the list on return from the task details screen.
		getCollectInfo(false);
	}

}
