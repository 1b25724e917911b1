/*
 * Shows the signed-in user's balance and whether a bank card is on record, and sends the user to
 * card binding, card details, withdrawal or withdrawal history. Each onResume fetches the bank
 * record for the stored user from the server. On success it fills the four string fields and
 * renders them through showData. The click handler reads those same fields, so until a reply
 * arrives the card field is null and both the withdraw button and the card item open the bind-card
 * screen.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_balance, tv_status;
	private User user;
	/**
	 * Filled only by getBank's success path and null until then; onClick passes them on as intent
	 * extras.
	 */
	private String balance, bankaccount, bankcard, bankname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.balance_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate re-reads the record each time the screen comes
		// back to the front, so a card bound or a withdrawal made on a later screen shows up on
		// return.
		getBank();
	}
	
	private void init() {
		// Must run before onResume, because getBank reads user.getId().
		user = DBHelper.getUser(this);
	}

	private void initView() {
		setTitleName("我的余额");
		requestBackBtn();

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_status = (TextView) findViewById(R.id.tv_status);

		findViewById(R.id.item_card).setOnClickListener(this);
		findViewById(R.id.item_card_tixian).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	private void showData() {
		if (balance != null) {
			// For example, a balance of "12.50" is shown as "￥12.50"; when the balance is null the
			// old text stays.
			tv_balance.setText("￥"+balance);
		}
		// showData is called only after bankcard has been assigned by getString, so it is non-null
		// here; trim makes a whitespace-only card count as unverified.
		if (StringUtils.isEmpty(bankcard.trim())) {
			tv_status.setText("未验证");
		} else {
			tv_status.setText("已验证");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			//提现
			if (bankcard == null || StringUtils.isEmpty(bankcard.trim())) {
				startActivity(new Intent(this, BindCardActivity.class));
			}else{
				// The withdrawal screen receives the balance and all three card fields as string
				// extras.
				Intent intent = new Intent(this, WithdrawActivity.class);
				intent.putExtra("balance", balance);
				intent.putExtra("bankaccount", bankaccount);
				intent.putExtra("bankcard", bankcard);
				intent.putExtra("bankname", bankname);
				startActivity(intent);
			}
			break;
		case R.id.item_card:
			//银行卡
			if (bankcard == null || StringUtils.isEmpty(bankcard.trim())) {
				startActivity(new Intent(this, BindCardActivity.class));
			}else{
				Intent intent = new Intent(this, MyCardActivity.class);
				intent.putExtra("bankaccount", bankaccount);
				intent.putExtra("bankcard", bankcard);
				intent.putExtra("bankname", bankname);
				startActivity(intent);
			}
			break;
		case R.id.item_card_tixian:
			//我的提现
			startActivity(new Intent(this, TixianDetailsActivity.class));
			break;

		default:
			break;
		}
	}
	
	/*
	 * 获取银行卡信息
	 * */
	private void getBank() {
		Map<String, String> map = new HashMap<String, String>();
		// A GET with m=index, a=mybank and the user id as query parameters.
		map.put("m", "index");
		map.put("a", "mybank");
		map.put("uid", user.getId());
		AjaxParams param = new AjaxParams(map);
		// The dialog shown here is dismissed in both the failure and the success callback.
		showDialog();
		FinalHttp http = new FinalHttp();
		http.get("http://www.api-host.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogOut.debug("错误码：" + errorNo);
				dismissDialog();
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());
				JSONObject obj = null;
				int status;
				String msg;
				String data;
				try {
					// An empty reply skips parsing, leaves errorMsg empty and shows nothing.
					if (StringUtils.isNotEmpty(t.toString())) {
						obj = new JSONObject(t.toString());
						status = obj.getInt("status");
						msg = obj.getString("msg");
						data = obj.getString("data");

						// Only a success status with non-empty data updates the fields; status 1
						// or -1 shows the server's msg, and any other status shows the generic
						// server error.
						if (status == Constants.STATUS_SUCCESS) {// 成功
							if (!StringUtils.isEmpty(data)) {
								JSONObject dataObj = new JSONObject(data);
								balance = dataObj.getString("balance");
								bankaccount = dataObj.getString("bankaccount");
								bankcard = dataObj.getString("bankcard");
								bankname = dataObj.getString("bankname");

								showData();
							}
						} else if (status == 1) {// 失败
							errorMsg = msg;
						} else if (status == -1) {
							errorMsg = msg;
						} else {
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply or a missing key is reported here directly rather than
					// through errorMsg.
					UIUtils.showToast(BalanceActivity.this, "请求失败,请稍后重试");
				}
				// errorMsg is still empty after success or an empty reply, so this toast appears
				// only for the error statuses.
				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(BalanceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
