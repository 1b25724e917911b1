/*
 * Loads one statement page from the server and shows its title in the header and its HTML info
 * text in a TextView. onCreate reads the stored user and the requested page id, sets up the
 * header, then sends a GET with m=index, a=single, uid and id. A progress dialog covers the
 * request and is dismissed in both callbacks. Failures and bad status replies end in a toast.
 */
package com.braleren.huzhishu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声明
 * 
 */
public class StatementActivity extends BaseActivity {
	private TextView tv_text;
	private int id;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when the base class's
		// onCreate runs.
		setContentView(R.layout.statement_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		getStatement();
	}

	private void init() {
		user = DBHelper.getUser(this);
		Intent i = getIntent();
		// Falls back to 6 when the caller passes no id extra.
		id = i.getIntExtra("id", 6);
	}

	private void initView() {
		// The title stays empty until the reply supplies one through showData.
		setTitleName("");
		requestBackBtn();
		tv_text = (TextView) findViewById(R.id.text);
	}
	private void showData(String title,String text){
		setTitleName(title);
		// Html.fromHtml turns the server text's tags into styled spans.
		tv_text.setText(Html.fromHtml(text));
	}
	/**
	 * 获取数据
	 */
	private void getStatement() {
		if(!NetworkUtils.isNetworkConnected(StatementActivity.this)){
			// When offline no request or dialog is made, and the page keeps its empty title and
			// text.
			Toast.makeText(StatementActivity.this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "index");
			map.put("a", "single");
			// Without a stored user the request uses uid 1; for example, with no user and no id
			// extra the query carries uid=1 and id=6.
			String uid = user!=null?user.getId():"1";
			map.put("uid", uid);
			map.put("id", id+"");
			AjaxParams param = new AjaxParams(map);
			FinalHttp f = new FinalHttp();
			showDialog();
			f.get("http://www.service.example/api.php", param, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogOut.debug("错误码：" + errorNo);
					dismissDialog();
					Toast.makeText(StatementActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dismissDialog();
					String errorMsg  ="";
					LogOut.i("========", "onSuccess：" + t.toString());
					try {
						// An empty reply returns before errorMsg is checked, so no toast appears.
						if(!StringUtils.isNotEmpty(t.toString())){
							return;
						}
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						// A missing status, msg or data key throws JSONException, which leads to
						// the network-error toast; the msg value itself is not used.
						obj.getString("msg");
						String data = obj.getString("data");
						if(status==Constants.STATUS_SUCCESS){
							if(StringUtils.isNotEmpty(data)){
								// Errors reading title or info are only printed here and leave
								// errorMsg empty, so no toast is shown.
								try {
									JSONObject dataObj = new JSONObject(data);
									String title = dataObj.getString("title");
									String info = dataObj.getString("info");
									showData(title, info);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else if(status==1){
							errorMsg = getString(R.string.servers_error);
						}else{
							errorMsg = getString(R.string.servers_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMsg = "网络错误,请稍后重试";
					}
					if(StringUtils.isNotEmpty(errorMsg )){
						UIUtils.showToast(StatementActivity.this,errorMsg );
					}
				}
			});
		}
		
	}

}
