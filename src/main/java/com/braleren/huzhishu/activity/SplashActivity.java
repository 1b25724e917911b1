/*
 * Shows the welcome image for one second, then opens the login screen when no user is stored
 * locally, or the main screen otherwise. On start it reads the stored user from DBHelper. If there
 * is one and the network is up, it posts a getuserinfo request and writes the Gson-parsed reply
 * back through DBHelper.updateUser. It also saves the screen width into Constants.deviceWidth. The
 * Timer built in onCreate is kept in a field so that onDestroy can cancel it.
 */
package com.braleren.huzhishu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.animation.AlphaAnimation;

import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.MainActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before the timer task navigates away; it is shorter than the 2500 ms
	 * animation, so the screen leaves while the animation is still running.
	 */
	private static final int sleepTime = 1000; // 延迟时间
	/**
	 * Directory on external storage used by write and isExist; defult.png sits directly inside it.
	 */
	String filePath = Environment.getExternalStorageDirectory() + "/huzhishu";
	private User user ;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);
		// Null when no user is stored; the timer task reads this field to pick the next screen, so
		// it holds the user as loaded at start, not the copy refreshed by getUserInfo.
		user = DBHelper.getUser(this);
		if(user!=null){
			getUserInfo(user);
		}
		setDeviceWidth();
		initTimer();
	}

	@Override
	protected void onDestroy() {
		// timer is assigned in initTimer during onCreate; cancelling drops the pending task if the
		// activity is destroyed before the delay ends.
		timer.cancel();
		super.onDestroy();
	}

	private void setDeviceWidth() {
		Constants.deviceWidth = Utils.getDeviceWidth(this);
	}

	private void initTimer() {
		// Alpha runs from 1.0 to 1.0, so the image stays fully opaque; the animation only holds
		// the view for 2.5 seconds.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(2500);
		findViewById(R.id.iv_welcome).startAnimation(aa);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (user== null) {
					startActivity(new Intent(SplashActivity.this,LoginActivity.class));
					finish();
				} else {
					startActivity(new Intent(SplashActivity.this,MainActivity.class));
					finish();
				}
			}
		};
		timer.schedule(task, sleepTime);// 启动定时调度，经过sleepTime时间后，执行一次任务
	}
	 public void WriteToSD(Context context) {	  
		   // Copies only when the file is absent, so an existing copy is never overwritten.
		   if (!isExist()) {
		    write(context);
		   } 
	 }
	 private void write(Context context) {
		  try {
		   InputStream is = context.getResources().getAssets().open("defult.png");
		   File file = new File(filePath);
		   
		   if (!file.exists()) {
		    file.mkdirs();
		   }
		   // Copies the asset in 512-byte chunks until read returns -1 at end of stream; any
		   // IOException is printed and the method returns.
		   FileOutputStream fos = new FileOutputStream(filePath + "/" + "defult.png");
		   byte[] buf = new byte[512];
		   int len = 0;
		   while ((len = is.read(buf)) > 0) {
		    fos.write(buf, 0, len);
		   }
		   fos.flush();
		   fos.close();
		   is.close();
		   System.out.println("success");
		  } catch (IOException e) {
		   e.printStackTrace();
		  }
		 }
	 private boolean isExist() {
		  File file = new File(filePath + "/" + "defult.png");
		  return file.exists();
		 }
	private void getUserInfo(final User user) {
		// With no network nothing is sent and the stored user stays as it is.
		if(!NetworkUtils.isNetworkConnected(this)){
			
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "index");
			map.put("a", "getuserinfo");
			map.put("userId", user.getId());
			AjaxParams param = new AjaxParams(map);
			FinalHttp f = new FinalHttp();
			f.post("http://www.service.example/api.php", param, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogOut.debug("错误码：" + errorNo);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					LogOut.i("========", "onSuccess：" + t.toString());
					try {
						// An empty reply is ignored.
						if(!StringUtils.isNotEmpty(t.toString())){
							return;
						}
						JSONObject obj = new JSONObject(t.toString());
						// getInt and getString throw JSONException when a key is missing, which
						// skips the update; the msg value is discarded.
						int status = obj.getInt("status");
						obj.getString("msg");
						String data = obj.getString("data");
						if(status==Constants.STATUS_SUCCESS){
							if(StringUtils.isNotEmpty(data)){
								Gson gson = new Gson();
								// The parsed user replaces the stored one only when status equals
								// Constants.STATUS_SUCCESS and data is non-empty.
								User user = gson.fromJson(data, User.class);
								DBHelper.updateUser(SplashActivity.this, user);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
}
