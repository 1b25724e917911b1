/*
 * Collects real-name verification details (name, sex, ID number, front and back ID photos, expiry
 * date, occupation, contact and address) and uploads them to the server. onCreate restores the
 * pending photo state, loads the stored user and wires the views and the occupation spinner.
 * Tapping a photo view sets `back` and launches the camera; onActivityResult then decodes,
 * rotates, shows and saves the shot into fileImg_1 or fileImg_2. submit validates the form in a
 * fixed order, shows a progress dialog and starts uploadIDRunnable on a worker thread. The
 * runnable reads the fields filled on the main thread and reports a status code to
 * uploadIDHandler, which dismisses the dialog and shows the result.
 */
package com.braleren.huzhishu.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.CameraUtils;
import com.braleren.huzhishu.utils.HTTPUtils;
import com.braleren.huzhishu.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class AuthenticateForShimingActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "AuthenticateForShimingActivity";

    /**
     * Request codes let onActivityResult tell a camera capture apart from a gallery pick.
     */
    private static final int REQUEST_CODE_CAMERA = 100;
    private static final int REQUEST_CODE_GALLERY = 101;

    private ImageView iv_1;
    private ImageView iv_2;
    private EditText et_name;
    private RadioGroup radiogroup;
    private EditText et_code;
    private TextView tv_date;
    private EditText et_mobile;
    private EditText et_address;
    private EditText et_other_zhiye;
    private LinearLayout layout_other_work;
    
    /**
     * Target file the camera is told to write to; it is saved in the instance state because
     * onActivityResult reads its path after the activity may have been recreated.
     */
    private Uri fileUri;
    /**
     * Which side is being captured: false means front (iv_1, fileImg_1), true means back (iv_2,
     * fileImg_2); it is set before launching and read when the result returns.
     */
    boolean back;

    // 个人信息
    private User user;
    private String name;
    /**
     * Set only by the radio group listener, so it stays empty until a button is checked, and
     * submit rejects that.
     */
    private String sex;
    private String code;
    /**
     * Assigned only when a full-size image has been saved to disk; submit requires both to be
     * non-null.
     */
    private File fileImg_1;
    private File fileImg_2;
    private String date;// 到期日
    /**
     * Comes from the spinner, or from the free-text field at submit time when manual entry is
     * shown.
     */
    private String zhiye;
    private String mobile;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.authenticate_for_shiming_activity);
        super.onCreate(savedInstanceState);
        // Restores the capture target and side so a camera result that arrives after recreation
        // still lands in the right view and file.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            back = savedInstanceState.getBoolean("back");
        }
        // initView must run before initSpinner, because the spinner listener toggles
        // layout_other_work, which initView looks up.
        init();
        initView();
        initSpinner();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putBoolean("back", back);
    }

    private void init() {
        // May yield null; submit checks user before starting the upload, which dereferences it.
        user = DBHelper.getUser(this);
    }
    
    private void initView() {
        setTitleName("实名验证");
        requestBackBtn();
        
        et_name = (EditText) findViewById(R.id.et_name);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        et_code = (EditText) findViewById(R.id.et_code);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        tv_date = (TextView) findViewById(R.id.tv_date);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_address = (EditText) findViewById(R.id.et_address);
        et_other_zhiye = (EditText) findViewById(R.id.et_other_zhiye);
        layout_other_work = (LinearLayout) findViewById(R.id.layout_other_work);
        
        iv_1.setOnClickListener(this);
        iv_2.setOnClickListener(this);
        
        findViewById(R.id.daoqishijian).setOnClickListener(this);
        findViewById(R.id.zhiye).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first child maps to 男 and the second to 女; any other child leaves sex
                // unchanged.
                if (checkedId == group.getChildAt(0).getId()) {
                    sex = "男";
                }
                if (checkedId == group.getChildAt(1).getId()) {
                    sex = "女";
                }
            }
        });
    }
    
    private void initSpinner() {
        // The adapter is built from this same array, so the selected position arg2 indexes
        // directly into typeList.
        final String[] typeList = getResources().getStringArray(R.array.zhiye);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_text, typeList);
        typeAdapter.setDropDownViewResource(R.layout.layout_spinner_text);
        spinner.setAdapter(typeAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String workString = typeList[arg2];
                // Choosing 手动输入 only reveals the text field; zhiye is then taken from that field
                // in submit instead of from the spinner.
                if (StringUtils.isEquals("手动输入", workString)) {
                    layout_other_work.setVisibility(View.VISIBLE);
                }else {
                    zhiye = workString;
                    layout_other_work.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_1:
                // The front and back views share one camera flow and differ only in the `back`
                // flag set here.
                back = false;
                toCamera();
                break;
            case R.id.iv_2:
                back = true;
                toCamera();
                break;
            case R.id.daoqishijian:
                showDateDialog();
                break;
            case R.id.zhiye:
                Toast.makeText(this, "职业", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
    
    private void toCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new output URI is requested for every capture, and EXTRA_OUTPUT asks the camera to
        // write the full-size image there.
        fileUri = CameraUtils.getOutputMediaFileUri(CameraUtils.MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    
    /**
     * Each check runs in order and stops at the first failure with a toast; the upload starts only
     * when every check passes. The text values are copied into fields here because the worker
     * thread reads those fields.
     */
    private void submit() {
        name = et_name.getText().toString();
        code = et_code.getText().toString();
        mobile = et_mobile.getText().toString();
        address = et_address.getText().toString();
        if (StringUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        }else if (StringUtils.isEmpty(sex)) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
        }else if (StringUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
        }else if (fileImg_1 == null) {
            Toast.makeText(this, "请拍摄身份证正面照片", Toast.LENGTH_SHORT).show();
        }else if (fileImg_2 == null) {
            Toast.makeText(this, "请拍摄身份证反面照片", Toast.LENGTH_SHORT).show();
        }else if (StringUtils.isEmpty(date)) {
            Toast.makeText(this, "请选择身份证到期时间", Toast.LENGTH_SHORT).show();
        }else {
            // When the manual field is visible, it must be non-empty, and it then overrides any
            // earlier spinner choice; otherwise zhiye must already hold a spinner value.
            String work = et_other_zhiye.getText().toString().trim();
            if (layout_other_work.getVisibility() == View.VISIBLE && StringUtils.isEmpty(work)) {
                Toast.makeText(this, "请输入职业", Toast.LENGTH_SHORT).show();
            }else {
                if (layout_other_work.getVisibility() == View.VISIBLE && StringUtils.isNotEmpty(work)) {
                    zhiye = work;
                }
                if (StringUtils.isEmpty(zhiye)) {
                    Toast.makeText(this, "请选择职业", Toast.LENGTH_SHORT).show();
                }else if (StringUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "请填写联系方式", Toast.LENGTH_SHORT).show();
                }else if (StringUtils.isEmpty(address)) {
                    Toast.makeText(this, "请填写地址", Toast.LENGTH_SHORT).show();
                }else if (user == null) {
                    Toast.makeText(this, "用户信息错误", Toast.LENGTH_SHORT).show();
                }else {
                    // Each status code the runnable sends is handled by uploadIDHandler with
                    // dismissDialog, so the dialog shown here is closed on every outcome.
                    showDialog();
                    new Thread(uploadIDRunnable).start();
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        if (REQUEST_CODE_CAMERA == requestCode) {
            Log.d(TAG, "CAPTURE_IMAGE");
            // Only RESULT_OK is handled, so a cancelled capture leaves the previous image and file
            // untouched.
            if (RESULT_OK == resultCode) {
                Log.d(TAG, "RESULT_OK");
                // The data parameter is used only when the camera wrote nothing to fileUri.
                if (data != null && !new File(fileUri.getPath()).exists()) {
                    Log.d(TAG, "data is NOT null, file on default position.");
                    Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
                    // The image was saved to a file on default position as well.
                    if (data.hasExtra("data")) {
                        // WARNING: ONLY A THUMBNAIL HERE!
                        Bitmap thumbnail = data.getParcelableExtra("data");
                        // In this branch only a thumbnail is shown and neither fileImg field is
                        // assigned, so submit will still ask for that side's photo.
                        if (back) {
                            iv_2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            iv_2.setImageBitmap(thumbnail);
                        }else {
                            iv_1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            iv_1.setImageBitmap(thumbnail);
                        }
                    }
                } else {
                    // This branch runs when the camera returned no data or the file exists at
                    // fileUri, and it loads the full image from that path.
                    Log.d(TAG, "data IS null, file saved on target position.");
                    // If there is no data, then we handle loading the full image ourselves.
                    Bitmap bitmap = getBitmap(fileUri); // 读取图片，并且调整显示尺寸
                    // The orientation is read from the file at fileUri and applied, so the
                    // displayed and saved bitmap is upright.
                    int degree = CameraUtils.readPictureDegree(fileUri.getPath());
                    bitmap = CameraUtils.rotateBitmap(bitmap, degree);// 根据旋转角度，生成旋转的Bitmap
                    if (back) {
                        iv_2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        iv_2.setImageBitmap(bitmap);
                        // The rotated bitmap is written back to the same path, and the returned
                        // file becomes the one uploaded as pic2.
                        fileImg_2 = CameraUtils.saveBitmap(bitmap, fileUri.getPath());
                    }else {
                        iv_1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        iv_1.setImageBitmap(bitmap);
                        fileImg_1 = CameraUtils.saveBitmap(bitmap, fileUri.getPath());
                    }
                }
            }
        }else if (REQUEST_CODE_GALLERY == requestCode) {
            // The gallery flow decodes the chosen content through the ContentResolver, scales it
            // with ZoomBitmap and saves it to a newly allocated path. If decoding throws, the
            // exception is logged and bitmap stays null.
            Uri uri = data.getData();
            Uri saveUri = CameraUtils.getOutputMediaFileUri(CameraUtils.MEDIA_TYPE_IMAGE);
            ContentResolver cr = this.getContentResolver();
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                bitmap = CameraUtils.ZoomBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            if (back) {
                iv_2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                iv_2.setImageBitmap(bitmap);
                fileImg_2 = CameraUtils.saveBitmap(bitmap, saveUri.getPath());
            }else {
                iv_1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                iv_1.setImageBitmap(bitmap);
                fileImg_1 = CameraUtils.saveBitmap(bitmap, saveUri.getPath());
            }
        }
    }
    
    /**
     * Decodes the image at uri in two passes. The first pass reads only the dimensions, and the
     * second decodes with a power-of-two-style sample size sized against iv_1, which is used for
     * both sides. Example: a 3264×2448 photo in a 400×300 view gives min(8, 8) = 8, so the result
     * is about 408×306.
     */
    private Bitmap getBitmap(Uri uri) {
        // Get the dimensions of the View
        int targetW = iv_1.getWidth();
        int targetH = iv_1.getHeight();

        // Get the dimensions of the file on disk
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);

        int photoW = options.outWidth;
        int photoH = options.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        // A photo smaller than the view gives integer division 0 (e.g. 300/400), so the factor is
        // raised to 1 to decode at full size.
        if (scaleFactor <= 0) {
            scaleFactor = 1;
        }

        // Decode the image file into a Bitmap sized to fill the view
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    @SuppressWarnings("deprecation")
    private void showDateDialog() {
        // The picker opens on the current date.
        final Calendar c = Calendar.getInstance();
        Dialog dialog = new DatePickerDialog(
                this, 
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. Parts are not
                        // zero-padded, so month 0 and day 5 give "Y-1-5".
                        String dateStr = new StringBuilder().append(year)
                                .append("-").append(month + 1).append("-").append(dayOfMonth).toString();
                        tv_date.setText(dateStr);
                        date = dateStr;
                    }
                }, 
                c.get(Calendar.YEAR), 
                c.get(Calendar.MONTH), 
                c.get(Calendar.DAY_OF_MONTH));
        
       dialog.show();
    }
    
    /**
     * Offers a choice between camera and gallery. Both options reuse the same request codes as the
     * direct camera flow, and neither changes `back`, so the result goes to whichever side was
     * last chosen.
     */
    private void showPicDlg() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	//设置对话框是可取消的
    	builder.setCancelable(true);
    	String[] items = {"拍照","手机相册"};
    	//为对话框设置一个单项选择列表
    	builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// Position 0 starts a camera capture to a fresh fileUri, and position 1 opens a
    			// generic image picker. The dialog is dismissed after either.
    			if(which==0){
					// 启动照相机
    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    fileUri = CameraUtils.getOutputMediaFileUri(CameraUtils.MEDIA_TYPE_IMAGE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
				}
				if (which==1) {
					Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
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
    	AlertDialog dialog = builder.create();
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.show();
    	
    	
    }
    
    /**
     * Runs off the main thread so the network call does not block the UI. It reads the fields
     * captured by submit and reports through uploadIDHandler rather than touching views directly.
     */
    Runnable uploadIDRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            String request = "";
            
            Map<String, String> params = new HashMap<String, String>();
            // user is non-null here because submit only starts this runnable after checking it.
            params.put("uid", user.getId());
            params.put("uname", name);
            params.put("sex", sex);
            params.put("idcard", code);
            params.put("expirationat", date);
            params.put("occupation", zhiye);
            params.put("contact", mobile);
            params.put("address", address);
            
            Map<String, File> files = new HashMap<String, File>();
            // pic1 carries the front photo and pic2 the back, matching the fileImg_1 and fileImg_2
            // assignments in onActivityResult.
            files.put("pic1", fileImg_1);
            files.put("pic2", fileImg_2);
            
            try {
                // On an IOException, code 9 is sent with no response attached and the method
                // returns before any JSON parsing.
                request = HTTPUtils.uploadPost(Constants.URL_UPLOAD_ID_FILE, params, files);
            } catch (IOException e) {
                e.printStackTrace();
                uploadIDHandler.sendEmptyMessage(9);
                return;
            }
            Log.i(TAG, "上传身份证----request:"+request);
            JSONObject object;
            try {
                object = new JSONObject(request);
                // The status is mapped one-to-one onto msg.what. For example, status 3 becomes
                // what 3 and shows the back-side error. An unlisted status such as 7, or a missing
                // or non-numeric status that throws JSONException, becomes 9.
                int status = object.getInt("status");
                if (status == Constants.STATUS_SUCCESS) {
                    msg.what = 0;
                }else if(status == -1){
                    msg.what = -1;
                }else if(status == 1){
                    msg.what = 1;
                }else if(status == 2){
                    msg.what = 2;
                }else if(status == 3){
                    msg.what = 3;
                }else if(status == 4){
                    msg.what = 4;
                }else{
                    msg.what = 9;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 9;
            }
            // The raw response is attached to the message, though handleMessage reads only
            // msg.what.
            data.putString("request", request);
            msg.setData(data);
            uploadIDHandler.sendMessage(msg);
        }
    };
    
    /**
     * Created during activity construction on the main thread, so handleMessage runs on the main
     * looper and may show toasts and finish the activity.
     */
    Handler uploadIDHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1://已经提交实名验证
                dismissDialog();
                Toast.makeText(AuthenticateForShimingActivity.this, "已提交实名验证", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                dismissDialog();
                Toast.makeText(AuthenticateForShimingActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                // Only success closes the screen; every other outcome keeps the filled form so the
                // user can retry.
                finish();
                break;
            case -1://提交失败
                dismissDialog();
                Toast.makeText(AuthenticateForShimingActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                break;
            case 2://身份证正面上传错误
                dismissDialog();
                Toast.makeText(AuthenticateForShimingActivity.this, "身份证正面上传错误", Toast.LENGTH_SHORT).show();
                break;
            case 3://身份证反面上传错误
                dismissDialog();
                Toast.makeText(AuthenticateForShimingActivity.this, "身份证反面上传错误", Toast.LENGTH_SHORT).show();
                break;
            case 4://用户不存在
                dismissDialog();
                Toast.makeText(AuthenticateForShimingActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                dismissDialog();
                Toast.makeText(AuthenticateForShimingActivity.this, "访问失败，请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
