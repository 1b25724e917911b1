/*
 * Hosts the main screen, where the bottom tabs swap a fresh fragment into the content container.
 * The third tab instead opens task creation. A broadcast receiver shows or hides the bottom bar
 * and records that state in the shared Constants.isToolHide flag. The title's filter view is
 * handed to the hall tab fragment and hidden on every swap.
 */
package com.braleren.huzhishu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.braleren.huzhishu.activity.CreateTaskActivity;
import com.braleren.huzhishu.fra.Home1Fra;
import com.braleren.huzhishu.fra.Home2FraForTab;
import com.braleren.huzhishu.fra.Home4Fra;

/**
 * 主界面：底部菜单切换首页、大厅、我的，加号发布事务
 */
public class MainActivity extends BaseFragmentActivity implements OnClickListener {
	private View main_bottom;
	private TextView title;
	private TextView title_tv_filter;

	/**
	 * MAIN_MENU_GONE hides the bar. The only other registered action, MAIN_MENU_SHOW, shows it.
	 * The static flag is updated before the view.
	 */
	private BroadcastReceiver menuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Constants.isToolHide = Constants.MAIN_MENU_GONE.equals(intent.getAction());
			main_bottom.setVisibility(Constants.isToolHide ? View.GONE : View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: the home tab below replaces them at once, and the hall's
		// tab fragments take views and arguments that only this activity's clicks hand them.
		super.onCreate(null);
		setContentView(R.layout.main);
		title = (TextView) findViewById(R.id.title);
		title_tv_filter = (TextView) findViewById(R.id.title_tv_filter);
		main_bottom = findViewById(R.id.main_bottom);
		findViewById(R.id.tab_bt_1).setOnClickListener(this);
		findViewById(R.id.tab_bt_2).setOnClickListener(this);
		findViewById(R.id.tab_bt_3).setOnClickListener(this);
		findViewById(R.id.tab_bt_4).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(Constants.MAIN_MENU_GONE);
		filter.addAction(Constants.MAIN_MENU_SHOW);
		registerReceiver(menuReceiver, filter);
		// The flag is static and can outlive an earlier MainActivity, so it is reset to false on
		// each creation.
		Constants.isToolHide = false;
		title.setText(R.string.app_name);
		// A simulated tap on the first tab shows the home fragment at start. It runs after the
		// receiver is registered, so a broadcast from that fragment would already be caught.
		findViewById(R.id.tab_bt_1).performClick();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would leak with the
		// destroyed activity.
		unregisterReceiver(menuReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_bt_1:
			showFragment(new Home1Fra());
			break;
		case R.id.tab_bt_2:
			// A new fragment is built on every tap, so a tab's state is not kept between switches.
			showFragment(new Home2FraForTab(title_tv_filter, 0));
			break;
		case R.id.tab_bt_4:
			showFragment(new Home4Fra());
			break;
		case R.id.tab_bt_3:
			// This tab leaves the content as it is; the current fragment stays under the new
			// activity.
			startActivity(new Intent(this, CreateTaskActivity.class));
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		// Hidden before every swap, so it stays hidden unless the newly shown fragment makes it
		// visible.
		title_tv_filter.setVisibility(View.GONE);
		// commitAllowingStateLoss lets the replace run even after the activity's state has been
		// saved. In that case the transaction can be lost if the activity is later restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commitAllowingStateLoss();
	}
}
