/*
 * Shows a pull-to-refresh list of the tasks the stored user has published, filtered by a row of
 * five tabs. onCreate loads the user and the starting tab from the "index" intent extra, then
 * clicks that tab. The click runs getTaskList with the tab's type code, and onResume and
 * pull-to-refresh rerun it with the last code. Each successful response replaces taskList and the
 * adapter's data. For type "3", tasks whose comments_type is "1" are dropped first. Item clicks
 * open the publisher's detail screen for the chosen task.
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
import com.braleren.huzhishu.adapter.MyOrderForCreateAdapter;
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
 * 我发布的事务
 */
public class MyOrderForCreateActivity extends BaseActivity implements View.OnClickListener {
	private MyOrderForCreateAdapter adapter;
	private PullListView listview;
	private RadioGroup radiogroup;
	private View line_1,line_2,line_3,line_4,line_5;
	public static final int INDEX_0 = 0,INDEX_1 = 1,INDEX_2 = 2,INDEX_3 = 3,INDEX_4 = 4;
	/**
	 * Static and shared by every instance. It is set from the intent in init and by each tab
	 * change, and it must be a valid child position of radiogroup (0 to 4).
	 */
	private static int INDEX = 0;//此为需要跳转查看的相应页面 
	/**
	 * Static, so the code chosen by the last tab survives into onResume and pull-to-refresh.
	 */
	private static String type = "";//假设type = "" 则为请求全部
	private User user;
	private ArrayList<Task> taskList;
	private TextView tv_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_order_create_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		initTabBtn();
		initList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current tab each time the screen returns, e.g. after the detail screen
		// closes. On first start this follows the request fired by the tab click in onCreate.
		getTaskList(type,false);
	}
	private void init(){
		user = DBHelper.getUser(this);
		// The default is 0. A value outside 0 to 4 makes getChildAt at the end of initTabBtn
		// return null.
		INDEX = getIntent().getIntExtra("index", 0);
	}
	private void initView() {
		setTitleName("我发布的事务");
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
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				line_1.setVisibility(View.INVISIBLE);
				line_2.setVisibility(View.INVISIBLE);
				line_3.setVisibility(View.INVISIBLE);
				line_4.setVisibility(View.INVISIBLE);
				line_5.setVisibility(View.INVISIBLE);
				if(checkedId == group.getChildAt(0).getId()){//全部
					INDEX = INDEX_0;
					line_1.setVisibility(View.VISIBLE);
					type="";
					getTaskList(type,false);
				}
				if(checkedId == group.getChildAt(1).getId()){
					INDEX = INDEX_1;
					line_2.setVisibility(View.VISIBLE);
					type="0";
					getTaskList(type,false);
				}
				if(checkedId == group.getChildAt(2).getId()){
					INDEX = INDEX_2;
					line_3.setVisibility(View.VISIBLE);
					type="1";
					getTaskList(type,false);
				}
				if(checkedId == group.getChildAt(3).getId()){
					INDEX = INDEX_3;
					line_4.setVisibility(View.VISIBLE);
					type="2";
					getTaskList(type,false);
				}
				if(checkedId == group.getChildAt(4).getId()){
					INDEX = INDEX_4;
					line_5.setVisibility(View.VISIBLE);
					type="3";
					getTaskList(type,false);
				}
			}
		});
		// Checking the starting tab fires the listener above, which sends the first request.
		radiogroup.getChildAt(INDEX).performClick();
	}
	private void initList(){
		listview = (PullListView)findViewById(R.id.listview);
		adapter = new MyOrderForCreateAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyOrderForCreateActivity.this,MyTaskDetailsActivity.class);
				// List positions are offset by one from taskList, so position 1 opens
				// taskList.get(0).
				intent.putExtra("task", taskList.get(position-1));
				startActivity(intent);
			}
		});
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getTaskList(type,true);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		}
	}
	/**
	 * The parameter shadows the static field and is final so that the callback can read it for the
	 * type "3" filter. The query adds theway=0 to the m, a, uid and type fields.
	 */
	private void getTaskList(final String type,final boolean fromPull){
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "myorder");
		map.put("uid", user.getId());
		map.put("type", type);
		map.put("theway", "0");
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.sample-host.example/api.php", param, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissDialog();
					// Ends the refresh only for pulls. On failure the current list is left
					// unchanged.
					if(fromPull)listview.onRefreshComplete();
					Toast.makeText(MyOrderForCreateActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String errorMsg="";
					dismissDialog();
					if(fromPull)listview.onRefreshComplete();
					LogOut.i("========","onSuccess："+ t );
					try{
						if(StringUtils.isNotEmpty(t.toString())){
							JSONObject obj = new JSONObject(t.toString());
							int status = obj.getInt("status");
							// The value is discarded, but a missing "msg" or "data" key throws and
							// ends in the server-error toast.
							obj.getString("msg");
							String data = obj.getString("data");
							if(status == Constants.STATUS_SUCCESS){
								taskList = new ArrayList<Task>();
								if(!StringUtils.isEmpty(data)){
									Gson gson = new Gson();
									taskList = gson.fromJson(data, new TypeToken<ArrayList<Task>>(){}.getType());
									// Removes tasks in place and steps i back after each removal
									// so the element that shifted into slot i is checked too. For
									// comments_type values "1","1","0", both "1" entries go and
									// "0" stays. A null comments_type throws and ends in the
									// server-error toast.
									if(type.trim().equals("3")){
										for(int i = 0; i < taskList.size(); i++)
										{
											if(taskList.get(i).getComments_type().trim().equals("1")){
												taskList.remove(i);
												i--;
											}
										}
									}
									// Decided after filtering, so a response the filter empties
									// still shows the empty view.
									tv_empty.setVisibility(taskList.isEmpty() ? View.VISIBLE : View.GONE);
								}else{
									tv_empty.setVisibility(View.VISIBLE);
								}
								adapter.setData(taskList);
							}else if(status == 1){
								Toast.makeText(MyOrderForCreateActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
								return;
							}else if(status == -1){
								Toast.makeText(MyOrderForCreateActivity.this, "无数据", Toast.LENGTH_SHORT).show();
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
						Toast.makeText(MyOrderForCreateActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
		});
	}
}
