/*
 * Shows one task received through the "task" intent extra and lets its publisher act on it.
 * onCreate must run init before initView and showData, because both read the task. initView picks
 * which of the five action buttons appear from the task's numeric type, and showData fills the
 * text fields and certification badges. Each resume calls getTaskDetails, whose reply goes to
 * parseBids to update the task's price, pick the winning bid and redraw through showData. The
 * onClick handler starts the cancel or acceptance requests, or opens other screens with the task
 * or the bid's user id.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Bid;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpeedTaskDetailsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * vars for user related.
	 */
	private User user;
	/**
	 * The task passed in by the list screen. parseBids overwrites its price with the value the
	 * server returns.
	 */
	private Task task;
	/**
	 * Stays null until parseBids finds a bid whose type is 2, 3 or 4. It is never cleared, so a
	 * later reply without such a bid keeps the earlier one. btn_user does nothing while it is
	 * null.
	 */
	private Bid bid;
	/**
	 * vars for views.
	 */
	private TextView tv_order;
	private TextView tv_user;
	private TextView tv_price;
	private TextView tv_date;
	private TextView tv_title;
	private TextView tv_details;
	private Button btn_send,btn_cancel,btn_user,btn_hege,btn_buhege;
	
	private LinearLayout renzheng_shiming;
	private LinearLayout renzheng_shouji;
	private LinearLayout renzheng_jineng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup the base class does in
		// onCreate finds this layout.
		setContentView(R.layout.my_speed_task_details_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		showData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the bid and price are fetched again whenever the screen returns
		// to the foreground.
		getTaskDetails();
	}
	
	private void init(){
		user = DBHelper.getUser(this);
		task = (Task)getIntent().getSerializableExtra("task");
	}
	
	private void initView(){
		setTitleName("查看事务");
		requestBackBtn();
		tv_order = (TextView)findViewById(R.id.tv_order);
		tv_user = (TextView)findViewById(R.id.tv_user);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_date = (TextView)findViewById(R.id.item_date);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_details = (TextView)findViewById(R.id.tv_details);
		
		renzheng_shiming = (LinearLayout)findViewById(R.id.renzheng_shiming);
		renzheng_shouji = (LinearLayout)findViewById(R.id.renzheng_shouji);
		renzheng_jineng = (LinearLayout)findViewById(R.id.renzheng_jineng);
		// The badges start hidden. checkClaim only ever turns them visible, so a second showData
		// call keeps any badge already shown.
		renzheng_shiming.setVisibility(View.GONE);
		renzheng_shouji.setVisibility(View.GONE);
		renzheng_jineng.setVisibility(View.GONE);
		
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_user = (Button)findViewById(R.id.btn_user);
		btn_hege = (Button)findViewById(R.id.btn_hege);
		btn_buhege = (Button)findViewById(R.id.btn_buhege);
		btn_send.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_user.setOnClickListener(this);
		btn_hege.setOnClickListener(this);
		btn_buhege.setOnClickListener(this);
		// parseInt throws on a non-numeric or null type, so the task must carry a numeric type
		// string. The mapping is: 0 shows cancel only, 1 and 3 show the user button only, 2 shows
		// the user button plus both acceptance buttons, 4 shows send only, and any other value
		// shows none.
		int status = Integer.parseInt(task.getType());
		if(status == 0){
			btn_send.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_user.setVisibility(View.GONE);
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
		}else if(status == 1){
			btn_send.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_user.setVisibility(View.VISIBLE);
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
		}else if(status == 2){
			btn_send.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_user.setVisibility(View.VISIBLE);
			btn_hege.setVisibility(View.VISIBLE);
			btn_buhege.setVisibility(View.VISIBLE);
		}else if(status == 3){
			btn_send.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_user.setVisibility(View.VISIBLE);
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
		}else if(status == 4){
			btn_send.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			btn_user.setVisibility(View.GONE);
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
		}else{
			btn_send.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_user.setVisibility(View.GONE);
			btn_hege.setVisibility(View.GONE);
			btn_buhege.setVisibility(View.GONE);
		}
	}
	
	private void showData(){
		checkClaim(task.getServiceprovider());
		
		// addtime holds seconds. Multiplying by 1000 gives the milliseconds that SimpleDateFormat
		// expects, and the product is a long, so it cannot overflow int. The date is formatted in
		// the device's default time zone.
		long time = Long.parseLong(task.getAddtime());
		String date = new SimpleDateFormat("yyyy-MM-dd").format(time*1000);
		
		tv_order.setText(task.getId());
		tv_user.setText(task.getNickname());
		tv_price.setText(task.getPrice());
		tv_date.setText(date);
		tv_title.setText(task.getAword());
		tv_details.setText(task.getContent());
	}
	
	/**
	 * service is a comma-separated list of codes. For example, "1, 3" splits into "1" and " 3",
	 * and after trimming it shows the first and third badges. Codes other than 1, 2 and 3 are
	 * ignored, and an empty string shows nothing.
	 */
	private void checkClaim(String service){
		if(!StringUtils.isEmpty(service)){
			String[] claims = null;
			if(service.contains(",")){
				claims = service.split(",");
			} else {
				claims = new String[]{
						service
				};
			}
			
			for (int i = 0; i < claims.length; i++) {
				if(claims[i].trim().equals("1")){
					renzheng_shiming.setVisibility(View.VISIBLE);
				}else if(claims[i].trim().equals("2")){
					renzheng_shouji.setVisibility(View.VISIBLE);
				}else if(claims[i].trim().equals("3")){
					renzheng_jineng.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_send){
			Intent intent = new Intent(this,CreateTaskActivity.class);
			// The task is passed under the "reTask" key to the create screen.
			intent.putExtra("reTask", task);
			startActivity(intent);
		}else if(id == R.id.btn_cancel){
			postCancel();
		}else if(id == R.id.btn_user){
			// The bid is only known after getTaskDetails has returned a bid of type 2 to 4, so a
			// tap before then does nothing.
			if(bid != null){
				Intent intent = new Intent(this,CreatorInfoActivity.class);
				intent.putExtra("uid", bid.getUid());
				startActivity(intent);
			}
		}else if(id == R.id.btn_buhege){
			// The flag is 0 for the fail button and 1 for the pass button, and postYanshou sends
			// it as the "hege" parameter.
			postYanshou(0);
		}else if(id == R.id.btn_hege){
			postYanshou(1);
		}
	}
	
	/**
	 * Sends the acceptance result as a GET request with the user id, task id and the 0/1 flag.
	 */
	private void postYanshou(final int hege){
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "yanshou");
		map.put("uid", user.getId());
		map.put("emandid", task.getId());
		map.put("hege", hege+"");
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.taskapi.example/api.php",param,new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(MySpeedTaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t);
				JSONObject obj;
				try {
					if(StringUtils.isNotEmpty(t.toString())){
						obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						// The value is unused, but getString throws if "data" is missing, which
						// routes the reply to the server-error toast.
						obj.getString("data");
						if(status == Constants.STATUS_SUCCESS){
							// A failed check only shows a toast. A passed check also opens the
							// evaluation screen with the task. In both cases this screen then
							// finishes, and the return skips the error toast below.
							if(hege == 0){
								Toast.makeText(MySpeedTaskDetailsActivity.this, "不合格，事务继续！", Toast.LENGTH_SHORT).show();
							}else if(hege == 1){
								Toast.makeText(MySpeedTaskDetailsActivity.this, "完成事务！", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(MySpeedTaskDetailsActivity.this,EvaluateActivity.class);
				    			intent.putExtra("task", task);
				    			startActivity(intent);
							}
							finish();
							return;
						}else if(status == 1){
							errorMsg = msg;
						}else if(status == -1){
							errorMsg = msg;
						}else if(status == 2){
							errorMsg = msg;
						}else{
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim())){
					Toast.makeText(MySpeedTaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * POST - 取消事务
	 */
	private void postCancel(){
		// Asks the server to cancel this task as a POST request. On success this screen shows a
		// toast and finishes. Every non-success status shows the same generic server-error text,
		// regardless of the server's msg.
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "canceltask");
		map.put("uid", user.getId());
		map.put("emandid", task.getId());
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.taskapi.example/api.php",param,new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(MySpeedTaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t);
				JSONObject obj;
				try {
					// An empty reply skips parsing, leaving errorMsg empty, so no toast is shown.
					if(StringUtils.isNotEmpty(t.toString())){
						obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						obj.getString("msg");
						obj.getString("data");
						if(status == Constants.STATUS_SUCCESS){
				    		Toast.makeText(MySpeedTaskDetailsActivity.this, "已取消", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}else if(status == 1){
							errorMsg = getString(R.string.servers_error);
						}else if(status == -1){
							errorMsg = getString(R.string.servers_error);
						}else if(status == 2){
							errorMsg = getString(R.string.servers_error);
						}else{
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim())){
					Toast.makeText(MySpeedTaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * POST - 重新发布事务
	 */
	@SuppressWarnings("unused")
	private void postReset(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "resettask");
		map.put("uid", user.getId());
		map.put("emandid", task.getId());
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.taskapi.example/api.php",param,new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(MySpeedTaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t);
				JSONObject obj;
				try {
					if(StringUtils.isNotEmpty(t.toString())){
						obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						obj.getString("msg");
						obj.getString("data");
						if(status == Constants.STATUS_SUCCESS){
							Intent intent = new Intent(MySpeedTaskDetailsActivity.this,SpeedTaskActivity.class);
							intent.putExtra("task", task);
							startActivity(intent);
				    		finish();
							return;
						}else if(status == 1){
							errorMsg = getString(R.string.servers_error);
						}else if(status == -1){
							errorMsg = getString(R.string.servers_error);
						}else if(status == 2){
							errorMsg = getString(R.string.servers_error);
						}else{
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim())){
					Toast.makeText(MySpeedTaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * GET - 在详情请求时，获取报价信息
	 */
	private void getTaskDetails(){
		// Fetches the task view with its bids and hands the data object to parseBids.
		Map<String,String> map = new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "emandview");
		map.put("uid", user.getId());
		map.put("id", task.getId());
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.taskapi.example/api.php",param,new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(MySpeedTaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t);
				JSONObject obj;
				try {
					if(StringUtils.isNotEmpty(t.toString())){
						obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						// getString also returns a nested JSON object as its text, which is why
						// data is parsed again with new JSONObject below.
						String data = obj.getString("data");
						if(status == Constants.STATUS_SUCCESS){
							if(!StringUtils.isEmpty(data)){
								// parseBids runs inside this try, so a NumberFormatException from
								// a bad bid type also lands in the catch below and shows the
								// server-error toast.
								parseBids(new JSONObject(data));
							}
						}else if(status == 1){
							errorMsg = msg;
						}else if(status == -1){
							errorMsg = msg;
						}else{
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim())){
					Toast.makeText(MySpeedTaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Reads "bid" as a string first, so an empty value leaves the price, bid and view unchanged. A
	 * missing key or a wrong shape goes to the JSONException handler, which shows the server-error
	 * toast.
	 */
	private void parseBids(JSONObject object){
		try {
			String str = object.getString("bid");
			if(!StringUtils.isEmpty(str)){
				
				// 获取 Emand 的参数。
				JSONObject emandObj = object.getJSONObject("emand");
				// The price from the "emand" object replaces the one the task arrived with, and
				// the showData call below puts it on screen.
				String emandPrice = emandObj.getString("price");
				task.setPrice(emandPrice);
				
				// 获取 bid 的参数。 
				JSONArray jsons = object.getJSONArray("bid");
				for (int i = 0; i < jsons.length(); i++) {
					JSONObject bidObj = jsons.getJSONObject(i);
					// Every field listed here must be present in each bid and its "users" object,
					// because getString and getJSONObject throw on missing keys.
					String id = bidObj.getString("id");
					String uid = bidObj.getString("uid");
					String emandid = bidObj.getString("emandid");
					String money = bidObj.getString("money");
					String type = bidObj.getString("type");
					String finishtime = bidObj.getString("finishtime");
					String note = bidObj.getString("note");
					String addtime = bidObj.getString("addtime");
					
					// 获取 Bid 用户的参数
					JSONObject userObj = bidObj.getJSONObject("users");
					String user_id = userObj.getString("id");
					String user_nickname = userObj.getString("nickname");
					String user_headimg = userObj.getString("headimg");
					String mobilestates = userObj.getString("mobilestates");
					String realnamestates = userObj.getString("realnamestates");
					String educationstates = userObj.getString("educationstates");
					String baozhengjin = userObj.getString("baozhengjin");
					
					int typeInt=Integer.parseInt(type);
					// Each matching bid overwrites the previous one, so the last match wins. For
					// example, bid types 1, 2 and 3 in that order leave bid built from the third
					// entry.
					if(typeInt==2||typeInt==3||typeInt==4){ // 中标的
						bid = new Bid(id, uid, emandid, money, type, finishtime, note, 
								addtime, user_id, user_nickname, user_headimg, 
								mobilestates, realnamestates, educationstates,baozhengjin);
					}
				}
				// Redraws the fields with the updated price. The badges use the task's unchanged
				// service value, so they are redrawn the same as before.
				showData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
		}
		
	}
}
