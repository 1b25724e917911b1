/*
 * Shows the signed-in user's profile and lets them edit it, verify it and change their avatar. The
 * user is loaded from the local database on create, drawn by showData, and fetched again from the
 * server on every resume; a successful fetch is written back to the database and redrawn. Name,
 * product/service and email edits go through EditDialog and postEditName, which fetches the
 * profile again on success. The avatar flow runs from showHeaderDlg through onActivityResult to
 * getImageToView, then to a background upload whose result comes back through uploadHandler.
 */
package com.braleren.huzhishu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.dialog.EditDialog;
import com.braleren.huzhishu.ui.RoundImageView;
import com.braleren.huzhishu.utils.HTTPUtils;
import com.braleren.huzhishu.utils.HeaderUtils;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.NetworkUtils;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;
import com.braleren.huzhishu.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each tappable row is wired to this activity's onClick, so every row is told apart by its view
 * id.
 */
public class PersonalInfoActivity extends BaseActivity implements OnClickListener{
	
	private RoundImageView header;
	private TextView tv_name,tv_sign,tv_email,tv_note;
	private TextView tv_sj_status,tv_sm_status,tv_jn_status,tv_bzj_status;
	private RelativeLayout item_mobile,item_shiming,item_jineng,item_bzj;
	
	/**
	 * Replaced whole by the server copy in getUserInfo; showData only reads it and does nothing
	 * while it is null.
	 */
	private User user;
	/**
	 * Used as both the loading and the failure bitmap when the avatar URL is displayed.
	 */
	private BitmapDrawable defDrawable;
	
	/**
	 * The three state fields and the deposit amount are set by showData and read again by onClick,
	 * which passes the deposit on.
	 */
	private int mobilestates;//手机认证 1：已认证
	private int realnamestates;//实名回调接口 1：审核中，2：成功，3：失败
	private int educationstates;//技能认证回调接口 1：审核中，2：成功，3：失败
	private double baozhengjin=0;//保证金
	
	private FinalBitmap finalBitmap;
	private ImageView iv_arrows1,iv_arrows2,iv_arrows3,iv_arrows4;
	
	/**
	 * The order matters: showData needs the user from init and the views from initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_info_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		showData();
	}
	
	/**
	 * Runs after onCreate as well, and again when returning from the verification or edit screens,
	 * so the shown states follow the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getUserInfo();
	}
	
	private void init(){
		user=DBHelper.getUser(this);
		finalBitmap=FinalBitmap.create(this);
		defDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.def_header);
	}
	
	/**
	 * Row listeners are set here, but the enabled and clickable flags set later by showData decide
	 * which rows react.
	 */
	private void initView(){
		setTitleName("个人信息");
		requestBackBtn();
		
		header=(RoundImageView)findViewById(R.id.header);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_sign=(TextView)findViewById(R.id.tv_sign);
		tv_email=(TextView)findViewById(R.id.tv_email);
		tv_note=(TextView)findViewById(R.id.tv_note);
		tv_sj_status=(TextView)findViewById(R.id.tv_sj_status);
		tv_sm_status=(TextView)findViewById(R.id.tv_sm_status);
		tv_jn_status=(TextView)findViewById(R.id.tv_jn_status);
		tv_bzj_status=(TextView)findViewById(R.id.tv_bzj_status);
		iv_arrows1=(ImageView)findViewById(R.id.iv_arrows1);
		iv_arrows2=(ImageView)findViewById(R.id.iv_arrows2);
		iv_arrows3=(ImageView)findViewById(R.id.iv_arrows3);
		iv_arrows4=(ImageView)findViewById(R.id.iv_arrows4);
		
		findViewById(R.id.item_header).setOnClickListener(this);
		findViewById(R.id.item_name).setOnClickListener(this);
		findViewById(R.id.item_sign).setOnClickListener(this);
		findViewById(R.id.item_email).setOnClickListener(this);
		findViewById(R.id.item_jianjie).setOnClickListener(this);
		
		item_mobile=(RelativeLayout)findViewById(R.id.item_shouji);
		item_shiming=(RelativeLayout)findViewById(R.id.item_shiming);
		item_jineng=(RelativeLayout)findViewById(R.id.item_jineng);
		item_bzj=(RelativeLayout)findViewById(R.id.item_bzj);
		
		// The mobile row stays disabled until showData finds a state other than 1.
		item_mobile.setEnabled(false);//手机认证项默认不可点击
		item_mobile.setOnClickListener(this);
		item_shiming.setOnClickListener(this);
		item_jineng.setOnClickListener(this);
		item_bzj.setOnClickListener(this);
		
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}
	
	/**
	 * The mobile, real-name and skill states and the deposit come back as strings and must parse
	 * as numbers, because Integer.parseInt and Double.parseDouble throw on anything else. Empty
	 * text fields get a prompt in their place, and the sign and email dialogs later recognise
	 * those prompts.
	 */
	private void showData(){
		if(user!=null){
			String name = user.getNickname();
			String sign = user.getSignature();
			String email=user.getEmail();
			String note=user.getNote();
			finalBitmap.display(header, user.getHeadimg(), defDrawable.getBitmap(), defDrawable.getBitmap());
			
			if(StringUtils.isEmpty(name))
				tv_name.setText("请设置名称");
			else
				tv_name.setText(name);
			if(StringUtils.isEmpty(sign))
				tv_sign.setText("请填写产品或服务");
			else 
				tv_sign.setText(sign);
			if(StringUtils.isEmpty(email))
				tv_email.setText("请设置邮箱");
			else 
				tv_email.setText(email);
			
			if(StringUtils.isEmpty(note))
				tv_note.setText("请填写简介");
			else 
				tv_note.setText(note);
			
			//手机认证 1：已认证
			mobilestates=Integer.parseInt(user.getMobilestates());
			if(mobilestates==1){
				tv_sj_status.setText("已验证");
				item_mobile.setEnabled(false);
				item_mobile.setClickable(false);
				iv_arrows1.setVisibility(View.INVISIBLE);
			}else{
				tv_sj_status.setText("未验证");
				item_mobile.setEnabled(true);
				item_mobile.setClickable(true);
				iv_arrows1.setVisibility(View.VISIBLE);
			}
			
			//实名回调接口 1：审核中，2：成功，3：失败
			realnamestates=Integer.parseInt(user.getRealnamestates());
			// Any value other than 1, 2 or 3, for example 0, falls through to the unverified
			// branch and keeps the row tappable.
			if(realnamestates==1){
				tv_sm_status.setText("审核中");
				item_shiming.setEnabled(false);
				item_shiming.setClickable(false);
				iv_arrows2.setVisibility(View.INVISIBLE);
			}else if(realnamestates==2){
				tv_sm_status.setText("已验证");
				item_shiming.setEnabled(false);
				item_shiming.setClickable(false);
				iv_arrows2.setVisibility(View.INVISIBLE);
			}else if(realnamestates==3){
				tv_sm_status.setText("未通过，请重新验证");
				item_shiming.setEnabled(true);
				item_shiming.setClickable(true);
				iv_arrows2.setVisibility(View.VISIBLE);
			}else{
				tv_sm_status.setText("未验证");
				item_shiming.setEnabled(true);
				item_shiming.setClickable(true);
				iv_arrows2.setVisibility(View.VISIBLE);
			}
			
			//技能认证回调接口 1：审核中，2：成功，3：失败
			educationstates=Integer.parseInt(user.getEducationstates());
			// Unlike real-name, a passed skill check (2) stays tappable so the material can be
			// updated.
			if(educationstates==1){
				tv_jn_status.setText("审核中");
				item_jineng.setEnabled(false);
				item_jineng.setClickable(false);
				iv_arrows3.setVisibility(View.INVISIBLE);
			}else if(educationstates==2){
				tv_jn_status.setText("已验证，点击可更新资料");
				item_jineng.setEnabled(true);
				item_jineng.setClickable(true);
				iv_arrows3.setVisibility(View.VISIBLE);
			}else if(educationstates==3){
				tv_jn_status.setText("未通过，请重新验证");
				item_jineng.setEnabled(true);
				item_jineng.setClickable(true);
				iv_arrows3.setVisibility(View.VISIBLE);
			}else{
				tv_jn_status.setText("未验证");
				item_jineng.setEnabled(true);
				item_jineng.setClickable(true);
				iv_arrows3.setVisibility(View.VISIBLE);
			}
			
			//保证金此处为金额
			baozhengjin=Double.parseDouble(user.getBaozhengjin());
			// Thresholds are tested from highest to lowest, so the first match is the highest
			// level reached. An amount at least LEVEL_2 but below LEVEL_3 skips the first test and
			// shows the second text. The top level hides the arrow, yet the row still opens the
			// deposit screen.
			if(baozhengjin >= Constants.LEVEL_3){
				tv_bzj_status.setText("十万验证，点击可修改");
				item_bzj.setEnabled(true);
				item_bzj.setClickable(true);
				iv_arrows4.setVisibility(View.INVISIBLE);
			}else if(baozhengjin >= Constants.LEVEL_2){
				tv_bzj_status.setText("万元验证，点击可修改");
				item_bzj.setEnabled(true);
				item_bzj.setClickable(true);
				iv_arrows4.setVisibility(View.VISIBLE);
			}else if(baozhengjin >= Constants.LEVEL_1){
				tv_bzj_status.setText("千元验证，点击可修改");
				item_bzj.setEnabled(true);
				item_bzj.setClickable(true);
				iv_arrows4.setVisibility(View.VISIBLE);
			}else{
				tv_bzj_status.setText("未验证");
				item_bzj.setEnabled(true);
				item_bzj.setClickable(true);
				iv_arrows4.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rows switched off by setEnabled(false) in showData do not reach this method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_shouji:
			startActivity(new Intent(this,AuthenticateForMobileActivity.class));
			break;
		case R.id.item_shiming:
			startActivity(new Intent(this,AuthenticateForShimingActivity.class));
			break;
		case R.id.item_jineng:
			startActivity(new Intent(this,AuthenticateForJinengActivity.class));
			break;
		case R.id.item_bzj:
			// The current amount goes along as a double extra under "baozhengjin".
			Intent mIntent = new Intent(this,BaozhengjinActivity.class);
			mIntent.putExtra("baozhengjin", baozhengjin);
			startActivity(mIntent);
			break;
		case R.id.item_name:
			// Each edit dialog starts from the row's shown text. For name, that is the prompt
			// itself when no name is set.
			showEditNameDlg(tv_name.getText().toString());
			break;
		case R.id.item_header:
			showHeaderDlg();
			break;
		case R.id.item_sign:
			showEditSignDlg(tv_sign.getText().toString());
			break;
		case R.id.item_email:
			showEditEmailDlg(tv_email.getText().toString());
			break;
		case R.id.item_jianjie:
			startActivity(new Intent(this,EditTextActivity.class).putExtra("note", user.getNote()));
			break;
		case R.id.btn_logout:
			// The stored user is removed before the login screen opens. The new-task and
			// clear-task flags drop every activity in the back stack.
			DBHelper.deleteUser(this);
			startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
			break;
		}
	}
	
	/**
	 * The dialog stays open on an empty name; it is closed by postEditName only after the server
	 * accepts the change.
	 */
	private void showEditNameDlg(String input){
		final EditDialog dlg=new EditDialog(this,"修改名称");
		dlg.setInput(input);
		dlg.setOnOkListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=dlg.getInput();
				if(!StringUtils.isEmpty(name))
					postEditName(dlg, name, "", "","");
				else 
					Toast.makeText(PersonalInfoActivity.this, "新名称不能为空", Toast.LENGTH_SHORT).show();
			}
		});
		dlg.show();
	}
	
	/**
	 * If the row still shows its prompt, the prompt becomes a hint, so it is never sent back as
	 * real content.
	 */
	private void showEditSignDlg(String input){
		final EditDialog dlg=new EditDialog(this,"修改产品或服务");
		if("请填写产品或服务".equals(input.trim()))
			dlg.setHint(input);
		else
			dlg.setInput(input);
		dlg.setOnOkListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sign=dlg.getInput();
				if(!StringUtils.isEmpty(sign))
					postEditName(dlg, "", sign, "","");
				else 
					Toast.makeText(PersonalInfoActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
		});
		dlg.show();
	}
	
	private void showEditEmailDlg(String input){
		final EditDialog dlg=new EditDialog(this,"修改邮箱");
		if("请设置邮箱".equals(input.trim()))
			dlg.setHint(input);
		else
			dlg.setInput(input);
		dlg.setOnOkListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email=dlg.getInput();
				// The format check runs first, so its message is the one shown for a bad address.
				if(!Utils.verifyEmail(email)){
					Toast.makeText(PersonalInfoActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				}else{
					if(!StringUtils.isEmpty(email))
						postEditName(dlg, "", "", email,"");
					else 
						Toast.makeText(PersonalInfoActivity.this, "新邮箱不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dlg.show();
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Without a connection it only shows a toast. The screen then keeps what showData drew
		// from the database.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.net_not_open), Toast.LENGTH_SHORT).show();
			return;
		}

		// m and a select the server action; the fields are sent as form parameters.
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "getuserinfo");
		map.put("userId", user.getId());
		
		AjaxParams param = new AjaxParams(map);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("http://api.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogOut.debug("错误码：" + errorNo);
				Toast.makeText(PersonalInfoActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				LogOut.i("========", "onSuccess：" + t.toString());
				// The reply must be JSON with status, msg and data. A missing key raises
				// JSONException and ends in the retry toast.
				try {
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						obj.getString("msg");
						String data=obj.getString("data");
						if (status == Constants.STATUS_SUCCESS) {
							if (StringUtils.isNotEmpty(data)) {
								Gson gson = new Gson();
								// The parsed object replaces the field, is written back to the
								// database and then redrawn. Values the server omits therefore
								// come through as Gson's defaults, which showData then reads.
								user = gson.fromJson(data,User.class);
								DBHelper.updateUser(PersonalInfoActivity.this, user);//更新user
								showData();
							}
						} else {
							// Status 1 means the user does not exist; any other non-success status
							// gets the generic server-error text.
							if (status == 1) {//1 用户不存在
								Toast.makeText(PersonalInfoActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PersonalInfoActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(PersonalInfoActivity.this,"网络错误,请稍后重试");
				}
			}
		});

	}
	
	/**
	 * Used by all three edit dialogs. Only the edited field is filled and the rest are sent as
	 * empty strings, with headimg always empty.
	 */
	private void postEditName(final Dialog dlg,String name,String sign,String email,String note){
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "nickname");
		map.put("userId", user.getId());
		map.put("nickname", name);
		map.put("headimg", "");
		map.put("signature", sign);
		map.put("email", email);
		map.put("note", note);
		
		AjaxParams param = new AjaxParams(map);
		FinalHttp finalHttp = new FinalHttp();
		// The progress dialog from BaseActivity is closed in both callbacks before anything else
		// happens.
		showDialog();
		finalHttp.post("http://api.example/api.php", param, new AjaxCallBack<Object>() {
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
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						obj.getString("msg");
						// On success the edit dialog is closed and the profile is fetched again.
						// The row text therefore changes only after the server returns the new
						// value.
						if (status == Constants.STATUS_SUCCESS) {
							Toast.makeText(PersonalInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							if(dlg!=null&&dlg.isShowing()){
								dlg.dismiss();
							}
							// Chains a second request; its own network check can still stop the
							// refresh.
							getUserInfo();
						} else {
							if (status == 1) {//1 用户不存在
								Toast.makeText(PersonalInfoActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
							} else if(status == -1){
								Toast.makeText(PersonalInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(PersonalInfoActivity.this, getString(R.string.servers_error), Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.showToast(PersonalInfoActivity.this,"请求失败,请稍后重试");
				}
			}
		});

	}
	
	
	
	//上传图片
	private void showHeaderDlg(){
		// The two choices start separate requests: camera with code 1, and gallery with code 10 on
		// API 19 and later or 0 below it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		final String[] sex={"拍照","手机相册"};
		// With -1 no item is preselected, and a tap acts at once and closes the dialog.
		builder.setSingleChoiceItems(sex, -1, new DialogInterface.OnClickListener() {
			 
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(which==0){
            		Intent intentFromCapture = new Intent(
                			MediaStore.ACTION_IMAGE_CAPTURE);
                	// 判断存储卡是否可以用，可用进行存储
                	if (Utils.isExistSD()) {
                		// The camera writes its full-size image to faceImage.jpg on external
                		// storage, which request 1 reads back in onActivityResult.
                		intentFromCapture.putExtra(
                				MediaStore.EXTRA_OUTPUT,
                				Uri.fromFile(new File(Environment
                						.getExternalStorageDirectory(),
                						"faceImage.jpg")));
                	}
                	// Starts even without a card; onActivityResult then reports the missing card
                	// when the result arrives.
                	startActivityForResult(intentFromCapture, 1);
            	}
            	if(which==1){
            		Intent intentFromGallery = new Intent();
            		intentFromGallery.setType("image/*");
            		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
            		intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
            		// 4.4 及以上单独使用请求码 10
            		if (Build.VERSION.SDK_INT >= 19) {
            			startActivityForResult(intentFromGallery, 10);
            		} else {
            			startActivityForResult(intentFromGallery, 0);
            		}
            	}
            	dialog.dismiss();
            }
        });
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.setCanceledOnTouchOutside(true);//点击外部可关闭窗口
        dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled picker or crop is ignored, and only other result codes are routed by request
		// code.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// Codes 0 and 10 are both gallery picks; each passes the picked content Uri to the
			// cropper.
			case 0:
				HeaderUtils.startPhotoZoom(this, data.getData());
				break;
			// The card is checked again because the camera file only exists when EXTRA_OUTPUT was
			// set.
			case 1:
				if (Utils.isExistSD()) {
					File tempFile = new File(Environment.getExternalStorageDirectory() + "/faceImage.jpg");
					HeaderUtils.startPhotoZoom(this, Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			// Code 2 carries the cropped bitmap in its extras and is the only case that checks
			// data for null.
			case 2:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case 10:
				HeaderUtils.startPhotoZoom(this, data.getData());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 */
	private void getImageToView(Intent data) {
		// Reads the bitmap from the "data" extra, shows it at once, and starts the upload only if
		// HeaderUtils.saveMyBitmap reports success.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			header.setImageDrawable(drawable);
			// The progress dialog opened here is closed by uploadHandler for both outcomes.
			if(HeaderUtils.saveMyBitmap(this,photo)){
				showDialog();
				new Thread(uploadRunnable).start();
			}
		}
	}
	
	/**
	 * Runs the blocking multipart upload off the UI thread. It sends the image file as "headimg"
	 * with the same nickname action that postEditName uses.
	 */
	Runnable uploadRunnable=new Runnable(){
		
		@Override
		public void run() {
			Message msg=new Message();
			Bundle data = new Bundle();
			if(user==null){
				Log.e("===", "error");
			}else{
				String user_id=user.getId();
				Map<String,String> params = new HashMap<String,String>(); 
				params.put("userId", user_id);
				params.put("m","index");
				params.put("a","nickname");
				Map<String,File> files = new HashMap<String,File>(); 
				// The uploaded file path is built from Constants.PATH_ROOT.
				File file = new File(Constants.PATH_ROOT+"/headerImage.png");
				files.put("headimg",file);
				String request="";
				try {
					request = HTTPUtils.uploadPost("http://api.example/api.php",params,files);
				} catch (IOException e) {
					e.printStackTrace();
					// what 0 means the request threw; the handler then shows the failure toast.
					uploadHandler.sendEmptyMessage(0);
					return;
				}
				Log.e("HTTPUTILS 传头像","头像上传----request:"+ request);
				data.putString("request", request);
				// what 1 carries the raw reply string under "request" for the handler to parse.
				msg.what = 1;
				msg.setData(data);
				uploadHandler.sendMessage(msg);
			}
		}
		
	};
	
	
	/**
	 * Made without a Looper argument while the activity is being built, so its messages are
	 * handled on the main thread, where toasts and dialogs may be used.
	 */
	Handler uploadHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissDialog();
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				dismissDialog();
				String request=msg.getData().getString("request");
				try {
					// Any non-success status or reply that is not JSON counts as a failed upload.
					// Success only shows a toast, since the new picture is already displayed.
					JSONObject obj=new JSONObject(request);
					int status=obj.getInt("status");
					if(status==Constants.STATUS_SUCCESS){
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

}
