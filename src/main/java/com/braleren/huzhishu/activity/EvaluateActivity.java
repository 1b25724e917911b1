/*
 * Collects two star ratings for a task passed in under "task" and posts them to the server. The
 * submit button runs postEvaluate, which requires both ratings to be non-zero before sending the
 * task's uid and id with the two scores. A success status closes the screen; otherwise a toast
 * shows the server's msg or a generic error.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;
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

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "EvaluateActivity";

	private Task task;
	private User user;
	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.evaluate_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
	}
	
	private void init(){
		user=DBHelper.getUser(this);
		task=(Task) getIntent().getSerializableExtra("task");
	}
	
	private void initView(){
		setTitleName("评价");
		requestBackBtn();
		
		ratingBar1=(RatingBar) findViewById(R.id.rb_1);
		ratingBar2=(RatingBar) findViewById(R.id.rb_2);
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			postEvaluate();
			break;
		default:
			break;
		}
	}
	
	private void postEvaluate() { 	
		
		// RatingBar returns 0 when nothing is set, so a zero on either bar counts as no rating.
		float dayuhe=ratingBar1.getRating();
		float fuwu=ratingBar2.getRating();
		
		if(dayuhe==0||fuwu==0){
			Toast.makeText(getApplicationContext(), "请选择评分", Toast.LENGTH_SHORT).show();
		}else{
			
			Map<String,String> map=new HashMap<String,String>();
			map.put("m", "index");
			map.put("a", "pingjia");
			// The uid comes from the task, not from the logged-in user loaded in init.
			map.put("uid", task.getUid());
			map.put("emandid", task.getId());
			// The float ratings are sent through string concatenation, so 4 stars becomes "4.0"
			// and 3.5 becomes "3.5".
			map.put("rate", dayuhe+"");
			map.put("service_rate", fuwu+"");
			AjaxParams param=new AjaxParams(map);
			showDialog();
			FinalHttp fh=new FinalHttp();
			fh.post("http://www.service.example/api.php", param, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogOut.debug("错误码：" + errorNo);
					dismissDialog();
					Toast.makeText(getApplicationContext(), getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String errorMsg = "";
					dismissDialog();
					LogOut.i("========", "onSuccess：" + t.toString());
					try {
						// Status 1 and -1 show the server's own msg. Other failures and JSON
						// errors show the generic server error, and an empty reply shows nothing.
						if (StringUtils.isNotEmpty(t.toString())) {
							JSONObject obj=new JSONObject(t.toString());
							int status = obj.getInt("status");
							String msg = obj.getString("msg");

							if (status == Constants.STATUS_SUCCESS) {
								Toast.makeText(EvaluateActivity.this, "评价已提交！", Toast.LENGTH_SHORT).show();
								finish();
							} else if (status == 1) {
								errorMsg = msg;
							} else if (status == -1) {
								errorMsg = msg;
							} else {
								errorMsg = getString(R.string.servers_error);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errorMsg = getString(R.string.servers_error);
					}
					if(!StringUtils.isEmpty(errorMsg.trim())){
						Toast.makeText(EvaluateActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		
	}

}
