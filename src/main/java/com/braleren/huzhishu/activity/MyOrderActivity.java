/*
 * Order hub with two groups of status entries, tasks the user joined and tasks the user posted,
 * plus a speed item. Each click opens the matching list screen, and the group entries pass an
 * "index" extra to pick the starting tab. On every resume getUsercy fetches nine boolean flags.
 * updateCyState and updateFbState then switch each status icon between its normal and pressed
 * drawable. init loads the user in onCreate, before the onResume request reads its id.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的订单
 * 
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Icons for the five joined-task statuses; their backgrounds show the cy_* flags from the last
	 * successful request.
	 */
	private ImageView ic_cy_yitou, ic_cy_weizhong, ic_cy_jinxing,
			ic_cy_daiyan, ic_cy_yiwan;
	/**
	 * Icons for the four posted-task statuses, driven by the fb_* flags.
	 */
	private ImageView ic_fb_daique, ic_fb_jinxing, ic_fb_yijiao, ic_fb_daiping;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs afterwards so every
		// findViewById lookup finds its view.
		setContentView(R.layout.my_order_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();

	}

	@Override
	protected void onResume() {
		// Fetching in onResume refreshes the icons each time the user comes back from one of the
		// list screens.
		super.onResume();
		getUsercy();
	}

	private void init() {
		user = DBHelper.getUser(this);
	}

	private void initView() {
		setTitleName("我的订单");
		requestBackBtn();
		findViewById(R.id.item_canyu).setOnClickListener(this);
		findViewById(R.id.cy_ytb).setOnClickListener(this);
		findViewById(R.id.cy_wzb).setOnClickListener(this);
		findViewById(R.id.cy_jxz).setOnClickListener(this);
		findViewById(R.id.cy_dqr).setOnClickListener(this);
		findViewById(R.id.cy_ywc).setOnClickListener(this);
		findViewById(R.id.item_fabu).setOnClickListener(this);
		findViewById(R.id.fb_dqr).setOnClickListener(this);
		findViewById(R.id.fb_jxz).setOnClickListener(this);
		findViewById(R.id.fb_yjg).setOnClickListener(this);
		findViewById(R.id.fb_ywc).setOnClickListener(this);
		findViewById(R.id.item_speed).setOnClickListener(this);

		// 参与的
		ic_cy_yitou = (ImageView) findViewById(R.id.ic_cy_yitou);
		ic_cy_weizhong = (ImageView) findViewById(R.id.ic_cy_weizhong);
		ic_cy_jinxing = (ImageView) findViewById(R.id.ic_cy_jinxing);
		ic_cy_daiyan = (ImageView) findViewById(R.id.ic_cy_daiyan);
		ic_cy_yiwan = (ImageView) findViewById(R.id.ic_cy_yiwan);
		// 发布的
		ic_fb_daique = (ImageView) findViewById(R.id.ic_fb_daique);
		ic_fb_jinxing = (ImageView) findViewById(R.id.ic_fb_jinxing);
		ic_fb_yijiao = (ImageView) findViewById(R.id.ic_fb_yijiao);
		ic_fb_daiping = (ImageView) findViewById(R.id.ic_fb_daiping);

	}

	/**
	 * Each true flag selects the _pressed drawable and each false flag the plain one. All five
	 * icons are set on every call, so icons from an earlier load are always overwritten.
	 */
	private void updateCyState(boolean cy_ytb, boolean cy_wzb,
			boolean cy_jxz, boolean cy_dqr, boolean cy_ywc) {
		if (cy_ytb == true) {
			ic_cy_yitou.setBackgroundResource(R.drawable.icon_02_pressed);
		} else {
			ic_cy_yitou.setBackgroundResource(R.drawable.icon_02);
		}
		if (cy_wzb == true) {
			ic_cy_weizhong.setBackgroundResource(R.drawable.icon_07_pressed);
		} else {
			ic_cy_weizhong.setBackgroundResource(R.drawable.icon_07);
		}
		if (cy_jxz == true) {
			ic_cy_jinxing.setBackgroundResource(R.drawable.icon_01_pressed);
		} else {
			ic_cy_jinxing.setBackgroundResource(R.drawable.icon_01);
		}
		if (cy_dqr == true) {
			ic_cy_daiyan.setBackgroundResource(R.drawable.icon_05_pressed);
		} else {
			ic_cy_daiyan.setBackgroundResource(R.drawable.icon_05);
		}
		if (cy_ywc == true) {
			ic_cy_yiwan.setBackgroundResource(R.drawable.icon_04_pressed);
		} else {
			ic_cy_yiwan.setBackgroundResource(R.drawable.icon_04);
		}

	}

	/**
	 * Works like updateCyState for the posted group. The drawables repeat across groups: fb_dqr
	 * uses icon_05 like cy_dqr, and fb_dfj uses icon_04 like cy_ywc.
	 */
	private void updateFbState(boolean fb_dqr, boolean fb_jxz,
			boolean fb_yjf, boolean fb_dfj) {

		if (fb_dqr == true) {
			ic_fb_daique.setBackgroundResource(R.drawable.icon_05_pressed);
		} else {
			ic_fb_daique.setBackgroundResource(R.drawable.icon_05);
		}
		if (fb_jxz == true) {
			ic_fb_jinxing.setBackgroundResource(R.drawable.icon_01_pressed);
		} else {
			ic_fb_jinxing.setBackgroundResource(R.drawable.icon_01);
		}
		if (fb_yjf == true) {
			ic_fb_yijiao.setBackgroundResource(R.drawable.icon_06_pressed);
		} else {
			ic_fb_yijiao.setBackgroundResource(R.drawable.icon_06);
		}
		if (fb_dfj == true) {
			ic_fb_daiping.setBackgroundResource(R.drawable.icon_04_pressed);
		} else {
			ic_fb_daiping.setBackgroundResource(R.drawable.icon_04);
		}

	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		// Joined entries map to index 0 to 5: the group header is 0, then ytb 1, wzb 2, jxz 3, dqr
		// 4 and ywc 5, all opening MyOrderForAttendingActivity.
		case R.id.item_canyu:
			i = new Intent(this, MyOrderForAttendingActivity.class);
			i.putExtra("index", 0);
			startActivity(i);
			break;
		case R.id.cy_ytb:
			i = new Intent(this, MyOrderForAttendingActivity.class);
			i.putExtra("index", 1);
			startActivity(i);
			break;
		case R.id.cy_wzb:
			i = new Intent(this, MyOrderForAttendingActivity.class);
			i.putExtra("index", 2);
			startActivity(i);
			break;
		case R.id.cy_jxz:
			i = new Intent(this, MyOrderForAttendingActivity.class);
			i.putExtra("index", 3);
			startActivity(i);
			break;
		case R.id.cy_dqr:
			i = new Intent(this, MyOrderForAttendingActivity.class);
			i.putExtra("index", 4);
			startActivity(i);
			break;
		case R.id.cy_ywc:
			i = new Intent(this, MyOrderForAttendingActivity.class);
			i.putExtra("index", 5);
			startActivity(i);
			break;
		// Posted entries map to index 0 to 4: the header is 0, then dqr 1, jxz 2, yjg 3 and ywc 4,
		// all opening MyOrderForCreateActivity.
		case R.id.item_fabu:
			i = new Intent(this, MyOrderForCreateActivity.class);
			i.putExtra("index", 0);
			startActivity(i);
			break;
		case R.id.fb_dqr:
			i = new Intent(this, MyOrderForCreateActivity.class);
			i.putExtra("index", 1);
			startActivity(i);
			break;
		case R.id.fb_jxz:
			i = new Intent(this, MyOrderForCreateActivity.class);
			i.putExtra("index", 2);
			startActivity(i);
			break;
		case R.id.fb_yjg:
			i = new Intent(this, MyOrderForCreateActivity.class);
			i.putExtra("index", 3);
			startActivity(i);
			break;
		case R.id.fb_ywc:
			i = new Intent(this, MyOrderForCreateActivity.class);
			i.putExtra("index", 4);
			startActivity(i);
			break;
		// The speed item opens its own screen and passes no index extra.
		case R.id.item_speed:
			i = new Intent(this, MyOrderForCreateSpeedActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	private void getUsercy() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "usercy");
		// The request carries only the user id; the server decides all nine flags from it.
		map.put("uid", user.getId());// 该字段即用户登录成功后从数据库或者其他地方获取到的id

		AjaxParams param = new AjaxParams(map);

		showDialog(); // 显示进度对话框

		FinalHttp http = new FinalHttp();

		http.get("http://www.api-server.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				dismissDialog(); // 关闭进度对话框
				Toast.makeText(MyOrderActivity.this,
						getString(R.string.network_failure), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog(); // 关闭进度对话框
				LogOut.i("========", "onSuccess：" + t);

				try {
					if (!StringUtils.isNotEmpty(t.toString())) {
						return;
					}
					JSONObject obj = new JSONObject(t.toString());
					int status = obj.getInt("status");
					String msg = obj.getString("msg");
					String data = obj.getString("data");

					if (status == Constants.STATUS_SUCCESS) {// 成功

						if (!StringUtils.isEmpty(data)) {
							JSONObject jsObj = new JSONObject(data);

							// A missing key makes getBoolean throw. The catch below then shows the
							// server-error toast, and no icon changes, because both update calls
							// come only after all nine reads succeed.
							boolean cy_ytb = jsObj.getBoolean("cy_ytb");
							boolean cy_wzb = jsObj.getBoolean("cy_wzb");
							boolean cy_jxz = jsObj.getBoolean("cy_jxz");
							boolean cy_dqr = jsObj.getBoolean("cy_dqr");
							boolean cy_ywc = jsObj.getBoolean("cy_ywc");
							boolean fb_dqr = jsObj.getBoolean("fb_dqr");
							boolean fb_jxz = jsObj.getBoolean("fb_jxz");
							boolean fb_yjf = jsObj.getBoolean("fb_yjf");
							boolean fb_dfj = jsObj.getBoolean("fb_dfj");

							// The parameter order must match the method signatures exactly;
							// swapping two booleans would light the wrong icon without any error.
							updateCyState(cy_ytb, cy_wzb, cy_jxz, cy_dqr,
									cy_ywc);
							updateFbState(fb_dqr, fb_jxz, fb_yjf, fb_dfj);
						}

					} else if (status == 1) {
						Toast.makeText(MyOrderActivity.this, "用户不存在",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (status == -1) {
						Toast.makeText(MyOrderActivity.this, "无数据",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						errorMsg = getString(R.string.servers_error);
					}

				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);

				}

				// Only the unknown-status and exception paths reach here with a non-empty message.
				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(MyOrderActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
