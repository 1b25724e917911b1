/*
 * Shows the static rule-tip layout under a fixed header title, with a back button to leave.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;

/**
 * 领将派单规则
 * 
 */
public class TabRuleTipActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_tab_rule_tip);
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		setTitleName("领将派单规则");
		requestBackBtn();
	}
}
