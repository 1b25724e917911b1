/*
 * Pays a price increase on a task in two requests. Choosing Alipay or WeChat first asks the server
 * for an order for plusPrice, then starts that payment. When Alipay reports success, a second
 * request with the order id and payment flag applies the increase and closes the page. orderid and
 * payment are fields because the first reply and the later callback both need them. Callback
 * shares the dialog, failure and parse handling for both requests.
 */
package com.braleren.huzhishu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

/**
 * 补齐押金：中标金额超出事务金额时，支付差额后加价
 */
public class TaskPriceEditActivity extends BaseActivity implements View.OnClickListener, OnAlipayCallback {
	private User user;
	private Task task;
	private String emandid;
	private String plusPrice;
	private String orderid;
	private String payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.task_price_edit_activity);
		super.onCreate(savedInstanceState);
		setTitleName("补齐押金");
		requestBackBtn();
		user = DBHelper.getUser(this);
		task = (Task) getIntent().getSerializableExtra("task");
		emandid = getIntent().getStringExtra("emandid");
		// The double extra is kept as text for the requests and the label, for example 50.0
		// becomes "50.0". A missing extra gives "0.0".
		plusPrice = getIntent().getDoubleExtra("plusPrice", 0) + "";
		((TextView) findViewById(R.id.tv_oldprice)).setText("￥" + getIntent().getDoubleExtra("oldPrice", 0));
		((TextView) findViewById(R.id.tv_plus_1)).setText("￥" + plusPrice);
		findViewById(R.id.item_alipay).setOnClickListener(this);
		findViewById(R.id.item_weixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than item_alipay picks WeChat. The choice is kept for the payment step
		// and for postPay.
		payment = v.getId() == R.id.item_alipay ? PaymentActivity.PAYMENT_FLAG_ALIPAY : PaymentActivity.PAYMENT_FLAG_WEIXIN;
		getOrderid();
	}

	/**
	 * Builds the fields both requests share, with the task id sent under demandid.
	 */
	private Map<String, String> params(String action) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", action);
		map.put("uid", user.getId());
		map.put("demandid", emandid);
		map.put("price", plusPrice);
		return map;
	}

	/**
	 * 生成加价订单后支付
	 */
	private void getOrderid() {
		showDialog();
		new FinalHttp().get("http://www.taskapi.example/api.php", new AjaxParams(params("jisu_createorder")), new Callback() {
			@Override
			void onStatus(int status, String msg, String data) throws JSONException {
				if (status == Constants.STATUS_SUCCESS) {
					// data is itself a JSON string, parsed again to read orderid. If orderid is
					// missing, the JSONException reaches Callback's server-error toast.
					orderid = new JSONObject(data).getString("orderid");
					if (PaymentActivity.PAYMENT_FLAG_ALIPAY.equals(payment)) {
						new AlipayPay(TaskPriceEditActivity.this, TaskPriceEditActivity.this, plusPrice, orderid, "1|" + emandid, task.getAword(),
								ConsAli.NOTIFY_URL_TASK).pay();
					} else {
						new WxPay(TaskPriceEditActivity.this, TaskPriceEditActivity.this, task, orderid, plusPrice, 1);
					}
				} else {
					Toast.makeText(TaskPriceEditActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onAlipayCallback(Activity activity, boolean isSucceed, String msg, String price) {
		// Only a successful payment leads to postPay. A failed one leaves the page open for
		// another try, and msg and price go unused.
		if (isSucceed) {
			postPay();
		}
	}

	/**
	 * 支付成功后加价
	 */
	private void postPay() {
		// Adds the orderid from the first step to the shared fields, so postPay must follow a
		// successful getOrderid.
		Map<String, String> map = params("addprice");
		map.put("orderid", orderid);
		map.put("payment", payment);
		showDialog();
		new FinalHttp().get("http://www.taskapi.example/api.php", new AjaxParams(map), new Callback() {
			@Override
			void onStatus(int status, String msg, String data) {
				// One toast covers both outcomes: a fixed text on success, the server's msg
				// otherwise.
				Toast.makeText(TaskPriceEditActivity.this, status == Constants.STATUS_SUCCESS ? "加价成功" : msg, Toast.LENGTH_SHORT).show();
				if (status == Constants.STATUS_SUCCESS) {
					finish();
				}
			}
		});
	}

	/**
	 * Subclasses get onStatus only after the reply parses. Any JSONException it throws, such as a
	 * missing orderid, shows the server-error toast.
	 */
	private abstract class Callback extends AjaxCallBack<Object> {
		abstract void onStatus(int status, String msg, String data) throws JSONException;

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissDialog();
			Toast.makeText(TaskPriceEditActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			// The dialog is dismissed before parsing, so it goes away on every reply.
			dismissDialog();
			LogOut.i("========", "onSuccess：" + t.toString());
			try {
				JSONObject obj = new JSONObject(t.toString());
				// msg and data must both be present even when a request ignores data; otherwise
				// the parse-error path runs.
				onStatus(obj.getInt("status"), obj.getString("msg"), obj.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(TaskPriceEditActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
