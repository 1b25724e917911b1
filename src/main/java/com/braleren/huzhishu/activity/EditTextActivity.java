/*
 * Lets the logged-in user edit the profile note passed in under "note" and saves it by posting to
 * the server. initView pre-fills the field, and the OK button runs postEditNote, which rejects an
 * empty note before sending. The reply's status decides which toast appears: success closes the
 * screen, and every other code keeps it open.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTextActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Starting text from the intent. It may be null or empty, and then the field stays blank.
	 */
	private String note;
	
	private EditText et_note;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_text_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
	}
	
	private void init(){
		user=DBHelper.getUser(this);
		note=getIntent().getStringExtra("note");
	}
	
	private void initView(){
		setTitleName("修改简介");
		requestBackBtn();
		
		et_note=(EditText) findViewById(R.id.et_note);
		
		if(!StringUtils.isEmpty(note)){
			et_note.setText(note);
		}
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			postEditNote();
			break;
		default:
			break;
		}
	}
	
	private void postEditNote(){
		// Shadows the note field: this is the edited text, not the text that was passed in.
		String note=et_note.getText().toString();
		if(StringUtils.isEmpty(note)){
			Toast.makeText(this, "请填写简介", Toast.LENGTH_SHORT).show();
		}else{
			final Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("m", "index");
			paramsMap.put("a","nickname");
			// The request reuses the "nickname" action and sends empty nickname, headimg and
			// signature values alongside the new note.
			paramsMap.put("userId",user.getId());
			paramsMap.put("nickname","");
			paramsMap.put("headimg","");
			paramsMap.put("signature","");
			paramsMap.put("note",note);
		     
			AjaxParams param = new AjaxParams(paramsMap);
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
					dismissDialog();
					LogOut.i("========", "onSuccess：" + t.toString());
					try {
						// An empty reply shows nothing. JSON without status or msg throws and
						// falls to the catch toast, while status 1 and -1 each get their own
						// message.
						if (StringUtils.isNotEmpty(t.toString())) {
							JSONObject obj=new JSONObject(t.toString());
							int status = obj.getInt("status");
							String msg = obj.getString("msg");
							if (status == Constants.STATUS_SUCCESS) {
								Toast.makeText(EditTextActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								finish();
							} else if (status == 1) {
								Toast.makeText(EditTextActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
							} else if (status == -1) {
								Toast.makeText(EditTextActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(EditTextActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						UIUtils.showToast(EditTextActivity.this, "请求失败,请稍后重试");
					}

				}
			});
		}
	}

}
