/*
 * Settings page whose only action is logging out. A click on the logout button deletes the stored
 * user and opens LoginActivity.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.database.DBHelper;

/**
 * 设置：退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_activity);
		super.onCreate(savedInstanceState);
		setTitleName("设置");
		requestBackBtn();
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		DBHelper.deleteUser(this);
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK combined with CLEAR_TASK removes every other activity in the task, so back from
		// the login page cannot return to earlier pages.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
