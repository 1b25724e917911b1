/*
 * Shows another user's creator profile: basic details, three ratings, optional document images,
 * two task lists in tabs, and a button that opens a chat with that user. onCreate wires the views
 * and paints the user object passed with the intent. It then refetches the profile by the intent's
 * uid and repaints it, adding the images. The tab listener loads a task list whenever its tab is
 * shown and that list is still null or empty. The field otherUser is read by nearly every step and
 * is replaced when the profile request succeeds.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.easemob.ui.ChatActivity;
import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.adapter.CreatorCreateInfoAdapter;
import com.braleren.huzhishu.adapter.CreatorInfoAdapter;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.dialog.ImageDialog;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.PXUtil;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatorInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private RadioGroup radiogroup;
	private LinearLayout tabView0,tabView1,tabView2,tabView3;
	private View line_0,line_1,line_2,line_3;
	
	private ListView listview_0,listview_1;
	private TextView tv_empty_0,tv_empty_1;
	private CreatorCreateInfoAdapter createAdapter;
	private CreatorInfoAdapter infoAdapter;
	/**
	 * Both lists stay null until their first successful load; the tab listener treats null or
	 * empty as "not loaded yet" and requests again.
	 */
	private ArrayList<Task> createTaskList,infoTaskList;
	
	/**
	 * otherUser is the profile being viewed, first taken from the intent and later replaced by the
	 * server copy; user is the local account read from the database and is only used to block
	 * chatting with oneself.
	 */
	private User otherUser,user;
	private ImageView header,iv_level;
	private TextView tv_name,tv_sign,tv_note,tv_address;
	private TextView tv_score1,tv_score2,tv_score3;
	private RatingBar rb_1,rb_2,rb_3;
	
	private ViewGroup ll_content;
	
	private BitmapDrawable defDrawable;  		//默认头像
	private FinalBitmap finalBitmap;				//网络加载图片
	
	/**
	 * When this is 1, the send-message button is hidden; any other value, including the default 0
	 * when the extra is absent, shows it.
	 */
	private int from;
	/**
	 * This id is the only one used to request the profile. The task-list requests prefer
	 * otherUser's id and fall back to this one.
	 */
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate runs, so the base class's onCreate already
		// sees the content view.
		setContentView(R.layout.creator_info_activity);
		super.onCreate(savedInstanceState);
		
		init();
		initView();
		// initTabView must run before initTabBtn, because initTabBtn clicks the first tab right
		// away and its listener changes the visibility of tabView0 to tabView3.
		initTabView();
		initTabBtn();
		// Each list request is asynchronous, so the adapter and empty label set up here exist by
		// the time the first tab's request returns.
		initList_0();
		initList_1();
		
		// This paints the intent's copy at once, which may be null. getUserInfo then repaints with
		// server data.
		showData();
		getUserInfo();
	}

	private void init() {
		otherUser=(User) getIntent().getSerializableExtra("otherUser");
		uid=getIntent().getStringExtra("uid");
		from=getIntent().getIntExtra("from", 0);//1:隐藏发送消息按钮
		user=DBHelper.getUser(this);
		
		finalBitmap=FinalBitmap.create(this);
		defDrawable=(BitmapDrawable) getResources().getDrawable(R.drawable.def_header);
	}

	private void initView() {
		setTitleName("创作者个人页面");
		requestBackBtn();
		
		header=(ImageView) findViewById(R.id.header);
		tv_sign=(TextView) findViewById(R.id.tv_sign);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_note=(TextView) findViewById(R.id.tv_note);
		tv_name=(TextView) findViewById(R.id.tv_name);
		iv_level=(ImageView) findViewById(R.id.iv_level);
		
		tv_score1=(TextView) findViewById(R.id.tv_score1);
		tv_score2=(TextView) findViewById(R.id.tv_score2);
		tv_score3=(TextView) findViewById(R.id.tv_score3);
		rb_1=(RatingBar) findViewById(R.id.rb_1);
		rb_2=(RatingBar) findViewById(R.id.rb_2);
		rb_3=(RatingBar) findViewById(R.id.rb_3);
		
		Button btn_send=(Button) findViewById(R.id.bt_send);
		btn_send.setOnClickListener(this);
		if(from==1){
			btn_send.setVisibility(View.GONE);
		}else{
			btn_send.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * This does nothing when no user is known yet. Ratings arrive as strings and are shown twice:
	 * as raw text in a TextView and as a parsed value on the matching RatingBar.
	 */
	private void showData() {
		if(otherUser!=null){
			tv_sign.setText(otherUser.getSignature());
			tv_address.setText(otherUser.getAddname());
			tv_note.setText(otherUser.getNote());
			tv_name.setText(otherUser.getNickname());
			iv_level.setBackgroundResource(Constants.getLevelIcon(otherUser.getBaozhengjin()));
			
			//头像	
			String url=otherUser.getHeadimg();
			finalBitmap.display(header, url, defDrawable.getBitmap(), defDrawable.getBitmap());
			
			//评分			
			tv_score1.setText(otherUser.getRate());
			tv_score2.setText(otherUser.getService_rate());
			tv_score3.setText(otherUser.getZongherate());
			
			String scoreStr1=otherUser.getRate();
			// For example "4.5" gives a 4.5 rating, and an empty string gives 0. Any non-empty
			// text must be a number that Float.parseFloat can read.
			float progress1=parseRate(scoreStr1);
			rb_1.setRating(progress1);

			String scoreStr2=otherUser.getService_rate();
			float progress2=parseRate(scoreStr2);
			rb_2.setRating(progress2);
			
			String scoreStr3=otherUser.getZongherate();
			float progress3=parseRate(scoreStr3);
			rb_3.setRating(progress3);
			
		}
	}
	
	/** A user who has not been rated yet has an empty or missing rating, shown as 0. */
	private float parseRate(String rate) {
		return StringUtils.isEmpty(rate) ? 0 : Float.parseFloat(rate);
	}

	//显示图片
	private void showImage() {
		// This runs only after a successful profile fetch, and each call appends new views to
		// ll_content without clearing it.
		if(otherUser!=null){
			ll_content=(ViewGroup) findViewById(R.id.ll_content);
			TextView tv_image=(TextView) findViewById(R.id.tv_image);
			View line_image=findViewById(R.id.line_image);
			
			// One 70dp square size with a 10dp left margin is shared by all three thumbnails, so
			// they sit side by side in a row.
			LinearLayout.LayoutParams params=
					new LinearLayout.LayoutParams(PXUtil.dp2px(this, 70), PXUtil.dp2px(this, 70));
			params.setMargins(PXUtil.dp2px(this, 10), 0, 0, 0);
			//1
			if (StringUtils.isNotEmpty(otherUser.getEducationpics())) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				finalBitmap.display(imageView, otherUser.getEducationpics(), defDrawable.getBitmap(), defDrawable.getBitmap());
				ll_content.addView(imageView);
				
				tv_image.setVisibility(View.VISIBLE);
				line_image.setVisibility(View.VISIBLE);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click handler reads otherUser when clicked, not when the view was
						// built, so it opens the current user's image.
						ImageDialog dlg=new ImageDialog(CreatorInfoActivity.this,otherUser.getEducationpics());
						dlg.show();
					}
				});
			}
			
			//2
			if (StringUtils.isNotEmpty(otherUser.getCardz())) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				finalBitmap.display(imageView, otherUser.getCardz(), defDrawable.getBitmap(), defDrawable.getBitmap());
				ll_content.addView(imageView);
				
				tv_image.setVisibility(View.VISIBLE);
				line_image.setVisibility(View.VISIBLE);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageDialog dlg=new ImageDialog(CreatorInfoActivity.this,otherUser.getCardz());
						dlg.show();
					}
				});
			}
			
			//3
			if (StringUtils.isNotEmpty(otherUser.getCardf())) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				finalBitmap.display(imageView, otherUser.getCardf(), defDrawable.getBitmap(), defDrawable.getBitmap());
				ll_content.addView(imageView);
				
				tv_image.setVisibility(View.VISIBLE);
				line_image.setVisibility(View.VISIBLE);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageDialog dlg=new ImageDialog(CreatorInfoActivity.this,otherUser.getCardf());
						dlg.show();
					}
				});
			}

		}
	}

	private void initTabBtn() {
		radiogroup=(RadioGroup) findViewById(R.id.radiogroup);
		line_0=findViewById(R.id.line_0);
		line_1=findViewById(R.id.line_1);
		line_2=findViewById(R.id.line_2);
		line_3=findViewById(R.id.line_3);

		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every indicator line and tab body is hidden first, so exactly the checked tab's
				// pair is left visible.
				line_0.setVisibility(View.INVISIBLE);
				line_1.setVisibility(View.INVISIBLE);
				line_2.setVisibility(View.INVISIBLE);
				line_3.setVisibility(View.INVISIBLE);
				//隐藏所有tab_view
				tabView0.setVisibility(View.GONE);
				tabView1.setVisibility(View.GONE);	
				tabView2.setVisibility(View.GONE);
				tabView3.setVisibility(View.GONE);
				
				// Tabs are matched by child position in the RadioGroup, not by fixed ids. The
				// group must have at least four children, or getChildAt returns null here.
				if (checkedId == group.getChildAt(0).getId()) {
					line_0.setVisibility(View.VISIBLE);
					tabView0.setVisibility(View.VISIBLE);
					//加载数据
					if(createTaskList==null||createTaskList.size()==0){//暂无数据
						getTaskList_0();
					}
				}
				if (checkedId == group.getChildAt(1).getId()) {
					line_1.setVisibility(View.VISIBLE);
					tabView1.setVisibility(View.VISIBLE);
					//加载数据
					if(infoTaskList==null||infoTaskList.size()==0){
						// The second list is requested with an empty type filter.
						getTaskList_1("");
					}
				}
				// The last two tabs only switch visibility and load nothing.
				if (checkedId == group.getChildAt(2).getId()) {
					line_2.setVisibility(View.VISIBLE);
					tabView2.setVisibility(View.VISIBLE);
				}
				if (checkedId == group.getChildAt(3).getId()) {
					line_3.setVisibility(View.VISIBLE);
					tabView3.setVisibility(View.VISIBLE);
				}
			}
		});

		View defaultBtn = radiogroup.getChildAt(0);
		// performClick checks the first radio button, which fires the listener above. That shows
		// tab 0 and starts its first list request during onCreate.
		defaultBtn.performClick();

	}
	
	private void initTabView() {
		tabView0=(LinearLayout) findViewById(R.id.tab_view_0);
		tabView1=(LinearLayout) findViewById(R.id.tab_view_1);
		tabView2=(LinearLayout) findViewById(R.id.tab_view_2);
		tabView3=(LinearLayout) findViewById(R.id.tab_view_3);
	}
	
	private void initList_0() {
		tv_empty_0=(TextView) findViewById(R.id.tv_empty_0);
		listview_0=(ListView) findViewById(R.id.listview_0);
		createAdapter=new CreatorCreateInfoAdapter(this);
		listview_0.setAdapter(createAdapter);
		listview_0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}
	
	private void initList_1() {
		tv_empty_1=(TextView) findViewById(R.id.tv_empty_1);
		listview_1=(ListView) findViewById(R.id.listview_1);
		infoAdapter=new CreatorInfoAdapter(this);
		listview_1.setAdapter(infoAdapter);
		listview_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//给对方发送消息
		case R.id.bt_send:
			// otherUser is null only if no user came with the intent and the fetch has not filled
			// it yet.
			if(otherUser==null){
				Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// user comes from the local database. The ids are compared to stop a chat with one's
			// own account.
			if(user.getId().equals(otherUser.getId())){
				Toast.makeText(this, "不能跟自己聊天", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String nickName=otherUser.getNickname();
			// The chat title falls back to the chat account name when there is no nickname. The
			// chat account itself must exist, or the chat is refused.
			if(StringUtils.isEmpty(nickName)){
				nickName=otherUser.getHuanxinuser();
			}
			String toChatUsername=otherUser.getHuanxinuser();
			if(StringUtils.isEmpty(toChatUsername)){
				Toast.makeText(this, "该用户无聊天账号", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent=new Intent(this,ChatActivity.class);
			intent.putExtra("userId", toChatUsername);
			intent.putExtra("userName", nickName);
			startActivity(intent);
			break;
		}		
	}
	
	//获取用户信息
		private void getUserInfo() {
			// Without a connection, no request is made and the screen keeps whatever the intent
			// supplied.
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
				return;
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "index");
			map.put("a", "getuserinfo");
			// The profile is always looked up by the intent's uid, even if otherUser already has
			// an id.
			map.put("userId", uid);

			AjaxParams param = new AjaxParams(map);
			
			showDialog();
			FinalHttp fh = new FinalHttp();
			fh.post("http://www.service.example/api.php", param, new AjaxCallBack<Object>() {
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogOut.debug("错误码：" + errorNo);
					dismissDialog();
					Toast.makeText(CreatorInfoActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dismissDialog();
					LogOut.i("========", "onSuccess：" + t.toString());
					try {
						if (StringUtils.isNotEmpty(t.toString())) {
							JSONObject obj = new JSONObject(t.toString());
							int status = obj.getInt("status");
							// The value is discarded, but getString still throws JSONException
							// when "msg" or "data" is missing. That sends the response to the
							// catch block.
							obj.getString("msg");
							String data = obj.getString("data");
							if (status == Constants.STATUS_SUCCESS) { // 请求成功
								// Only a success status with non-empty data replaces otherUser.
								// Then showData repaints the text and ratings, and showImage adds
								// the thumbnails.
								if (StringUtils.isNotEmpty(data)) {
									Gson gson = new Gson();
									otherUser = gson.fromJson(data, User.class);
									showData();
									showImage();
								}
							} else if (status == 1) {
								Toast.makeText(CreatorInfoActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();							
							} else {
								Toast.makeText(CreatorInfoActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIUtils.showToast(CreatorInfoActivity.this, "网络错误,请稍后重试");
					}

				}
			});
		}

		
		//获取任务列表
		private void getTaskList_0() {
			// This local uid shadows the field. otherUser's id wins when a user is known;
			// otherwise the intent's uid is used, and the request is skipped if that is empty too.
			String uid;
			if(otherUser!=null){
				uid=otherUser.getId();
			}else{
				if(StringUtils.isEmpty(this.uid)){
					return;
				}
				uid=this.uid;
			}
			
			Map<String,String> map=new HashMap<String,String>();
			map.put("m", "index");
			map.put("a", "myorder");
			
			map.put("uid", uid);
			map.put("type", "");
			// This request asks for the "myorder" action with an empty type and theway set to 0.
			// The other list request asks for "heorder" and sends no theway.
			map.put("theway", "0");
			
			AjaxParams param=new AjaxParams(map);
			
			showDialog();
			FinalHttp fh=new FinalHttp();
			fh.get("http://www.service.example/api.php", param, new AjaxCallBack<Object>() {
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissDialog();
					Toast.makeText(CreatorInfoActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dismissDialog();
					String errorMsg="";
					LogOut.i("========", "onSuccess：" + t);
					try {
						if(StringUtils.isNotEmpty(t.toString())){
							JSONObject obj=new JSONObject(t.toString());
							int status=obj.getInt("status");
							obj.getString("msg");
							String data=obj.getString("data");
							
							if(status==Constants.STATUS_SUCCESS){
								// A fresh empty list is set first, so an empty data string still
								// marks the request as done and the adapter shows no rows, with
								// the empty label visible.
								createTaskList=new ArrayList<Task>();
								
								if(!StringUtils.isEmpty(data)){
									Gson gson=new Gson();
									createTaskList=gson.fromJson(data, new TypeToken<ArrayList<Task>>(){}.getType());
									tv_empty_0.setVisibility(View.GONE);
								}else{
									tv_empty_0.setVisibility(View.VISIBLE);
								}
								
								createAdapter.setData(createTaskList);
								
							}else if(status==1){
								Toast.makeText(CreatorInfoActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
								return;
							}else if(status==-1){
								Toast.makeText(CreatorInfoActivity.this, "无数据", Toast.LENGTH_SHORT).show();
								return;
							}else{
								errorMsg=getString(R.string.servers_error);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg=getString(R.string.servers_error);
					}
					// errorMsg is only set for an unknown status or an exception, so a successful
					// load shows no toast.
					if(!StringUtils.isEmpty(errorMsg.trim())){
						Toast.makeText(CreatorInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		
		


		//获取任务列表
		private void getTaskList_1(String type) {
			// The id is chosen the same way as in getTaskList_0, and the request is skipped when
			// neither source has one.
			String uid;
			if(otherUser!=null){
				uid=otherUser.getId();
			}else{
				if(StringUtils.isEmpty(this.uid)){
					return;
				}
				uid=this.uid;
			}
			
			Map<String,String> map=new HashMap<String,String>();
			map.put("m", "index");
			map.put("a", "heorder");
			
			map.put("uid", uid);
			// type is sent as given. The only call here passes an empty string.
			map.put("type", type);
			
			AjaxParams param=new AjaxParams(map);
			
			showDialog();
			FinalHttp fh=new FinalHttp();
			fh.get("http://www.service.example/api.php", param, new AjaxCallBack<Object>() {
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissDialog();
					Toast.makeText(CreatorInfoActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dismissDialog();
					String errorMsg="";
					LogOut.i("========", "onSuccess：" + t);
					try {
						if(StringUtils.isNotEmpty(t.toString())){
							JSONObject obj=new JSONObject(t.toString());
							int status=obj.getInt("status");
							obj.getString("msg");
							String data=obj.getString("data");
							
							if(status==Constants.STATUS_SUCCESS){
								// This mirrors getTaskList_0: the list is reset, the parsed rows
								// replace it when data is non-empty, and the result goes to the
								// second tab's adapter and empty label.
								infoTaskList=new ArrayList<Task>();
								
								if(!StringUtils.isEmpty(data)){
									Gson gson=new Gson();
									infoTaskList=gson.fromJson(data, new TypeToken<ArrayList<Task>>(){}.getType());
									tv_empty_1.setVisibility(View.GONE);
								}else{
									tv_empty_1.setVisibility(View.VISIBLE);
								}
								
								infoAdapter.setData(infoTaskList);
								
							}else if(status==1){
								Toast.makeText(CreatorInfoActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
								return;
							}else if(status==-1){
								Toast.makeText(CreatorInfoActivity.this, "无数据", Toast.LENGTH_SHORT).show();
								return;
							}else{
								errorMsg=getString(R.string.servers_error);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg=getString(R.string.servers_error);
					}
					if(!StringUtils.isEmpty(errorMsg.trim())){
						Toast.makeText(CreatorInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

}
