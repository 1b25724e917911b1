/*
 * Shows the user's four verification items (mobile, real name, education or skill, and deposit)
 * and how many are still unfinished, and opens the matching screen for each one. On create, the
 * user row cached by DBHelper is drawn at once by showData. On every resume, getUserInfo posts a
 * request for the user's record. A successful reply replaces the user field, is written back
 * through DBHelper.updateUser and is drawn again. The status fields are parsed from the user's
 * string fields in showData, and onClick reads the deposit field when it opens the deposit screen.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateActivity extends BaseActivity implements View.OnClickListener{
	
    /**
     * Loaded from the local database in init and replaced by the server's copy in getUserInfo;
     * showData reads every status from it, so it must be set before showData runs.
     */
    private User user;
    
    //认证
    private Button btn_bzj;
	private Button btn_shiming;
	private Button btn_jineng;
	private Button btn_shouji;
	
	//认证状态
	private TextView num_1;
	private TextView num_2;
	private TextView num_3;
	private TextView num_4;
	
	private ImageView ok_shouji;
	private ImageView ok_jineng;
	private ImageView ok_shiming;
	private ImageView ok_bzj;
	
	//个数
	private TextView tv_count;
	
	private TextView ing_jineng;
	private TextView ing_shiming;
	
	//认证状态
	private int  mobilestates; //1手机验证通过
	private int realnamestates;//1实名验证待审核，2通过，3不通过
	private int educationstates;//1学历验证待审核，2通过，3不通过
	private double baozhengjin;//保证金
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.authenticate_activity);
		super.onCreate(savedInstanceState);
		// This order is required: init loads user and initView binds the views, and showData
		// dereferences both.
		init();
		initView();
		showData();
	}

	private void init() {
		user = DBHelper.getUser(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the verification screens, so
		// statuses changed there are fetched and redrawn.
		getUserInfo();
	}

	private void initView() {
		setTitleName("完善资料");
		requestBackBtn();
		
		tv_count = (TextView)findViewById(R.id.tv_count);
		
		num_1 = (TextView)findViewById(R.id.num_1);
		num_2 = (TextView)findViewById(R.id.num_2);
		num_3 = (TextView)findViewById(R.id.num_3);
		num_4 = (TextView)findViewById(R.id.num_4);
		
		ok_shouji = (ImageView)findViewById(R.id.ok_shouji);
		ok_jineng = (ImageView)findViewById(R.id.ok_jineng);
		ok_shiming = (ImageView)findViewById(R.id.ok_shiming);
		ok_bzj = (ImageView)findViewById(R.id.ok_bzj);
		
		btn_shouji = (Button)findViewById(R.id.btn_shouji);
		btn_jineng = (Button)findViewById(R.id.btn_jineng);
		btn_shiming = (Button)findViewById(R.id.btn_shiming);
		btn_bzj = (Button)findViewById(R.id.btn_bzj);
		
		ing_jineng = (TextView)findViewById(R.id.ing_jineng);
		ing_shiming = (TextView)findViewById(R.id.ing_shiming);
		
		btn_shouji.setOnClickListener(this);
		btn_jineng.setOnClickListener(this);
		btn_shiming.setOnClickListener(this);
		btn_bzj.setOnClickListener(this);
	}

	
	private void showData() {
		// Starts at the number of items (4) and loses one per completed item, so the label shows
		// what is left. For example, mobile 1, real name 1 (pending), education 2 and a deposit
		// below LEVEL_1 give 4 - 1 - 1 = 2.
		int count = 4;
		
		// parseInt throws NumberFormatException if the stored string is not an integer; any value
		// other than 1 is drawn as unverified.
		mobilestates = Integer.parseInt(user.getMobilestates());
		if (mobilestates==1) {
			num_1.setBackgroundResource(R.drawable.authenticate_num_bg_orange);
			ok_shouji.setVisibility(View.VISIBLE);
			btn_shouji.setVisibility(View.INVISIBLE);
			count--;
		}else {
			num_1.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_shouji.setVisibility(View.INVISIBLE);
			btn_shouji.setVisibility(View.VISIBLE);
		}
		
		
		// Only state 2 counts as done; state 1 swaps the button for the in-progress label, and
		// state 3 shows the button again with a failed caption.
		realnamestates = Integer.parseInt(user.getRealnamestates());
		if (realnamestates == 1) {
			num_2.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_shiming.setVisibility(View.INVISIBLE);
			btn_shiming.setVisibility(View.INVISIBLE);
			ing_shiming.setVisibility(View.VISIBLE);
		}else if (realnamestates == 2) {
			num_2.setBackgroundResource(R.drawable.authenticate_num_bg_orange);
			ok_shiming.setVisibility(View.VISIBLE);
			btn_shiming.setVisibility(View.INVISIBLE);
			ing_shiming.setVisibility(View.INVISIBLE);
			count--;
		}else if (realnamestates == 3) {
			num_2.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_shiming.setVisibility(View.INVISIBLE);
			btn_shiming.setVisibility(View.VISIBLE);
			btn_shiming.setText("未通过");
			ing_shiming.setVisibility(View.INVISIBLE);
		}else {
			num_2.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_shiming.setVisibility(View.INVISIBLE);
			btn_shiming.setVisibility(View.VISIBLE);
			ing_shiming.setVisibility(View.INVISIBLE);
		}
		
		educationstates = Integer.parseInt(user.getEducationstates());
		if (educationstates == 1) {
			num_3.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_jineng.setVisibility(View.INVISIBLE);
			btn_jineng.setVisibility(View.INVISIBLE);
			ing_jineng.setVisibility(View.VISIBLE);
		}else if (educationstates == 2) {
			num_3.setBackgroundResource(R.drawable.authenticate_num_bg_orange);
			ok_jineng.setVisibility(View.VISIBLE);
			btn_jineng.setVisibility(View.INVISIBLE);
			ing_jineng.setVisibility(View.INVISIBLE);
			count--;
		}else if (educationstates == 3) {
			num_3.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_jineng.setVisibility(View.INVISIBLE);
			btn_jineng.setVisibility(View.VISIBLE);
			btn_jineng.setText("未通过");
			ing_jineng.setVisibility(View.INVISIBLE);
		}else {
			num_3.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_jineng.setVisibility(View.INVISIBLE);
			btn_jineng.setVisibility(View.VISIBLE);
			ing_jineng.setVisibility(View.INVISIBLE);
		}
		
		// The tiers are tested from the highest down, so only one branch runs, and any amount at
		// or above LEVEL_1 removes one from count. Below LEVEL_3 the button stays visible and
		// names the tier reached; only LEVEL_3 shows the check icon.
		baozhengjin = Double.parseDouble(user.getBaozhengjin());
		if (baozhengjin>=Constants.LEVEL_3) {
			num_4.setBackgroundResource(R.drawable.authenticate_num_bg_orange);
			ok_bzj.setVisibility(View.VISIBLE);
			btn_bzj.setVisibility(View.INVISIBLE);
			
			btn_bzj.setText("十万认证");
			count--;
		}else if (baozhengjin>=Constants.LEVEL_2) {
			num_4.setBackgroundResource(R.drawable.authenticate_num_bg_orange);
			ok_bzj.setVisibility(View.INVISIBLE);
			btn_bzj.setVisibility(View.VISIBLE);
			btn_bzj.setText("万元认证");
			count--;
		}else if (baozhengjin>=Constants.LEVEL_1) {
			num_4.setBackgroundResource(R.drawable.authenticate_num_bg_orange);
			ok_bzj.setVisibility(View.INVISIBLE);
			btn_bzj.setVisibility(View.VISIBLE);
			btn_bzj.setText("千元认证");
			count--;
		}else {
			num_4.setBackgroundResource(R.drawable.authenticate_num_bg_gray);
			ok_bzj.setVisibility(View.INVISIBLE);
			btn_bzj.setVisibility(View.VISIBLE);
		}
		
		// Appending "" turns the int into text; passing the int alone would call the setText
		// overload that takes a resource id.
		tv_count.setText(count+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shouji:
			startActivity(new Intent(this, AuthenticateForMobileActivity.class));
			break;
		case R.id.btn_shiming:
			startActivity(new Intent(this, AuthenticateForShimingActivity.class));
			break;
		case R.id.btn_jineng:
			startActivity(new Intent(this, AuthenticateForJinengActivity.class));
			break;
		case R.id.btn_bzj:
			Intent intent = new Intent(this, BaozhengjinActivity.class);
			// Passes the deposit as a double, parsed from user in the most recent showData.
			intent.putExtra("baozhengjin",baozhengjin);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Posts the user id to the server and, on a success status with a data payload, replaces and
	 * persists the user and then redraws the screen. Every other outcome only shows a toast.
	 */
	private void getUserInfo() {
		//如果没有网络连接
        if (!NetworkUtils.isNetworkConnected(this)) {
            // With no connection, no request is sent and the screen keeps the cached values drawn
            // in onCreate.
            Toast.makeText( this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
        } else {

            Map<String, String> map = new HashMap<String, String>();
            map.put("m", "index");
            map.put("a", "getuserinfo");
            map.put("userId", user.getId());
            AjaxParams param = new AjaxParams(map);
            FinalHttp finalHttp = new FinalHttp();
            finalHttp.post("http://www.appserver.example/api.php", param, new AjaxCallBack<Object>() {
				
            	@Override
           	 	public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    LogOut.debug("错误码：" + errorNo);
                    // On a network failure, user and the screen stay as they were.
                    Toast.makeText(AuthenticateActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // Stays empty on the paths that need no message, so the toast at the end is
                    // skipped; for example, a success reply or an empty body shows nothing.
                    String errorMsg = ""; //提醒信息
                    LogOut.i("========", "onSuccess：" + t.toString());
                    try {
                        if (StringUtils.isNotEmpty(t.toString())) {
                            JSONObject obj = new JSONObject(t.toString());
                            // getInt and getString throw JSONException when a key is missing, and
                            // that lands in the server-error branch below.
                            int status = obj.getInt("status");
                            String msg = obj.getString("msg");
                            String data = obj.getString("data");					
                            if (status==Constants.STATUS_SUCCESS) {
                            	// A success reply with empty data leaves the cached user in place.
                            	if (StringUtils.isNotEmpty(data)) {
									
	                            	Gson gson = new Gson();
	                            	
	                            	user = gson.fromJson(data,User.class);
	                            	
	                            	// The record is stored before it is drawn, so the next
	                            	// onCreate reads the refreshed values through
	                            	// DBHelper.getUser.
	                            	DBHelper.updateUser(AuthenticateActivity.this,user);
	                            	showData();
                            	}
                            }else if (status == 1) {
                                errorMsg = msg;
                            }else {
                            	errorMsg = msg;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON gives the generic server-error message.
                        errorMsg = getString(R.string.servers_error);
                    }

                    // 提示信息
                    if (!StringUtils.isEmpty(errorMsg.trim()))
                        Toast.makeText(AuthenticateActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
			});
        }
	}
}
