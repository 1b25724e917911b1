/*
 * Shows the current deposit and the amount due, both taken from extras set by BaozhengjinActivity,
 * and lets the user pay by Alipay or WeChat. Either choice first posts a bzj_order request for the
 * amount. The returned orderid then goes either to AlipayPay, with this activity as the result
 * callback, or to WxPay. A successful Alipay result finishes this screen and, through the static
 * reference, the level screen.
 */
package com.braleren.huzhishu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.alipay.AlipayPay;
import com.braleren.huzhishu.alipay.ConsAli;
import com.braleren.huzhishu.alipay.OnAlipayCallback;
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

public class BaozhengjinPaymentActivity extends BaseActivity implements View.OnClickListener, OnAlipayCallback{

	private TextView tv_current_price, tv_pay_price;
	private RelativeLayout item_alipay, item_weixin;
	private User user;
	private double baozhengjin;//当前保证金额度
	/**
	 * Amount due, already computed by the caller as the new level minus the current deposit; it is
	 * 0 if the extra is missing.
	 */
	private double price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.baozhengjin_payment_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	private void init() {
		user = DBHelper.getUser(this);
		baozhengjin = getIntent().getDoubleExtra("baozhengjin", 0);
		price = getIntent().getDoubleExtra("price", 0);
	}
	
	private void initView() {
		setTitleName("保证金支付");
		requestBackBtn();

		tv_current_price = (TextView) findViewById(R.id.tv_current_price);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);

		tv_current_price.setText(baozhengjin+"");
		// Concatenation prints the double form, for example 9000.0 as "9000.0".
		tv_pay_price.setText(price+"");
		
		item_alipay = (RelativeLayout) findViewById(R.id.item_alipay);
		item_weixin = (RelativeLayout) findViewById(R.id.item_weixin);
		item_alipay.setOnClickListener(this);
		item_weixin.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_alipay:
			//支付宝支付
			getOrderid(price + "", "alipay");
			break;
		case R.id.item_weixin:
			//微信支付
			getOrderid(price + "", "weixin");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The String parameter shadows the double field, so the callback passes this same text to
	 * AlipayPay and WxPay. payment is final because the callback reads it, and it is either
	 * "alipay" or "weixin".
	 */
	private void getOrderid(String price, final String payment) {
		if (user == null) {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "index");
			map.put("a", "bzj_order");
			// A POST with m=index, a=bzj_order, the user id and the amount; the reply's data must
			// hold an orderid.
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
					Toast.makeText(BaozhengjinPaymentActivity.this,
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

							if (status == Constants.STATUS_SUCCESS) {// 成功
								if (!StringUtils.isEmpty(data)) {
									JSONObject dataObj = new JSONObject(data);
									String orderid = dataObj.getString("orderid");
									if (payment.equals("alipay")) {// 支付宝支付
										// The order id is also used as the Alipay body, and the
										// notify URL is the one defined for deposit payments.
										String body = orderid;
										String subject = "缴纳保证金";
										AlipayPay alipayPay = new AlipayPay(BaozhengjinPaymentActivity.this,
												BaozhengjinPaymentActivity.this, price, orderid, body, subject,
												ConsAli.NOTIFY_URL_BZJ);
										alipayPay.pay();
									} else if (payment.equals("weixin")) {// 微信支付
										// The WeChat branch receives the same order id and price
										// text, with this activity passed twice as in the Alipay
										// branch.
										new WxPay(BaozhengjinPaymentActivity.this, BaozhengjinPaymentActivity.this, null, orderid, price, 2);
									}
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
						errorMsg = "请求失败,请稍后重试";
					}
					if (!StringUtils.isEmpty(errorMsg)) {
						Toast.makeText(BaozhengjinPaymentActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onAlipayCallback(Activity activity, boolean isSucceed,
			String msg, String price) {
		// A failed payment leaves both screens open. On success, the level screen is finished only
		// if its static reference is still set, meaning it has not been destroyed.
		if (isSucceed) {//支付成功
			finish();
			if (BaozhengjinActivity.activity != null) {
				BaozhengjinActivity.activity.finish();
			}
		}
	}
}
