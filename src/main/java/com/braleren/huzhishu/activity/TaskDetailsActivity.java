/*
 * Shows one task fetched from the server and lets the user bid on it, mark it delivered, collect
 * or uncollect it, share it, or open its addresses in a map search. The flow is init (resolve
 * taskId) → getTaskDetails → initView → showData; views are bound only after the first successful
 * fetch. The fields taskDetails, coll, isTerm and guzhuId are filled by that fetch and then read
 * by the click handlers. A successful collect toggle calls getTaskDetails again, which re-binds
 * the views and repaints all data.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch;
import com.baidu.mapapi.utils.poi.PoiParaOption;
import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.TaskDetails;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.ui.CustomShareBoard;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.ShareConfig;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;
import com.braleren.huzhishu.utils.Utils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看事务详情
 * @ClassName: TaskDetailsActivity
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**投标取消回调*/
    public static final int RESULT_BID_CANCEL=101;
	/**投标*/
    public static final int RESULT_BID_OK=100;
	/**
	 * Set to true by showData once the finish time has passed, which blocks bidding; nothing sets
	 * it back to false.
	 */
	private boolean isTerm= false;
	
	private TextView tv_user,tv_order,tv_theway;
	private TextView tv_price,tv_date,tv_title,tv_details,tv_address;
	private TextView		item_end_date,item_end_date_text;
	private TextView		tv_address2;
	private RelativeLayout rl_location;
	private RelativeLayout rl_location2;
	private CheckBox cb_shiming,cb_shouji,cb_jineng,cb_qianyuan,cb_wanyuan,cb_shiwan;
	private LinearLayout layout_share, layout_collect;
	private ImageView  iv_collect;
	private Button btn_user,btn_submit,btn_complete;
	
	private User user;
	private TaskDetails taskDetails;
	/**事务id*/
	private String taskId="";
	/**
	 * Publisher's uid, filled from the fetched details and passed to CreatorInfoActivity by the
	 * user button.
	 */
	private String guzhuId="";
	/**
	 * Collection state from the server: "0" means not collected and "1" means collected;
	 * getCollect reads it to pick add or delete.
	 */
	private String coll="0";
	private View layout_mask;
	/**
	 * Success message chosen in getCollect before the request, so the async callback can show the
	 * right text.
	 */
	private String tip="";
	/**
	 * Task id passed in extras by the collect and pay entry points; used instead of the Task
	 * object when non-empty.
	 */
	private String emandid;
	/**
	 * Entry point tag ("collect", "pay", "push" or other) that decides where taskId comes from.
	 */
	private String from;
	/**
	 * True when opened from the attending list; only then can a type 1 task show the complete
	 * button.
	 */
	private boolean isFromAttending;
	//接收参数
	private Task task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.task_details_activity);				
		super.onCreate(savedInstanceState);
		
		init();
	}

	/**
	 * Resolves taskId from the launching intent, then starts the fetch. The intent must carry
	 * extras. A non-empty emandid with from "collect" or "pay" wins, "push" reads the "taskId"
	 * extra, and any other case requires the serialized "task" extra.
	 */
	private void init() {
		user=DBHelper.getUser(this);
		task = (Task) getIntent().getSerializableExtra("task");
		isFromAttending  = getIntent().getBooleanExtra("isFromAttending", false);
		emandid=getIntent().getExtras().getString("emandid");
		from=getIntent().getExtras().getString("from");
		if (StringUtils.isNotEmpty(emandid) &&  StringUtils.isEquals(from, "collect") ){
			taskId=emandid;	
		}else if (StringUtils.isNotEmpty(emandid) && StringUtils.isEquals(from, "pay") ) {
			taskId=emandid;
		}else if (StringUtils.isEquals(from, "push") ) {
			taskId=getIntent().getExtras().getString("taskId");
		}
		else {			
			taskId=task.getId();
		}
		getTaskDetails();
	}
	
	/**
	 * Called only from the fetch callback, because it reads taskDetails to choose the buttons. It
	 * may run more than once, re-binding the same listeners each time.
	 */
	private void initView() {
		setTitleName("查看事务");
		requestBackBtn();
		tv_order=(TextView) findViewById(R.id.tv_order);
		tv_theway=(TextView) findViewById(R.id.tv_theway);
		tv_user=(TextView)findViewById(R.id.tv_user);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_date=(TextView) findViewById(R.id.item_date);
		item_end_date= (TextView) findViewById(R.id.item_end_date);
		item_end_date_text= (TextView) findViewById(R.id.item_end_date_text);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_details=(TextView) findViewById(R.id.tv_details);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_address2=(TextView)findViewById(R.id.tv_address2);
		 rl_location=(RelativeLayout)findViewById(R.id.rl_location);
		 rl_location2=(RelativeLayout)findViewById(R.id.rl_location2);
		rl_location.setOnClickListener(this);
		rl_location2.setOnClickListener(this);
		cb_shiming=(CheckBox)findViewById(R.id.cb_shiming);
		cb_shouji=(CheckBox)findViewById(R.id.cb_shouji);
		cb_jineng=(CheckBox)findViewById(R.id.cb_jineng);
		cb_qianyuan=(CheckBox)findViewById(R.id.cb_qianyuan);
		cb_wanyuan=(CheckBox) findViewById(R.id.cb_wanyuan);
		cb_shiwan=(CheckBox)findViewById(R.id.cb_shiwan);
		
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
		iv_collect=(ImageView)findViewById(R.id.iv_collect);
		layout_mask = findViewById(R.id.layout_mask);
		layout_share.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		
		btn_user=(Button)findViewById(R.id.btn_user);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_user.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		
		LogOut.i("========", "taskDetails："+taskDetails.toString());
		// An empty type counts as 0 (open for bids); a non-numeric type throws and is reported by
		// the fetch callback's catch.
		int type = 0;
		if (!StringUtils.isEmpty(taskDetails.getType())) {
			type = Integer.parseInt(taskDetails.getType());
		}
		
		if (type == 0) {
			btn_submit.setVisibility(View.VISIBLE);
			btn_complete.setVisibility(View.GONE);
		} else if (type == 1) {
			btn_submit.setVisibility(View.GONE);
			// For type 1 the complete button's visibility is left as it was unless the page came
			// from the attending list.
			if (isFromAttending) {
				btn_complete.setVisibility(View.VISIBLE);
			}
		} else if (type == 2) {
			btn_submit.setVisibility(View.GONE);
			btn_complete.setVisibility(View.GONE);
		} else if (type == 3) {
			btn_submit.setVisibility(View.GONE);
			btn_complete.setVisibility(View.GONE);
		} else if (type == 4) {
			btn_submit.setVisibility(View.GONE);
			btn_complete.setVisibility(View.GONE);
		} else {
			btn_submit.setVisibility(View.GONE);
			btn_complete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs inside the fetch callback's try block, so any NumberFormatException from the parseInt
	 * calls ends up as the generic server-error toast.
	 */
	private void showData(final TaskDetails res) {
	if (res == null) {
		UIUtils.showToast(this, "数据获取失败，请重试");
	}else{
			int theway=Integer.parseInt(res.getTheway());
			// Quick tasks (theway 1) need both education and real-name states equal to 2;
			// otherwise the page closes before any data is shown.
			if (theway==1){
				//判断用户账号状态
				int educationstates=Integer.parseInt(user.getEducationstates());
				int realnamestates=Integer.parseInt(user.getRealnamestates());
				if (educationstates!=2 || realnamestates!=2) {
					Toast.makeText(getApplicationContext(), "未验证用户，不能查看极速事务", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}
			checkClaim(res.getServiceprovider());
			long add=Long.parseLong(res.getAddtime());
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
			// addtime is in seconds and format expects milliseconds, so it is scaled by 1000; for
			// example, 86400 becomes 86,400,000.
			String addDateTime =  simpleDateFormat.format(add * 1000);	
			String termStr = "";
			try {
				String fL = res.getFinishtime();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date fDate = df.parse(fL);
				Date nowdata = new Date();
				// A positive gap means the deadline is ahead and shows a countdown; zero or
				// negative marks the task expired. If parsing fails, termStr stays empty and
				// isTerm is unchanged.
				long left = fDate.getTime() - nowdata.getTime();	
				if (left > 0) {
					termStr = Utils.getDatePoor(fDate,nowdata) + "到期";
			    } else {
					termStr = "已过期";
					isTerm = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_order.setText(res.getId());
			tv_theway.setText(theway==1?"【极速事务】":"【普通事务】");
			tv_user.setText(res.getNickname());
			tv_price.setText(res.getPrice());

			tv_date.setText(addDateTime);
			item_end_date.setText(res.getFinishtime());
			item_end_date_text.setText(termStr);
			
			tv_title.setText(res.getAword());
			tv_details.setText(res.getContent());

			tv_address.setText(res.getAddname());
			String addname1 = res.getAddname();
			String addname2 = res.getAddname2();
				
			// The second address row stays only when addname2 is non-empty and differs from
			// addname1 after trimming; otherwise it is hidden.
			if (StringUtils.isNotEmpty(addname2)) {
				if (StringUtils.notEquals(addname1.trim(), addname2.trim())) {
					tv_address2.setText(addname2);	
				}else {
					rl_location2.setVisibility(View.GONE);
				}
			}else {
				rl_location2.setVisibility(View.GONE);
			}
		
		//是否收藏
		coll=res.getColl().trim();
		// Values other than "0" and "1" leave the star icon as it is.
		if (StringUtils.isEquals(coll, "0")) {
			iv_collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_star_normal));
			
		}else if (StringUtils.isEquals(coll, "1")) {
			iv_collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_star_select));
		}
	
	}
	}

	/**
	 * 根据serviceprovider的结果判断显示选项
	 * @Title: checkClaim
	 */
	private void checkClaim(String serviceprovider) {
		// Reads a comma-separated list of requirement codes 1–6, each checking one box; "0" clears
		// all six. Codes are applied in order, so "1,0,3" checks the first box, clears everything,
		// then leaves only cb_jineng checked. Unknown codes are ignored, and an empty value
		// changes nothing.
		if (!StringUtils.isEmpty(serviceprovider)) {
			String[] sArray;
			if (serviceprovider.contains(",")) {
				sArray = serviceprovider.split(",");
			} else {
				sArray=new String[1];
				sArray[0]=serviceprovider;
			}
			
			for (int i = 0; i < sArray.length; i++) {
				if (sArray[i].trim().equals("0")) {
					cb_shiming.setChecked(false);
					cb_shouji.setChecked(false);
					cb_jineng.setChecked(false);
					cb_qianyuan.setChecked(false);
					cb_wanyuan.setChecked(false);
					cb_shiwan.setChecked(false);	
				} else if (sArray[i].trim().equals("1")) {
					cb_shiming.setChecked(true);
				} else if (sArray[i].trim().equals("2")) {
					cb_shouji.setChecked(true);
				} else if (sArray[i].trim().equals("3")) {
					cb_jineng.setChecked(true);
				} else if (sArray[i].trim().equals("4")) {
					cb_qianyuan.setChecked(true);
				} else if (sArray[i].trim().equals("5")) {
					cb_wanyuan.setChecked(true);
				} else if (sArray[i].trim().equals("6")) {
					cb_shiwan.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Bidding is refused for expired tasks and for the user's own task. Normal tasks (theway
		// 0) go to BidActivity for a result, while quick tasks bid directly with postBid.
		case R.id.btn_submit:
			if (isTerm) {
				Toast.makeText(this, "该事务已过期", Toast.LENGTH_SHORT).show();
				break;
			}else {
				if (taskDetails.getUid().equals(user.getId())) {
					Toast.makeText(this, "不能对自己的事务投标", Toast.LENGTH_SHORT).show();
					break;
				}
				int theway=Integer.parseInt(taskDetails.getTheway());
				if (theway==0) {
					intent=new Intent(this,BidActivity.class);
					intent.putExtra("taskId", taskId);
					startActivityForResult(intent, 0);
				}else {
					postBid();
				}
			}
			break;
		case R.id.btn_user:
			intent=new Intent(this, CreatorInfoActivity.class);
			intent.putExtra("uid", guzhuId);
			startActivity(intent);
			break;
		case R.id.layout_collect:
			getCollect();
			break;
		case R.id.layout_share:
			// ShareConfig is initialised with this activity before the share board is shown.
			ShareConfig.getInstance().init(this);
			postShare();
			break;
			
		case R.id.btn_complete:
			postJiaogao();
			break;
		case R.id.rl_location:
			startPoiNearbySearch(taskDetails.getLat(), taskDetails.getLng(), taskDetails.getAddname());
			break;
		case R.id.rl_location2:
			startPoiNearbySearch(taskDetails.getLat2(), taskDetails.getLng2(), taskDetails.getAddname2());
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Any request code is accepted. Only RESULT_BID_OK is forwarded to the caller and closes this
	 * page; a cancel or other result keeps it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_BID_OK) {
			setResult(RESULT_BID_OK);
			finish();
		}
	}

	/**
	 * 提交交稿
	 * @Title: postJiaogao
	 */
	private void postJiaogao() {
		// Sends a GET with action jiaogao for the current user and task. On success the page
		// closes; statuses 1, -1 and 2 show the server's msg, and other statuses or parse errors
		// show the generic server error. An empty body only dismisses the dialog.
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "jiaogao");
		map.put("uid", user.getId());
		map.put("emandid", taskId);
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp http = new FinalHttp();
		http.get("http://www.server.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				
 				Toast.makeText(TaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t);
				try {
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						String data = obj.getString("data");

						if (status == Constants.STATUS_SUCCESS) {	//提交成功
							Toast.makeText(TaskDetailsActivity.this, "交付成功，等待对方验收", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}else if (status == 1) {
							errorMsg =  msg;
						} else if (status == -1) {
							errorMsg =  msg;
						} else if (status == 2) {
							errorMsg =  msg;
						} else {
							errorMsg =  getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg =  getString(R.string.servers_error);
				}
				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(TaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 投标
	 * @Title: postBid
	 */
	private void postBid() {
		// Sends the quick bid as a POST. Each known status maps to a fixed toast, and success
		// closes the page. Only JSONException is caught here.
		Map<String, String> map=new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "bid");
		map.put("uid", user.getId());
		map.put("emandid", taskId);
		AjaxParams param=new AjaxParams(map);
		showDialog();
		FinalHttp http=new FinalHttp();
		http.post("http://www.server.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogOut.debug("错误码："+errorNo);
				dismissDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.network_failure), Toast.LENGTH_SHORT).show();	
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				LogOut.i("========", "onSuccess："+t.toString());
				try { 
					if (StringUtils.isNotEmpty(t.toString())) {								
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						if (status == Constants.STATUS_SUCCESS) {
							Toast.makeText(TaskDetailsActivity.this, "提交成功",Toast.LENGTH_SHORT).show();
							finish();
						}else if (status == 1) {
							Toast.makeText(TaskDetailsActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						}else if (status == -1) {
							Toast.makeText(TaskDetailsActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(TaskDetailsActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(TaskDetailsActivity.this, "请求失败,请稍后重试");
				}
				
			}
		});				
	}
	
	/**
	 * 查看地图
	 * @Title: startPoiNearbySearch
	 */
	public void startPoiNearbySearch(String latStr, String lonStr, String addname) {
		// All three values must be non-empty before parsing; the map search is then centered on
		// the point with the address as keyword and a radius of 2000.
		if (StringUtils.isEmpty(latStr) || StringUtils.isEmpty(lonStr) || StringUtils.isEmpty(addname)) {
			Toast.makeText(this, "地址信息错误", Toast.LENGTH_SHORT).show();
			return;
		}
		double lat = Double.parseDouble(latStr);
		double lon = Double.parseDouble(lonStr);
		
		LatLng ptCenter = new LatLng(lat, lon);

		// Poi周边搜索参数
		PoiParaOption para = new PoiParaOption().key(addname).center(ptCenter)
				.radius(2000);
       
		// Any failure to launch the map search is shown as a toast instead of crashing.
		try {
			BaiduMapPoiSearch.openBaiduMapPoiNearbySearch(para, this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "未能打开地图", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 收藏或取消收藏
	 * @Title: getCollect
	 */
	private void getCollect() {
		// The action is chosen from coll: "0" adds and "1" deletes. For any other value no action
		// parameter is sent.
		Map<String, String> map=new HashMap<String, String>();
		map.put("m", "index");
		if (StringUtils.isEquals(coll, "0")) {
			map.put("a", "addcoll");
			tip="收藏成功";
			
		}else if (StringUtils.isEquals(coll, "1")) {
			map.put("a", "delcoll");
			tip="取消收藏成功";
		}
		
		map.put("emandid", taskId);
		map.put("uid", user.getId());
		AjaxParams param=new AjaxParams(map);
		showDialog();
		LogOut.i("========", "param："+param);
		FinalHttp http=new FinalHttp();
		http.get("http://www.server.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogOut.debug("错误码："+errorNo);
				dismissDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.network_failure), Toast.LENGTH_SHORT).show();	
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				LogOut.i("========", "onSuccess："+t.toString());
				try { 
					if (StringUtils.isNotEmpty(t.toString())) {								
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						// A successful toggle refetches the details, so coll and the star icon are
						// updated from the server rather than flipped locally.
						if (status == Constants.STATUS_SUCCESS) {
							Toast.makeText(TaskDetailsActivity.this, tip, Toast.LENGTH_SHORT).show();
							getTaskDetails();
						}else if (status == 1) {
							Toast.makeText(TaskDetailsActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						}
						else if (status == 2) {
							Toast.makeText(TaskDetailsActivity.this, "事务不存在", Toast.LENGTH_SHORT).show();
						}
						else if (status == 3) {
							Toast.makeText(TaskDetailsActivity.this, "已经收藏", Toast.LENGTH_SHORT).show();
						}
						else if (status == -1) {
							Toast.makeText(TaskDetailsActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(TaskDetailsActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
 					UIUtils.showToast(TaskDetailsActivity.this, "请求失败,请稍后重试");
				}
				
			}
		});	
	}
	
	/**
	 * 获取事务详情
	 * @Title: getTaskDetails
	 */
	private void getTaskDetails() {
		// Fetches the task with action emandview and parses data.emand with Gson into taskDetails.
		// Success with empty data dismisses the dialog and shows nothing.
		showDialog();
		Map<String, String> map=new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "emandview");
		map.put("uid", user.getId());
		map.put("id", taskId);
		
		AjaxParams param=new AjaxParams(map);
		LogOut.i("========", "getdetailmap："+map);
		FinalHttp http=new FinalHttp();
		http.get("http://www.server.example/api.php", param, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				dismissDialog();
 				Toast.makeText(TaskDetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t);
				try {
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj = new JSONObject(t.toString());

						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						String data = obj.getString("data");
						if (status == Constants.STATUS_SUCCESS) {
							if (!StringUtils.isEmpty(data)) {
								JSONObject obj2 = new JSONObject(data);
								Gson gson = new Gson();
								taskDetails = gson.fromJson(obj2.getString("emand"), TaskDetails.class);
								// The publisher uid comes from the fetched details; outside the
								// collect path, a null parse result falls back to the Task passed
								// in the intent.
								if (StringUtils.isNotEmpty(emandid) && StringUtils.isEquals(from, "collect")) {
									guzhuId= taskDetails.getUid();
								} else {
									if (taskDetails != null ) {
										guzhuId= taskDetails.getUid();
									}else {
										guzhuId = task.getUid();
									}
								}
								// initView must run before showData, since showData writes into
								// the views and listeners that initView binds.
								initView();
								showData(taskDetails);
							}
						} else if (status == 1) {
							errorMsg =  msg;
						} else if (status == -1) {
							errorMsg =  msg;
						} else {
							errorMsg =  getString(R.string.servers_error);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					errorMsg =  getString(R.string.servers_error);
				}
				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(TaskDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 分享
	 * @Title: postShare
	 */
	private void postShare() {
		// The mask is shown while the share board is open and is hidden again by the board's
		// dismiss listener.
		layout_mask.setVisibility(View.VISIBLE);
		CustomShareBoard shareBoard = new CustomShareBoard(this);
		shareBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				layout_mask.setVisibility(View.GONE);
			}
		});
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
