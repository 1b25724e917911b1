/*
 * Builds a timeline of the user's history inside a LinearLayout. The rows are three summary lines
 * (tasks posted, bids placed, money earned) followed by one row per History entry. getMyCourse
 * runs once from onCreate, after init has loaded the user whose id it sends. Its success callback
 * stores the three totals in fields, parses the "list" array with Gson and calls showData.
 * showData adds each row through addHistory, which inflates history_view_layout, fills it, sizes
 * its two line views in dp and appends it to container.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.History;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.PXUtil;
import com.braleren.huzhishu.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的历程
 * 
 */
public class MyHistoryActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout container;
	private User user;
	/**
	 * These three totals are set only in the success callback, just before showData reads them
	 * into the summary rows.
	 */
	private String tasknum;// 发布的事务数
	private String tbtasknum;// 投标数
	private String totalprice;// 盈利金额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.history_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		getMyCourse();
	}

	private void init() {
		user = DBHelper.getUser(this);
	}

	private void initView() {
		setTitleName("我的历程");
		requestBackBtn();

		container = (LinearLayout) findViewById(R.id.container);
	}

	private void showData(ArrayList<History> mList) {

		// The connector lines are 25dp above and below each row. Both branches in the loop set the
		// same values, so the last entry is drawn like the others.
		int lineH1 = 25;
		int lineH2 = 25;
		addHistory("至今为止", "我发布了" + tasknum + "个事务", "", lineH1, lineH2);
		addHistory("至今为止", "我投了" + tbtasknum + "个标", "", lineH1, lineH2);
		addHistory("至今为止", "我盈利了" + totalprice + "元", "", lineH1, lineH2);

		// The three summary rows are added even when the list is null or empty.
		if (mList == null || mList.size() == 0) {// 没有数据
			return;
		}
		for (int i = 0; i < mList.size(); i++) {
			// The date is a string of Unix seconds, multiplied by 1000 to get milliseconds.
			// Example: "86400" becomes 86400000 ms, formatted as "1970 01.02" when the device time
			// zone is UTC.
			long l = Long.parseLong(mList.get(i).getDate());
			String date = new SimpleDateFormat("yyyy MM.dd").format(new Date(
					l * 1000L));
			String title = mList.get(i).getTitle();
			String text = mList.get(i).getDescription();

			if (i == mList.size() - 1) {
				lineH1 = 25;
				lineH2 = 25;
				addHistory(date, title, text, lineH1, lineH2);
			} else {
				lineH1 = 25;
				lineH2 = 25;
				addHistory(date, title, text, lineH1, lineH2);
			}

		}

	}

	/**
	 * 
	 * @param date
	 * @param title
	 * @param text
	 * @param line1Size
	 *            line1高度，单位dp
	 * @param line2Size
	 *            line2高度，单位dp
	 */
	private void addHistory(String date, String title, String text,
			int line1Size, int line2Size) {
		// The inflated row's line1 and line2 views must sit directly in a LinearLayout, because
		// their layout params are cast to LinearLayout.LayoutParams below.
		LinearLayout v = (LinearLayout) View.inflate(this,
				R.layout.history_view_layout, null);
		TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
		View line1 = v.findViewById(R.id.line1);
		View line2 = v.findViewById(R.id.line2);

		tv_date.setText(date);
		tv_title.setText(title);
		tv_text.setText(text);
		// Summary rows pass "" as text, so their description view is hidden entirely instead of
		// leaving a blank gap.
		if (StringUtils.isEmpty(text)) {
			tv_text.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lp_line1 = (LinearLayout.LayoutParams) line1.getLayoutParams();
		// Heights arrive in dp and go through PXUtil.dp2px, so the lines scale with screen
		// density.
		lp_line1.height = PXUtil.dp2px(this, line1Size);
		line1.setLayoutParams(lp_line1);

		LinearLayout.LayoutParams lp_line2 = (LinearLayout.LayoutParams) line2.getLayoutParams();
		lp_line2.height = PXUtil.dp2px(this, line2Size);
		line2.setLayoutParams(lp_line2);

		// Rows are appended in call order and nothing clears container; repeated loads would stack
		// duplicate rows.
		container.addView(v);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 我的历程
	 */
	private void getMyCourse() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "mycourse");
		map.put("uid", user.getId());// 该字段即用户登录成功后从数据库或者其他地方获取到的id

		AjaxParams param = new AjaxParams(map);

		showDialog(); // 显示进度对话框

		FinalHttp http = new FinalHttp();

		http.get("http://www.api-server.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				LogOut.debug("错误码：" + errorNo);
				dismissDialog(); // 关闭进度对话框
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_failure), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Each failure branch fills errorMsg, and it is shown once after the try block; if
				// it stays empty, no toast appears.
				String errorMsg = "";
				dismissDialog(); // 关闭进度对话框
				LogOut.i("========", "onSuccess：" + t.toString());

				try {
					if (!StringUtils.isNotEmpty(t.toString())) {
						return;
					}
					JSONObject obj = new JSONObject(t.toString());
					int status = obj.getInt("status");
					String msg = obj.getString("msg");
					String data = obj.getString("data");

					if (status == Constants.STATUS_SUCCESS) {// 成功

						// An empty data field leaves the screen with no rows and shows no message.
						if (!StringUtils.isEmpty(data)) {
							JSONObject jsObj = new JSONObject(data);

							// The counts are read as strings and shown exactly as the server sends
							// them, with no number formatting.
							tasknum = jsObj.getString("tasknum");// 发布的事务数
							tbtasknum = jsObj.getString("tbtasknum");// 投标数
							totalprice = jsObj.getString("totalprice");// 盈利金额
							String listStr = jsObj.getString("list");
							Gson gson = new Gson();

							ArrayList<History> mList = gson.fromJson(listStr,
									new TypeToken<ArrayList<History>>() {
									}.getType());
							showData(mList);

						}

					} else if (status == 1) {
						errorMsg = msg;
					} else if (status == -1) {
						errorMsg = msg;
					} else {
						errorMsg = getString(R.string.servers_error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only JSONException is caught here; this includes a missing tasknum,
					// tbtasknum, totalprice or list key.
					errorMsg = getString(R.string.servers_error);
				}

				// The message is trimmed first, so a whitespace-only server msg shows no toast.
				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(MyHistoryActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

}
