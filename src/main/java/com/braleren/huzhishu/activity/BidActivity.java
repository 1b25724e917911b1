/*
 * Places a bid on the task whose id arrives as the taskId extra. The submit button checks that
 * price, days and note are all filled, then posts them with the stored user's id. On a success
 * status it returns RESULT_BID_OK to the caller and closes. Otherwise it toasts the server's msg
 * and stays open for another try.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通事务投标：报价、完成天数、说明
 */
public class BidActivity extends BaseActivity implements OnClickListener {
	private EditText et_price, et_day, et_note;
	private String taskId;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bid_activity);
		super.onCreate(savedInstanceState);
		setTitleName("投标");
		requestBackBtn();
		user = DBHelper.getUser(this);
		taskId = getIntent().getStringExtra("taskId");
		et_price = (EditText) findViewById(R.id.et_price);
		et_day = (EditText) findViewById(R.id.et_day);
		et_note = (EditText) findViewById(R.id.et_note);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String price = et_price.getText().toString().trim();
		String day = et_day.getText().toString().trim();
		String note = et_note.getText().toString().trim();
		// Checks run in field order and stop at the first empty field, each with its own toast.
		// The request is sent only when all three are filled.
		if (StringUtils.isEmpty(price)) {
			Toast.makeText(this, "请输入报价", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(day)) {
			Toast.makeText(this, "请输入完成天数", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(note)) {
			Toast.makeText(this, "请输入投标说明", Toast.LENGTH_SHORT).show();
		} else {
			postBid(price, day, note);
		}
	}

	private void postBid(String price, String day, String note) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "bid");
		map.put("uid", user.getId());
		// The task id goes under the key emandid.
		map.put("emandid", taskId);
		map.put("money", price);
		map.put("finishtime", day);
		map.put("note", note);
		// The dialog is shown before the request, and both callbacks dismiss it first, so it never
		// outlives a reply.
		showDialog();
		new FinalHttp().post("http://www.server.example/api.php", new AjaxParams(map), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(BidActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());
				try {
					JSONObject obj = new JSONObject(t.toString());
					int status = obj.getInt("status");
					String msg = obj.getString("msg");
					// Success is judged against Constants.STATUS_SUCCESS. The server's msg is
					// shown only on failure; a fixed text replaces it on success.
					if (status == Constants.STATUS_SUCCESS) {
						Toast.makeText(BidActivity.this, "投标成功", Toast.LENGTH_SHORT).show();
						// setResult comes before finish so the calling page receives RESULT_BID_OK
						// as the result code.
						setResult(TaskDetailsActivity.RESULT_BID_OK);
						finish();
					} else {
						Toast.makeText(BidActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the body is not JSON or lacks status or msg; the form stays
					// filled.
					Toast.makeText(BidActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
