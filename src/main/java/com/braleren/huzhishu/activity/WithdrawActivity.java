/*
 * Lets the user withdraw money from their balance to a bound bank card. The bank name, card number
 * and balance first come from the launching Intent and are drawn by showData. Each onResume then
 * calls getBank, whose response overwrites the same four fields and redraws them. Submitting
 * checks the typed amount against balanceStr. If it fits, postAddtx sends the request, and on
 * success a dialog closes the screen.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.dialog.TipsDialog;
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

/**
 * 提现
 * 
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Views filled by showData. Each is updated only when its matching value is non-null.
	 */
	private TextView tv_bank, tv_card, tv_balance;
	private EditText et_money;
	private User user;

	/**
	 * Shared by init, showData, getBank's callback and the balance check in onClick. Whichever
	 * wrote last, the Intent or the server, decides what is shown and what is checked.
	 */
	private String balanceStr, bankaccount, bankcard, bankname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.withdraw_activity);
		super.onCreate(savedInstanceState);
		// init must come before showData, which only reads the fields init fills. It also loads
		// user, which getBank and postAddtx need for the uid parameter.
		init();
		initView();
		showData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate. The Intent values show
		// first and are replaced when the response arrives.
		getBank();
	}

	private void init() {
		user = DBHelper.getUser(this);
		balanceStr = getIntent().getStringExtra("balance");
		bankaccount = getIntent().getStringExtra("bankaccount");
		bankcard = getIntent().getStringExtra("bankcard");
		bankname = getIntent().getStringExtra("bankname");
	}

	private void initView() {
		setTitleName("提现");
		requestBackBtn();
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		et_money = (EditText) findViewById(R.id.et_money);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	private void showData() {
		if (bankname != null) {
			tv_bank.setText(bankname);
		}
		if (bankcard != null) {
			// Shows only the last four characters, so "6222021234" becomes "1234". Math.max keeps
			// a shorter value such as "12" whole instead of passing a negative start index.
			tv_card.setText(bankcard
					.substring(Math.max(0, bankcard.length() - 4), bankcard.length()));
		}
		if (balanceStr != null) {
			tv_balance.setText(balanceStr);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Input that is empty or only spaces shows the prompt and sends nothing.
			if (StringUtils.isEmpty(et_money.getText().toString().trim())) {
				Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
			} else {
				double money;
				try {
					money = Double.parseDouble(et_money.getText().toString()
							.trim());
				} catch (NumberFormatException e) {
					// Text that is not a number, such as "1.2.3", gets the same prompt. The break
					// then leaves the switch without submitting.
					Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
					break;
				}
				// A missing balance counts as 0. The check is strictly greater-than, so with
				// balance "50.00" an input of 60 is refused and exactly 50 is sent.
				double balance = balanceStr == null ? 0 : Double.parseDouble(balanceStr);
				if (money > balance) {
					Toast.makeText(this, "提现金额超出总余额", Toast.LENGTH_SHORT).show();
				} else {
					postAddtx(money);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取银行卡信息
	 */
	private void getBank() {
		// m and a select the server action. uid identifies the user, and all three are sent as
		// query parameters of a GET request.
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "mybank");
		map.put("uid", user.getId());
		AjaxParams param = new AjaxParams(map);
		// The loading dialog is dismissed in both onFailure and onSuccess.
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.sample-server.example/api.php", param, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogOut.debug("错误码：" + errorNo);
				dismissDialog();
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_failure), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Stays empty on success, so the toast check at the end shows nothing.
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());

				try {
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj = new JSONObject(t.toString());
						// Any missing key throws JSONException, which goes to the catch below
						// before errorMsg is set. In that case only the retry toast appears.
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						String data = obj.getString("data");

						// On success the server's balance replaces the Intent's value. Later
						// clicks are checked against that balance.
						if (status == Constants.STATUS_SUCCESS) {
							if (!StringUtils.isEmpty(data)) {
								JSONObject dataObj = new JSONObject(data);
								balanceStr = dataObj.getString("balance");
								bankaccount = dataObj.getString("bankaccount");
								bankcard = dataObj.getString("bankcard");
								bankname = dataObj.getString("bankname");
								showData();
							}
						} else if (status == 1) {
							errorMsg = msg;
						} else if (status == -1) {
							errorMsg = msg;
						} else {
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(WithdrawActivity.this, "请求失败,请稍后重试");
				}

				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(WithdrawActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 申请提现
	 */
	private void postAddtx(double money) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "addtx");
		map.put("uid", user.getId());
		// The amount is sent as Double's string form, so 100 is sent as "100.0".
		map.put("money", money + "");
		AjaxParams param = new AjaxParams(map);
		showDialog();
		FinalHttp fh = new FinalHttp();
		fh.get("http://www.sample-server.example/api.php", param, new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogOut.debug("错误码：" + errorNo);
				dismissDialog();
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_failure), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());

				try {
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");

						if (status == Constants.STATUS_SUCCESS) {
							// Success only opens the dialog. The balance fields here are not
							// changed, and the screen closes from the dialog.
							showTipsDlg();
						} else if (status == 1) {
							errorMsg = msg;
						} else if (status == -1) {
							errorMsg = msg;
						} else {
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(WithdrawActivity.this, "请求失败,请稍后重试");
				}

				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(WithdrawActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Both buttons dismiss the dialog and finish the activity. setCanceledOnTouchOutside(false)
	 * keeps a tap outside the dialog from closing it.
	 */
	private void showTipsDlg() {
		final TipsDialog dlg = new TipsDialog(this, "提示", "申请提现成功，我们将会在3个工作日内打款到绑定银行卡");
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelBtnText("取消");
		dlg.setOKBtnText("确定");

		dlg.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});

		dlg.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});

		dlg.show();
	}

}
