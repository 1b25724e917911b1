/*
 * Logs in with a phone number and password. Once both fields are filled, it posts them. On a
 * success status it parses data into a User, saves it through DBHelper, opens MainActivity and
 * closes itself. Other statuses show the server's msg, and network or parse failures show fixed
 * error strings.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.MainActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText login_user_name;
	private EditText login_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		super.onCreate(savedInstanceState);
		setTitleName(getString(R.string.login));
		login_user_name = (EditText) findViewById(R.id.login_user_name);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String mobile = login_user_name.getText().toString().trim();
		// The password is not trimmed, so surrounding spaces are sent as typed, while the phone
		// number is trimmed.
		String password = login_password.getText().toString();
		if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			postLogin(mobile, password);
		}
	}

	private void postLogin(String mobile, String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "login");
		map.put("mobile", mobile);
		map.put("password", password);
		showDialog();
		new FinalHttp().post("http://www.service.example/api.php", new AjaxParams(map), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The error code goes only to the log; the user sees the generic network toast.
				LogOut.debug("错误码：" + errorNo);
				dismissDialog();
				Toast.makeText(LoginActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());
				try {
					JSONObject obj = new JSONObject(t.toString());
					int status = obj.getInt("status");
					String msg = obj.getString("msg");
					if (status == Constants.STATUS_SUCCESS) {
						// Gson maps the data field onto User, ignoring keys that match no User
						// field.
						User user = new Gson().fromJson(obj.getString("data"), User.class);
						// Saving before opening MainActivity lets later pages read this user
						// through DBHelper.getUser.
						DBHelper.updateUser(LoginActivity.this, user);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// finish removes the login page, so back from MainActivity does not return
						// to it.
						finish();
					} else {
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks status, msg or, on success, data.
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
