/*
 * Lets the user move their deposit to one of three levels, Constants.LEVEL_1 to LEVEL_3, measured
 * against the current deposit passed in the "baozhengjin" extra. Checking a radio button sets
 * price. On confirm, a higher level opens the payment screen with the difference to pay, and any
 * other choice posts a reduce request for the surplus and closes on success. A static reference to
 * the live instance lets the payment screen close this screen after a successful payment.
 */
package com.braleren.huzhishu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BaozhengjinActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_current_price, tv_tips;
	private RadioGroup radiogroup;
	private RadioButton rbtn_1, rbtn_2, rbtn_3;
	private TextView tips_1, tips_2, tips_3;
	private Button btn_ok;
	
	private User user;
	/**
	 * Defaults to 0 when the extra is missing, which falls to the branch that enables all three
	 * levels.
	 */
	private double baozhengjin;//当前保证金额度
	/**
	 * Target level, written only by the radio listener; it stays 0 until a button is checked.
	 */
	private double price;
	/**
	 * Read by BaozhengjinPaymentActivity to finish this screen after payment.
	 */
	public static Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.baozhengjin_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		showData();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the reference, so it is cleared only while it
		// still points to this one.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	private void init() {
		activity = this;
		user = DBHelper.getUser(this);
		baozhengjin = getIntent().getDoubleExtra("baozhengjin", 0);
	}
	
	private void initView() {
		setTitleName("保证金验证");
		requestBackBtn();

		tv_current_price = (TextView) findViewById(R.id.tv_current_price);
		tv_tips = (TextView) findViewById(R.id.tips);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		rbtn_1 = (RadioButton) findViewById(R.id.rbtn_1k);
		rbtn_2 = (RadioButton) findViewById(R.id.rbtn_10k);
		rbtn_3 = (RadioButton) findViewById(R.id.rbtn_100k);
		tips_1 = (TextView) findViewById(R.id.tips_1k);
		tips_2 = (TextView) findViewById(R.id.tips_10k);
		tips_3 = (TextView) findViewById(R.id.tips_100k);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		// Registered before the performClick calls below, so the preselected button also sets
		// price.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbtn_1.getId()) {
					price = Constants.LEVEL_1;
				}
				if (checkedId == rbtn_2.getId()) {
					price = Constants.LEVEL_2;
				}
				if (checkedId == rbtn_3.getId()) {
					price = Constants.LEVEL_3;
				}
			}
		});
		
		// Exact double comparison: the current level's button is disabled and a different level is
		// preselected. A value that matches no level, such as 0 or 5000, goes to the last branch,
		// where all three are enabled and level 1 is preselected.
		if (baozhengjin == Constants.LEVEL_3) {
			rbtn_1.setEnabled(true);
			rbtn_2.setEnabled(true);
			rbtn_3.setEnabled(false);
			rbtn_1.performClick();
			
			tips_1.setText("系统会将剩余金额转至您余额中");
			tips_2.setText("系统会将剩余金额转至您余额中");
			tips_3.setText("您已经是十万验证用户");
		}else if (baozhengjin == Constants.LEVEL_2) {
			rbtn_1.setEnabled(true);
			rbtn_2.setEnabled(false);
			rbtn_3.setEnabled(true);
			rbtn_3.performClick();
			
			tips_1.setText("系统会将剩余金额转至您余额中");
			tips_2.setText("您已经是万元验证用户");
			tips_3.setText("需支付￥100000元验证资金");
		}else if (baozhengjin == Constants.LEVEL_1) {
			rbtn_1.setEnabled(false);
			rbtn_2.setEnabled(true);
			rbtn_3.setEnabled(true);
			rbtn_2.performClick();
			
			tips_1.setText("您已经是千元验证用户");
			tips_2.setText("需支付￥10000元验证资金");
			tips_3.setText("需支付￥100000元验证资金");
		}else{
			rbtn_1.setEnabled(true);
			rbtn_2.setEnabled(true);
			rbtn_3.setEnabled(true);
			rbtn_1.performClick();
		}
	}

	private void showData() {
		tv_current_price.setText(baozhengjin+"");
		// Any deposit of at least level 1 is treated as an existing level to modify rather than a
		// first choice.
		if (baozhengjin >= Constants.LEVEL_1) {
			tv_tips.setText("修改保证金等级：");
		}else{
			tv_tips.setText("选择保证金等级：");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// For example, with a current deposit of 1000.0 and a chosen level of 10000.0, p is
			// 9000.0 and the payment screen is opened.
			if (price > baozhengjin) {//需支付
				Intent intent = new Intent(this, BaozhengjinPaymentActivity.class);
				// BigDecimal is built from the decimal text of each double, so the subtraction is
				// exact in decimal before it is converted back.
				BigDecimal big1 = new BigDecimal(String.valueOf(price));
				BigDecimal big2 = new BigDecimal(String.valueOf(baozhengjin));
				double p = big1.subtract(big2).doubleValue();
				intent.putExtra("baozhengjin", baozhengjin);
				intent.putExtra("price", p);
				startActivity(intent);
			}else {//退款
				// Reached when the chosen level is at or below the current one; for example,
				// 10000.0 down to 1000.0 posts "9000.0" as the amount to return.
				double p = baozhengjin - price;
				postReducebzj(p+"");
			}
			break;

		default:
			break;
		}
	}
	
	private void postReducebzj(String price) {
		// Without a stored user, nothing is sent.
		if (user == null) {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "index");
			// A POST with m=index, a=reducebzj, the user id and the surplus amount.
			map.put("a", "reducebzj");
			map.put("uid", user.getId());
			map.put("price", price);
			AjaxParams param = new AjaxParams(map);
			showDialog();
			FinalHttp http = new FinalHttp();
			http.post("http://www.api-host.example/api.php", param, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogOut.debug("错误码：" + errorNo);
					dismissDialog();
					Toast.makeText(BaozhengjinActivity.this,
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
						if (StringUtils.isNotEmpty(t.toString())) {
							obj = new JSONObject(t.toString());
							status = obj.getInt("status");
							msg = obj.getString("msg");
							data = obj.getString("data");

							// The content of data is not used; a non-empty data is enough to
							// confirm and close the screen.
							if (status == Constants.STATUS_SUCCESS) {// 成功
								if (!StringUtils.isEmpty(data)) {
									Toast.makeText(BaozhengjinActivity.this, "保证金等级修改成功！", Toast.LENGTH_LONG).show();
									finish();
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
						// Unlike BalanceActivity, a parse error goes through errorMsg and the
						// shared toast below.
						errorMsg = "请求失败,请稍后重试";
					}
					if (!StringUtils.isEmpty(errorMsg)) {
						Toast.makeText(BaozhengjinActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
