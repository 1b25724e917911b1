/*
 * Shows the price and id of a task passed in the launching intent and lets the user pay for it
 * through Alipay or WeChat Pay. Tapping a payment row records the method in the payment field and
 * starts that SDK wrapper, with this activity as context and listener. When Alipay reports
 * success, postPay sends the user, task, method and order id to the server. The JSON reply then
 * either closes the screen, opening SpeedTaskActivity for tasks whose way value is 1, or shows an
 * error toast. Back presses and the title back button ask for confirmation before leaving.
 */
package com.braleren.huzhishu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.alipay.AlipayPay;
import com.braleren.huzhishu.alipay.ConsAli;
import com.braleren.huzhishu.alipay.OnAlipayCallback;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.wxpay.WxPay;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements
		View.OnClickListener, OnAlipayCallback {

	private RelativeLayout item_alipay, item_weixin;
	private TextView tv_price, tv_order;
	private User user;
	private Task task;
	/**
	 * Static, so the latest order id read in init is shared by every instance and readable from
	 * other classes without a reference to this activity.
	 */
	public static String orderid;
	public static final String PAYMENT_FLAG_ALIPAY = "alipay";
	public static final String PAYMENT_FLAG_WEIXIN = "weixin";
	/**
	 * Set on each payment tap and read later by onAlipayCallback, so it holds the method of the
	 * most recent tap.
	 */
	private String payment;
	private AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.payment_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	/**
	 * Must run before initView, which dereferences task for the price and id labels; a launch
	 * without a "task" extra fails there.
	 */
	private void init() {
		user = DBHelper.getUser(this);
		task = (Task) getIntent().getSerializableExtra("task");
		orderid = getIntent().getStringExtra("orderid");
	}

	private void initView() {
		setTitleName("支付");

		ImageView title_btn_left = (ImageView) findViewById(R.id.title_btn_left);
		title_btn_left.setVisibility(View.VISIBLE);
		title_btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_order = (TextView) findViewById(R.id.tv_order);

		item_alipay = (RelativeLayout) findViewById(R.id.item_alipay);
		item_weixin = (RelativeLayout) findViewById(R.id.item_weixin);
		item_alipay.setOnClickListener(this);
		item_weixin.setOnClickListener(this);

		tv_price.setText(task.getPrice());
		tv_order.setText(task.getId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_alipay:
			payment = PAYMENT_FLAG_ALIPAY;
			// The prefix is joined to the task id, so task id "57" gives "0|57".
			String paramsId = "0|" + task.getId();
			String subject = task.getAword();
			new AlipayPay(this, this, task.getPrice(), orderid, paramsId,
					subject, ConsAli.NOTIFY_URL_TASK).pay();
			break;
		case R.id.item_weixin:
			payment = PAYMENT_FLAG_WEIXIN;
			new WxPay(this, this, task, orderid, task.getPrice(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts only when both the stored user and task are present, otherwise it shows a data-error
	 * toast and sends nothing.
	 */
	private void postPay(String payment) {

		if (user != null && task != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "index");
			map.put("a", "emandpay");
			map.put("uid", user.getId());
			map.put("emandid", task.getId());
			map.put("payment", payment);
			map.put("orderid", orderid);

			AjaxParams param = new AjaxParams(map);
			// The progress dialog opened here is dismissed first in both the failure and the
			// success callback.
			showDialog();
			FinalHttp fh = new FinalHttp();
			fh.post("http://www.api-host.example/api.php", param, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogOut.debug("错误码：" + errorNo);
					dismissDialog();
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_failure),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);

					// Stays empty when the body is blank or the status is the success constant,
					// and then no error toast is shown.
					String errorMsg = "";
					dismissDialog();
					LogOut.i("========", "onSuccess：" + t.toString());

					try {
						if (StringUtils.isNotEmpty(t.toString())) {
							JSONObject obj = new JSONObject(t.toString());
							int status = obj.getInt("status");
							String msg = obj.getString("msg");

							if (status == Constants.STATUS_SUCCESS) {
								Toast.makeText(PaymentActivity.this, "支付成功",
										Toast.LENGTH_SHORT).show();
								// Integer.parseInt here requires theway to be a numeric string.
								if (Integer.parseInt(task.getTheway()) == 1) {
									Intent intent = new Intent(
											PaymentActivity.this,
											SpeedTaskActivity.class);
									intent.putExtra("task", task);
									startActivity(intent);
								}
								finish();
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
						errorMsg = getString(R.string.servers_error);
					}

					// Trimmed first, so a message of only spaces produces no toast.
					if (!StringUtils.isEmpty(errorMsg.trim())) {
						Toast.makeText(PaymentActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "数据错误",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Failed Alipay results are ignored, so the user stays on this screen and can pick a method
	 * again.
	 */
	@Override
	public void onAlipayCallback(Activity act, boolean isSucceed, String msg,
			String price) {
		if (isSucceed) {
			postPay(payment);
		}
	}

	@Override
	public void onBackPressed() {

		// Replaces the default back behaviour; the activity closes only through the cancel-payment
		// button, while the continue button leaves it open.
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(getString(R.string.pay_cancel_tip));
		builder.setPositiveButton("取消支付",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton("继续支付",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();

	}
}
