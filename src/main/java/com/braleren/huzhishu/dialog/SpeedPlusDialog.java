/*
 * Collects an extra amount for a task and a payment channel, then hands the amount to the owning
 * SpeedTaskActivity's Alipay or WeChat payment method. The amount comes from the radio group,
 * which maps its first three children to 50, 100 and 200, or from the text field, which takes
 * precedence when not blank. The two checkboxes are kept opposite to each other by their click
 * listeners. Cancel closes the dialog while OK runs plus, and showDialog and dismissDialog drive a
 * separate spinner progress dialog that is created lazily and reused.
 */
package com.braleren.huzhishu.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.R;
import com.braleren.huzhishu.activity.SpeedTaskActivity;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.StringUtils;

/**
 * 确认支付对话框
 * 
 */
public class SpeedPlusDialog extends Dialog implements View.OnClickListener {
	private User user;
	private TextView dialog_title;
	private Button dialog_cancel;
	private Button dialog_ok;
	private EditText et_input_price;
	private CheckBox cb_alipay;
	private CheckBox cb_weixin;
	private String payment;
	private RadioGroup radiogroup;
	private LinearLayout plus_layout;
	/**
	 * Holds the last radio choice as a string; plus overwrites it with any typed amount, so that
	 * value persists for later OK presses.
	 */
	private String price;

	private SpeedTaskActivity activity;

	private Task task;
	/**
	 * 进度条
	 */
	private ProgressDialog m_pDialog;

	public SpeedPlusDialog(SpeedTaskActivity activity, Task task) {
		super(activity);
		this.activity = activity;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_speed_plus_dialog);

		this.task = task;
		user = DBHelper.getUser(activity);
		initView();
	}

	private void initView() {
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_cancel = (Button) findViewById(R.id.dialog_cancel);
		dialog_ok = (Button) findViewById(R.id.dialog_ok);
		dialog_cancel.setOnClickListener(this);
		dialog_ok.setOnClickListener(this);
		dialog_title.setText("加价");

		plus_layout = (LinearLayout) findViewById(R.id.plus_layout);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		et_input_price = (EditText) findViewById(R.id.et_input_price);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_weixin = (CheckBox) findViewById(R.id.cb_weixin);

		// 加价选择
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Children are matched by position, so the layout must keep the 50, 100
						// and 200 options as the first, second and third children of the group.
						if (checkedId == group.getChildAt(0).getId()) {
							price = "50";
						}
						if (checkedId == group.getChildAt(1).getId()) {
							price = "100";
						}
						if (checkedId == group.getChildAt(2).getId()) {
							price = "200";
						}
					}
				});

		// 支付宝支付
		cb_alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking one box sets the other to its opposite, so after either box is clicked
				// exactly one of the two is checked.
				cb_weixin.setChecked(!cb_alipay.isChecked());
			}
		});
		// 微信支付
		cb_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb_alipay.setChecked(!cb_weixin.isChecked());
			}
		});
	}

	/**
	 * Replaces the default handling in onClick, so the caller's listener decides whether the
	 * dialog closes.
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		dialog_cancel.setOnClickListener(listener);
	}

	public void setOnOkListener(View.OnClickListener listener) {
		dialog_ok.setOnClickListener(listener);
	}

	public void setCancelBtnText(String text) {
		dialog_cancel.setText(text);
	}

	public void setOKBtnText(String text) {
		dialog_ok.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			// cancel also fires any OnCancelListener registered on the Dialog before the dialog is
			// dismissed.
			this.hide();
			this.cancel();
			dismiss();
			break;
		case R.id.dialog_ok:
			plus();
			break;
		default:
			break;
		}
	}

	/**
	 * 加价
	 */
	private void plus() {
		// A typed amount wins over the radio choice: with 100 selected and 30 typed, price becomes
		// 30.
		String input_price = et_input_price.getText().toString().trim();
		if (input_price != null && input_price.length() > 0) {
			price = input_price;
		}
		// An empty amount only shows a prompt; the dialog stays open for another try.
		if (StringUtils.isEmpty(price)) {
			Toast.makeText(activity, "请选择或填写额金额", Toast.LENGTH_SHORT).show();
		} else {
			// Alipay takes priority if both boxes are checked; neither payment call is followed by
			// a dismiss here, so the dialog stays open.
			if (cb_alipay.isChecked()) {
				payment = "alipay";
			} else if (cb_weixin.isChecked()) {
				payment = "weixin";
			} else {
				Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
				return;
			}
			if (payment.equals("alipay")) {
				activity.toAlipay(price);
			} else if (payment.equals("weixin")) {
				activity.toWxpay(price);
			}
		}
	}

	/**
	 * The spinner is built on the first call and reused afterwards; being cancelable, the user can
	 * close it with the back key.
	 */
	public void showDialog() {
		if (m_pDialog == null) {
			m_pDialog = new ProgressDialog(activity);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setMessage("请稍等...");
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(true);
		}
		m_pDialog.show();
	}

	public void dismissDialog() {
		if (m_pDialog != null && m_pDialog.isShowing()) {
			// A dismissed dialog can be shown again, so showDialog reuses the same instance.
			m_pDialog.dismiss();
		}
	}
}
