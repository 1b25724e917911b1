/*
 * Lists the speed tasks published by the stored user, fetched from the task API and shown in a
 * pull-to-refresh list. getTaskList runs on every resume and on each pull, parses the JSON reply
 * into taskList and hands it to the adapter. taskList is also kept here so that item clicks can
 * pick the tapped task and open its details screen. The empty-state text is shown or hidden with
 * each list update.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class MyOrderForCreateSpeedActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * vars for user related.
	 */
	private User user;
	/**
	 * Null until the first successful reply from getTaskList, then replaced with each reply that
	 * carries a success or no-data status.
	 */
	private ArrayList<Task> taskList;
	/**
	 * vars for views.
	 */
	private PullListView listview;
	private MyOrderForCreateAdapter adapter;
	private TextView tv_empty;
	/**
	 * The layout is set before super.onCreate runs, so anything the base class does in onCreate
	 * already sees this layout. init must come before the list code because getTaskList reads
	 * user.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_order_createspeed_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		initList();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, not only after creation, so the list is fetched
		// again when the details screen closes.
		super.onResume();
		getTaskList(false);
	}
	
	private void init(){
		user = DBHelper.getUser(this);
	}
	
	private void initView(){
		setTitleName("我发布的极速事务");
		requestBackBtn();
		tv_empty = (TextView)this.findViewById(R.id.tv_empty);
	}
	
	private void initList(){
		listview = (PullListView)findViewById(R.id.listview);
		adapter = new MyOrderForCreateAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyOrderForCreateSpeedActivity.this,MySpeedTaskDetailsActivity.class);
				// The click position is reduced by one before indexing taskList, so position 1
				// selects taskList.get(0).
				intent.putExtra("task", taskList.get(position-1));
				startActivity(intent);
			}
		});
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getTaskList(true);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * fromPull is true only when the refresh comes from the pull gesture, so the pull header is
	 * closed only for those requests.
	 */
	private void getTaskList(final boolean fromPull){
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "myorder");
		map.put("uid", user.getId());
		map.put("type", "");
		map.put("theway", "1");
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.taskapi.example/api.php",param,new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				if(fromPull){
					listview.onRefreshComplete();
				}
				Toast.makeText(MyOrderForCreateSpeedActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				if(fromPull){
					listview.onRefreshComplete();
				}
				LogOut.i("========", "onSuccess：" + t);
				JSONObject obj;
				try {
					// An empty reply leaves errorMsg empty, so nothing changes and no toast
					// appears.
					if(StringUtils.isNotEmpty(t.toString())){
						obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						// The value is discarded, but getString throws if "msg" is missing, which
						// turns the reply into a server-error toast.
						obj.getString("msg");
						String data = obj.getString("data");
						if(status == Constants.STATUS_SUCCESS){
							taskList = new ArrayList<Task>();
							// A non-empty data string such as "[]" still parses to an empty list,
							// yet it hides the empty-state text.
							if(!StringUtils.isEmpty(data)){
								Gson gson = new Gson();
								taskList = gson.fromJson(data, 
					                    new TypeToken<ArrayList<Task>>() {}.getType());
								tv_empty.setVisibility(View.GONE);
							}else{
								tv_empty.setVisibility(View.VISIBLE);
							}
							adapter.setData(taskList);
						}else if(status == 1){
							Toast.makeText(MyOrderForCreateSpeedActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
							return;
						}else if(status == -1){
							Toast.makeText(MyOrderForCreateSpeedActivity.this, "无数据", Toast.LENGTH_SHORT).show();
							taskList = new ArrayList<Task>();
							adapter.setData(taskList);
							tv_empty.setVisibility(View.VISIBLE);
							return;
						}else{
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim())){
					Toast.makeText(MyOrderForCreateSpeedActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
