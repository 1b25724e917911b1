/*
 * Shows a pull-to-refresh list of the tasks the stored user takes part in, filtered by a row of
 * six tabs. onCreate loads the user and the starting tab from the "index" intent extra, then
 * clicks that tab. The click runs getTaskList with the tab's type code, and a pull-to-refresh
 * reruns it with the last code. Each successful response replaces taskList and the adapter's data,
 * and item clicks read taskList to open the detail screen.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.adapter.MyOrderForAttendingAdapter;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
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

import org.json.JSONObject;

/**
 * 我参与的事务
 */
public class MyOrderForAttendingActivity extends BaseActivity implements View.OnClickListener {
	private MyOrderForAttendingAdapter adapter;
	private PullListView listview;
	private RadioGroup radiogroup;
	private View line_1,line_2,line_3,line_4,line_5,line_6;
	public static final int INDEX_0 = 0,INDEX_1 = 1,INDEX_2 = 2,
			INDEX_3 = 3,INDEX_4 = 4,INDEX_5 = 5;
	/**
	 * Static, so it is shared by every instance of this activity. It is set from the intent in
	 * init and by each tab change, and it must be a valid child position of radiogroup (0 to 5).
	 */
	private static int INDEX = 0;
	/**
	 * The type code sent with the request: "" for the first tab, and "0" to "4" for the other tabs
	 * in order. Pull-to-refresh reuses whatever the last tab stored here.
	 */
	private String requestType;
	private User user;
	/**
	 * Replaced on each successful response. Item clicks index into it, so it has to stay in step
	 * with what the adapter shows.
	 */
	private ArrayList<Task> taskList;
	private TextView tv_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_order_attending_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		initTabBtn();
		initList();
		
	}
	private void init(){
		user = DBHelper.getUser(this);
		// The default is 0 (the first tab). Any value outside 0 to 5 makes getChildAt at the end
		// of initTabBtn return null.
		INDEX = getIntent().getIntExtra("index", 0);
	}
	private void initView() {
		setTitleName("我参与的事务");
		requestBackBtn();
		tv_empty = (TextView)findViewById(R.id.tv_empty);
	}
	private void initTabBtn(){
		radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
		line_1 = findViewById(R.id.line_1);
		line_2 = findViewById(R.id.line_2);
		line_3 = findViewById(R.id.line_3);
		line_4 = findViewById(R.id.line_4);
		line_5 = findViewById(R.id.line_5);
		line_6 = findViewById(R.id.line_6);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				line_1.setVisibility(View.INVISIBLE);
				line_2.setVisibility(View.INVISIBLE);
				line_3.setVisibility(View.INVISIBLE);
				line_4.setVisibility(View.INVISIBLE);
				line_5.setVisibility(View.INVISIBLE);
				line_6.setVisibility(View.INVISIBLE);
				if(checkedId == group.getChildAt(0).getId()){//全部
					INDEX = INDEX_0;
					line_1.setVisibility(View.VISIBLE);
					requestType="";
					getTaskList(requestType,false);
				}
				if(checkedId == group.getChildAt(1).getId()){
					INDEX = INDEX_1;
					line_2.setVisibility(View.VISIBLE);
					requestType="0";
					getTaskList(requestType,false);
				}
				if(checkedId == group.getChildAt(2).getId()){
					INDEX = INDEX_2;
					line_3.setVisibility(View.VISIBLE);
					requestType="1";
					getTaskList(requestType,false);
				}
				if(checkedId == group.getChildAt(3).getId()){
					INDEX = INDEX_3;
					line_4.setVisibility(View.VISIBLE);
					requestType="2";
					getTaskList(requestType,false);
				}
				if(checkedId == group.getChildAt(4).getId()){
					INDEX = INDEX_4;
					line_5.setVisibility(View.VISIBLE);
					requestType="3";
					getTaskList(requestType,false);
				}
				if(checkedId == group.getChildAt(5).getId()){
					INDEX = INDEX_5;
					line_6.setVisibility(View.VISIBLE);
					requestType="4";
					getTaskList(requestType,false);
				}
			}
		});
		// Checking the starting tab fires the listener above, which sends the first request, so
		// onCreate makes no separate load call.
		radiogroup.getChildAt(INDEX).performClick();
	}
	private void initList(){
		listview = (PullListView)findViewById(R.id.listview);
		adapter = new MyOrderForAttendingAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyOrderForAttendingActivity.this,TaskDetailsActivity.class);
				// List positions are offset by one from taskList here, so position 1 opens
				// taskList.get(0).
				intent.putExtra("task", taskList.get(position-1));
				intent.putExtra("isFromAttending", true);
				startActivity(intent);
			}
		});
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// fromPull is true so that either callback ends the refresh indicator.
				getTaskList(requestType,true);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		}
	}
	/**
	 * Sends a GET with m=index, a=heorder, the user id and the type code. It shows a progress
	 * dialog that both callbacks dismiss.
	 */
	private void getTaskList(String type,final boolean fromPull){
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "heorder");
		map.put("uid", user.getId());
		map.put("type", type);
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.sample-host.example/api.php", param, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissDialog();
					// Ends the refresh only when a pull started this request. On failure the
					// current list is left as it was.
					if(fromPull)listview.onRefreshComplete();
					Toast.makeText(MyOrderForAttendingActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String errorMsg="";
					dismissDialog();
					if(fromPull)listview.onRefreshComplete();
					LogOut.i("========","onSuccess："+ t );
					try{
						// An empty body skips parsing and shows no toast, because errorMsg stays
						// empty.
						if(StringUtils.isNotEmpty(t.toString())){
							JSONObject obj = new JSONObject(t.toString());
							int status = obj.getInt("status");
							// The value is discarded, but getString throws when "msg" or "data" is
							// missing, which sends the flow to the catch and shows the
							// server-error toast.
							obj.getString("msg");
							String data = obj.getString("data");
							if(status == Constants.STATUS_SUCCESS){
								taskList = new ArrayList<Task>();
								// An empty data string leaves taskList as the new empty list and
								// shows the empty view. Otherwise Gson parses data as a JSON array
								// of Task.
								if(!StringUtils.isEmpty(data)){
									Gson gson = new Gson();
									taskList = gson.fromJson(data, new TypeToken<ArrayList<Task>>(){}.getType()); 
									tv_empty.setVisibility(View.GONE);
								}else{
									tv_empty.setVisibility(View.VISIBLE);
								}
								adapter.setData(taskList);
							}else if(status == 1){
								Toast.makeText(MyOrderForAttendingActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
								return;
							}else if(status == -1){
								Toast.makeText(MyOrderForAttendingActivity.this, "无数据", Toast.LENGTH_SHORT).show();
								taskList = new ArrayList<Task>();
								adapter.setData(taskList);
								tv_empty.setVisibility(View.VISIBLE);
								return;
							}else{
								errorMsg = getString(R.string.servers_error);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						errorMsg = getString(R.string.servers_error);
					}
					// This is the single toast point for both an unknown status and a parse
					// exception.
					if(!StringUtils.isEmpty(errorMsg.trim())){
						Toast.makeText(MyOrderForAttendingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
		});
	}
}
