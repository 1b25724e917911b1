/*
 * Shows a bound card's bank name, card number and holder name, taken unchanged from the bankname,
 * bankcard and bankaccount extras. A missing extra shows as empty text.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;

/**
 * 我的银行卡
 */
public class MyCardActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_card_activity);
		super.onCreate(savedInstanceState);
		setTitleName("我的银行卡");
		requestBackBtn();
		((TextView) findViewById(R.id.tv_bank)).setText(getIntent().getStringExtra("bankname"));
		((TextView) findViewById(R.id.tv_card)).setText(getIntent().getStringExtra("bankcard"));
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("bankaccount"));
	}
}
