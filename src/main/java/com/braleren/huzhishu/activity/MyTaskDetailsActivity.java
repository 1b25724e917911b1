/*
 * Shows one task the current user published, with its status, price, publish mode, title, content
 * and the bids on it, and offers actions that depend on the task's status. The screen is first
 * drawn from the Task passed in the intent. Each onResume and each adapter bid callback then fetch
 * fresh details from the server. parseBids writes those details into the same Task object, reruns
 * initView and showData so the buttons follow the new type, and rebuilds the bid list. The actions
 * either open other screens with this Task or send acceptance or cancellation requests, which
 * close the screen on success.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.adapter.MyTaskDetailsBidAdapter;
import com.braleren.huzhishu.bean.Bid;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class MyTaskDetailsActivity extends BaseActivity implements View.OnClickListener, MyTaskDetailsBidAdapter.OnBidListener {
	
	private TextView tv_status;
	private TextView tv_price;
	private TextView tv_type;// 发单方式
	/**
	 * Shows the task id.
	 */
	private TextView tv_order;
	private TextView tv_title;
	private TextView tv_text;
	
	/**
	 * Shown when the server returns no bids; its visibility is only changed in parseBids.
	 */
	private TextView tv_empty;
	private ListView listview;
	
	/**
	 * Tappable row that opens MyTaskDetailsContentActivity with the task.
	 */
	private LinearLayout item_details;
	private Button btn_hege;
	private Button btn_buhege;
	private Button btn_pingjia;
	private Button btn_edit;
	private Button btn_cancel;
	private Button btn_reset;
	
	private MyTaskDetailsBidAdapter adapter;
	
	/**
	 * Passed in by the caller under "task"; parseBids overwrites its fields in place, so screens
	 * opened from here later get the refreshed values.
	 */
	private Task task;
	/**
	 * Logged-in user from the local database; its id is sent as uid in every request.
	 */
	User user;
	/**
	 * Null until the first parse; replaced with a new list on each parse and handed to the
	 * adapter, so list positions index into it.
	 */
	private ArrayList<Bid> bids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_task_details_activity);
		super.onCreate(savedInstanceState);
		
		// init must run first, because initView and showData dereference task without a null
		// check, so a missing "task" extra fails here.
		init();
		initView();
		initList();
		showData();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, so edits, evaluations or bids made on other
		// screens appear here; the first load therefore happens after onCreate has drawn the
		// intent's copy.
		getTaskDetails();
	}
	
	private void init(){
		user = DBHelper.getUser(this);
		task = (Task) getIntent().getSerializableExtra("task");
	}
	
	private void initView(){
		// Runs again from parseBids after every refresh; finding the views and setting the
		// listeners again just repeats the same assignments, and the visibility block below is the
		// part that needs rerunning.
		setTitleName("订单详情");
		requestBackBtn();

		tv_status = (TextView)findViewById(R.id.tv_status);
		tv_price  = (TextView)findViewById(R.id.tv_price);
		tv_type   = (TextView)findViewById(R.id.tv_type);
		tv_order = (TextView)findViewById(R.id.tv_order);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_text = (TextView)findViewById(R.id.tv_text);
		item_details = (LinearLayout)findViewById(R.id.item_details);
		
		tv_empty = (TextView)findViewById(R.id.tv_empty);
		
		btn_hege = (Button)findViewById(R.id.btn_hege);
		btn_buhege = (Button)findViewById(R.id.btn_buhege);
		btn_pingjia = (Button)findViewById(R.id.btn_pingjia);
		btn_edit = (Button)findViewById(R.id.btn_edit);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_reset = (Button)findViewById(R.id.btn_reset);
		
		btn_hege.setOnClickListener(this);
		btn_buhege.setOnClickListener(this);
		btn_pingjia.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		item_details.setOnClickListener(this);

		//已交付的订单，可进行合格与不合格的操作
		int type = Integer.parseInt(task.getType());
		// Type codes: 0 (pending confirmation) allows edit and cancel, 2 (delivered) allows pass
		// or fail, 3 (completed) allows evaluation, and 4 (cancelled) allows republishing; 1 and
		// any other code hide every action. A non-numeric type throws NumberFormatException from
		// parseInt above.
		if (type == 0) {//待确认
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
			btn_pingjia.setVisibility(View.GONE);
			btn_edit.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_reset.setVisibility(View.GONE);
		} else if (type == 1) {//进行中
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
			btn_pingjia.setVisibility(View.GONE);
			btn_edit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_reset.setVisibility(View.GONE);
		} else if (type == 2) {//已交付，待验收
			btn_hege.setVisibility(View.VISIBLE);
			btn_buhege.setVisibility(View.VISIBLE);
			btn_pingjia.setVisibility(View.GONE);
			btn_edit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_reset.setVisibility(View.GONE);
		} else if (type == 3) {//已完成
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
			btn_pingjia.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_reset.setVisibility(View.GONE);
		} else if (type == 4) {//已取消
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
			btn_pingjia.setVisibility(View.GONE);
			btn_edit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_reset.setVisibility(View.VISIBLE);
		} else {
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
			btn_pingjia.setVisibility(View.GONE);
			btn_edit.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_reset.setVisibility(View.GONE);
		}
	}
	
	private void initList(){
		listview = (ListView)findViewById(R.id.listview);
		
		// The adapter receives this activity as its OnBidListener, so a bid action there ends in
		// onBidSuccess and a reload.
		adapter = new MyTaskDetailsBidAdapter(MyTaskDetailsActivity.this, this, task);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads position from bids, the same list last passed to adapter.setData, so rows
				// and entries line up.
				Intent intent = new Intent(MyTaskDetailsActivity.this, CreatorInfoActivity.class);
				intent.putExtra("uid", bids.get(position).getUid());
				startActivity(intent);
			}
		});
	}
	
	private void showData(){
		tv_status.setText(getStatusStr(task.getType()));
		tv_price.setText("￥"+task.getPrice());
		tv_order.setText(task.getId());
		tv_title.setText(task.getAword());
		tv_text.setText(task.getContent());
		// The value is trimmed before comparing, so " 1" still counts as express; any value other
		// than "1" shows normal publishing.
		String theway = task.getTheway().trim();
		tv_type.setText(theway.equals("1") ? "极速发布" : "正常发布");
	}
	
	/**
	 * Maps the numeric type to its label; codes outside 0–4 give an empty string, and non-numeric
	 * input throws NumberFormatException.
	 */
	private String getStatusStr(String status){
		String str = "";
		int statusint = Integer.parseInt(status);
		switch (statusint) {
		case 0://待确认
			str = "待确认";
			break;
		case 1://进行中
			str = "进行中";
			break;
		case 2://已交付，待验收
			str = "已交付";
			break;
		case 3://已完成
			str = "已完成";
			break;
		case 4://已取消
			str = "取消";
			break;
		default:
			break;
		}
		return str;
	}
	
	@Override
	public void onClick(View v) {
		// Only the cancel, pass and fail buttons talk to the server; the other cases just open
		// screens with the current Task.
		switch (v.getId()) {
		case R.id.btn_cancel://任务取消
			postCancel();
			break;
		case R.id.item_details://去任务详情里面
			Intent intent = new Intent(MyTaskDetailsActivity.this, MyTaskDetailsContentActivity.class);
			intent.putExtra("task", task);
			startActivity(intent);
			break;
		case R.id.btn_buhege://不合格
			// 0 marks the delivery as failing and 1 as passing; postYanshou sends the value
			// unchanged as hege.
			postYanshou(0);
			break;
		case R.id.btn_hege://合格
			postYanshou(1);
			break;
		case R.id.btn_pingjia:
			Intent pinjia = new Intent(MyTaskDetailsActivity.this, EvaluateActivity.class);
			pinjia.putExtra("task", task);
			startActivity(pinjia);
			break;
		case R.id.btn_edit://订单编辑
			editTask();
			break;
		case R.id.btn_reset://重新发布
			Intent reset = new Intent(MyTaskDetailsActivity.this, CreateTaskActivity.class);
			reset.putExtra("reTask", task);
			startActivity(reset);
			break;
		}
	}
	
	private void editTask(){
		// Checks run in order: types 1–3 always refuse; for 0, 4 or any other code, editing is
		// refused if any bid is loaded, and a bids list still null before the first load counts as
		// no bids. Example: type 0 with an empty bid array opens EditTaskActivity, while the same
		// task with one bid shows the bidder toast.
		int type = Integer.parseInt(task.getType());
		if (type == 1) {
			Toast.makeText(MyTaskDetailsActivity.this, "订单进行中，不可被修改", Toast.LENGTH_LONG).show();
		} else if (type == 2) {
			Toast.makeText(MyTaskDetailsActivity.this, "订单已交付，不可被修改", Toast.LENGTH_LONG).show();
		} else if (type == 3) {
			Toast.makeText(MyTaskDetailsActivity.this, "订单已完成，不可被修改", Toast.LENGTH_LONG).show();
		} else if(bids != null && bids.size() > 0){//订单有人投标，不可被修改
			Toast.makeText(MyTaskDetailsActivity.this, "已有人投标，不可被修改", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(MyTaskDetailsActivity.this, EditTaskActivity.class);
			intent.putExtra("task", task);
			startActivity(intent);
		}
	}
	
	/**
	 * 获取订单详情，订单的投标信息
	 */
	private void getTaskDetails(){
		// Sends m=index and a=emandview with the user id and task id as GET query parameters.
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "emandview");
		map.put("uid", user.getId());
		map.put("id", task.getId());
		AjaxParams param = new AjaxParams(map);
		
		// Both callbacks below call dismissDialog before anything else.
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.api-server.example/api.php", param, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(MyTaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				String errorMsg = "";
				LogOut.i("========", "onSuccess："+t);
				try {
					// An empty response body shows nothing at all, since errorMsg stays empty.
					if(StringUtils.isNotEmpty(t.toString())){
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						// Reading msg and data makes a response that lacks either key throw, and
						// the catch turns that into the server-error toast.
						obj.getString("msg");
						String data = obj.getString("data");
						if(status == Constants.STATUS_SUCCESS){
							// Success with an empty data string leaves the screen as drawn from
							// the intent's Task.
							if(!StringUtils.isEmpty(data))
								parseBids(new JSONObject(data));
						} else if(status == 1){
							// Statuses 1 and -1 show their own messages and return early, skipping
							// the generic toast at the end.
							Toast.makeText(MyTaskDetailsActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
							return;
						} else if(status == -1){
							Toast.makeText(MyTaskDetailsActivity.this, "无数据", Toast.LENGTH_SHORT).show();
							return;
						} else {
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// This also catches a NumberFormatException from initView inside parseBids,
					// because parseBids only catches JSONException.
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim()))
					Toast.makeText(MyTaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}); 
		
	}
	
	private void parseBids(JSONObject json){
		// A fresh list each time, so bids from an earlier load never carry over.
		bids = new ArrayList<Bid>();
		try {
			// Every emand field is required; a missing key throws before any Task field is set,
			// leaving the Task and the buttons as they were.
			JSONObject emandObj = json.getJSONObject("emand");
			String id = emandObj.getString("id");
			String aword = emandObj.getString("aword");
			String content = emandObj.getString("content");
			String price = emandObj.getString("price");
			String typeStr = emandObj.getString("type");
			String city = emandObj.getString("city");
			String address = emandObj.getString("address");
			String addname = emandObj.getString("addname");
			String lat = emandObj.getString("lat");
			String lng = emandObj.getString("lng");
			
			// Fields are set on the shared Task object, which onClick later passes to the edit,
			// content, evaluate and republish screens.
			task.setId(id);
			task.setAword(aword);
			task.setContent(content);
			task.setPrice(price);
			task.setType(typeStr);
			task.setCity(city);
			task.setAddress(address);
			task.setAddname(addname);
			task.setLat(lat);
			task.setLng(lng);
			// The buttons follow the refreshed type.
			initView();
			showData();
			
			// An empty bid string shows the empty view; otherwise the value must be a JSON array,
			// or getJSONArray throws and the server-error toast appears while the adapter keeps
			// its previous data.
			String bidStr = json.getString("bid");
			if(!StringUtils.isEmpty(bidStr)){
				JSONArray jsons = json.getJSONArray("bid");
				for(int i = 0; i < jsons.length(); i++){
					JSONObject obj = jsons.getJSONObject(i);
					String bID = obj.getString("id");
					String uid = obj.getString("uid");
					String emandid = obj.getString("emandid");
					String money = obj.getString("money");
					String type = obj.getString("type");
					String finishtime = obj.getString("finishtime");
					String note = obj.getString("note");
					String addtime = obj.getString("addtime");
					
					// Each bid must carry a users object with all seven keys; both the bid's uid
					// and the nested user id are kept.
					JSONObject userObj = obj.getJSONObject("users");
					String user_id = userObj.getString("id");
					String user_nickname = userObj.getString("nickname");
					String user_headimg = userObj.getString("headimg");
					String mobilestates = userObj.getString("mobilestates");
					String realnamestates = userObj.getString("realnamestates");
					String educationstates = userObj.getString("educationstates");
					String baozhengjin = userObj.getString("baozhengjin");
					Bid bid = new Bid(bID, uid, emandid, money, type, finishtime, note, addtime, user_id, user_nickname, user_headimg, mobilestates, realnamestates, educationstates, baozhengjin);
					bids.add(bid);
				}
				// An empty array also reaches here, so the empty view covers both an empty string
				// and [].
				if(bids.size() == 0){
					tv_empty.setVisibility(View.VISIBLE);
				} else {
					tv_empty.setVisibility(View.GONE);
				}
				adapter.setData(bids);
			} else {
				tv_empty.setVisibility(View.VISIBLE);
				adapter.setData(bids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.servers_error),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 内容确认
	 * @param hege
	 */
	private void postYanshou(int hege){
		// GET with a=yanshou; hege is sent as "0" or "1", and the task id goes under emandid
		// rather than id.
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "yanshou");
		map.put("uid", user.getId());
		map.put("emandid", task.getId());
		map.put("hege", hege+"");
		AjaxParams param = new AjaxParams(map);
		
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.api-server.example/api.php", param, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(MyTaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				String errorMsg = "";
				LogOut.i("========", "onSuccess："+t);
				try {
					if(StringUtils.isNotEmpty(t.toString())){
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						obj.getString("data");
						if(status == Constants.STATUS_SUCCESS){
							// On success the screen closes either way; a pass also opens
							// EvaluateActivity first, so the user lands on the evaluation screen.
							if(hege == 0){
								Toast.makeText(MyTaskDetailsActivity.this, "不合格，事务继续！", Toast.LENGTH_SHORT).show();
							} else if(hege == 1){
								Toast.makeText(MyTaskDetailsActivity.this, "完成事务！", Toast.LENGTH_SHORT).show();
								//跳转到订单评价
								Intent pinjia = new Intent(MyTaskDetailsActivity.this, EvaluateActivity.class);
								pinjia.putExtra("task", task);
								startActivity(pinjia);
							}
							finish();
							return;
						} else if(status == 1){
							// Statuses 1, -1 and 2 show the server's own msg; any other failing
							// status shows the generic server error.
							errorMsg = msg;
						} else if(status == -1){
							errorMsg = msg;
						} else if(status == 2){
							errorMsg = msg;
						} else {
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim()))
					Toast.makeText(MyTaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}); 
	}
	
	/**
	 * 取消任务
	 */
	private void postCancel(){
		// This request is a POST, with the same m, uid and emandid parameters and a=canceltask.
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "canceltask");
		map.put("uid", user.getId());
		map.put("emandid", task.getId());
		AjaxParams param = new AjaxParams(map);
		
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.api-server.example/api.php", param, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(MyTaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				String errorMsg = "";
				LogOut.i("========", "onSuccess："+t);
				try {
					if(StringUtils.isNotEmpty(t.toString())){
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						obj.getString("msg");
						obj.getString("data");
						// Success shows a toast and finishes without returning; errorMsg stays
						// empty, so no second toast follows.
						if(status == Constants.STATUS_SUCCESS){
							Toast.makeText(MyTaskDetailsActivity.this, "已取消", Toast.LENGTH_SHORT).show();
							finish();
						} else if(status == 1){
							// Every failing status shows the same generic message; the server's
							// msg is not displayed.
							errorMsg = getString(R.string.servers_error);
						} else if(status == -1){
							errorMsg = getString(R.string.servers_error);
						} else if(status == 2){
							errorMsg = getString(R.string.servers_error);
						} else {
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim()))
					Toast.makeText(MyTaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}); 
		
	}

	@Override
	public void onBidSuccess() {
		// Called by the adapter after a bid action; reloading replaces the bid list and may change
		// the task type and the visible buttons.
		getTaskDetails();
	}
	
}
