/*
 * Binds a bank card for the stored user. The bank comes from a spinner filled from the bank string
 * array. The card number must be entered twice identically, and the holder's name must be filled,
 * before the form is posted. The server's msg is toasted on every parsed reply, and a zero status
 * closes the page.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;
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
 * 绑定银行卡
 */
public class BindCardActivity extends BaseActivity implements View.OnClickListener {
	private Spinner spinner;
	private EditText et_card, et_card2, et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_card_activity);
		super.onCreate(savedInstanceState);
		setTitleName("绑定银行卡");
		requestBackBtn();
		spinner = (Spinner) findViewById(R.id.spinner);
		// The spinner's entries are the bank array strings, and the selected string itself is what
		// gets sent as the bank name.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_text, getResources().getStringArray(R.array.bank));
		spinner.setAdapter(adapter);
		et_card = (EditText) findViewById(R.id.et_card);
		et_card2 = (EditText) findViewById(R.id.et_card2);
		et_name = (EditText) findViewById(R.id.et_name);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String card = et_card.getText().toString().trim();
		String name = et_name.getText().toString().trim();
		// Checks stop at the first failure: an empty card, then a mismatch, then an empty name.
		// The comparison uses trimmed text, so "6222 " and "6222" match.
		if (StringUtils.isEmpty(card)) {
			Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
		} else if (!card.equals(et_card2.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的卡号不一致", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
		} else {
			postBank(spinner.getSelectedItem().toString(), card, name);
		}
	}

	private void postBank(String bankname, String bankcard, String bankaccount) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "addbank");
		// The user is looked up at send time rather than cached in a field.
		map.put("uid", DBHelper.getUser(this).getId());
		map.put("bankname", bankname);
		map.put("bankcard", bankcard);
		map.put("bankaccount", bankaccount);
		// Both callbacks dismiss this dialog before doing anything else.
		showDialog();
		new FinalHttp().post("http://www.api-host.example/api.php", new AjaxParams(map), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(BindCardActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());
				try {
					JSONObject obj = new JSONObject(t.toString());
					Toast.makeText(BindCardActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					// Status 0 is success here. Any other value leaves the form filled for
					// correction.
					if (obj.getInt("status") == 0) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the body is not JSON or lacks msg or status.
					Toast.makeText(BindCardActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
