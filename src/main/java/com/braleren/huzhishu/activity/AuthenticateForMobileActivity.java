/*
 * Verifies a phone number in two steps on one form. The get-code button asks the server to send a
 * code to the number, and the submit button sends the number with the typed code for checking.
 * Both requests carry the stored user's id, show the wait dialog and toast the server's msg. Only
 * a successful check closes the page.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证：获取短信验证码并提交
 */
public class AuthenticateForMobileActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_mobile, et_code;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.authenticate_for_mobile_activity);
		super.onCreate(savedInstanceState);
		setTitleName("手机验证");
		requestBackBtn();
		// Expects a stored user; its id is sent with both requests.
		user = DBHelper.getUser(this);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		findViewById(R.id.tv_getcode).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, but only the submit path requires the code.
		String mobile = et_mobile.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		if (StringUtils.isEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("uid", user.getId());
		map.put("mobile", mobile);
		// The clicked view picks the action. tv_getcode sends sendcode without a code, while any
		// other view needs a non-empty code and sends checkmobile with it.
		if (v.getId() == R.id.tv_getcode) {
			map.put("a", "sendcode");
		} else if (StringUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		} else {
			map.put("a", "checkmobile");
			map.put("code", code);
		}
		post(map);
	}

	/**
	 * map is final so the callback can read its "a" entry and tell which step the reply answers.
	 */
	private void post(final Map<String, String> map) {
		showDialog();
		new FinalHttp().post("http://www.service.example/api.php", new AjaxParams(map), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(AuthenticateForMobileActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());
				try {
					JSONObject obj = new JSONObject(t.toString());
					Toast.makeText(AuthenticateForMobileActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					// Status 0 counts as success here. A successful sendcode leaves the page open
					// so the received code can be typed in.
					if (obj.getInt("status") == 0 && "checkmobile".equals(map.get("a"))) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the body is not JSON or lacks msg or status; the page stays
					// open.
					Toast.makeText(AuthenticateForMobileActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
