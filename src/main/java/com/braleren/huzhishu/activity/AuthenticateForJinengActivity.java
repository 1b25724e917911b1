/*
 * Lets the user photograph a certificate and upload it as the education or skill verification.
 * Tapping the image launches the camera, which writes into fileUri. onActivityResult then decodes,
 * downscales and rotates the photo, shows it and saves it, and fileImg points to that saved file.
 * submit requires fileImg, shows a progress dialog and runs uploadEduRunnable on a new thread. The
 * runnable posts uid and the picture, maps the reply status to a message code and hands it to
 * uploadEduHandler, which closes the dialog and shows the result. fileUri is kept across
 * recreation, so the camera result can still be found.
 */
package com.braleren.huzhishu.activity;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.CameraUtils;
import com.braleren.huzhishu.utils.HTTPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateForJinengActivity extends BaseActivity implements View.OnClickListener {

	private ImageView image;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private static final int REQUEST_CODE_CAMERA = 100;
    private static final int REQUEST_CODE_GALLERY = 101; 

	private static final String TAG = "AuthenticateForJinengActivity";
	
	/**
	 * Null until a picture has been processed and saved; submit refuses to upload while it is
	 * null.
	 */
	private File fileImg;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.authenticate_for_jineng_activity);
		super.onCreate(savedInstanceState);
		// Restores the camera target saved in onSaveInstanceState; onActivityResult reads
		// fileUri.getPath() and needs it after the activity is recreated.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		init();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may run long enough for this activity to be destroyed, so the output path
		// is saved here.
		outState.putParcelable("fileUri", fileUri);
	}
	
	private void init() {
		user = DBHelper.getUser(this);
	}

	private void initView() {
		setTitleName("学历技能资质验证");
		requestBackBtn();
		findViewById(R.id.btn_submit).setOnClickListener(this);
		image = (ImageView)findViewById(R.id.image);
		// A tap on the image opens the camera directly, with no choice of source.
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.image:
			//拍照
			toCamera();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The file the camera is told to write to; a new one is created before each capture.
	 */
	private Uri fileUri; 
	/**
	 * 使用照相机拍照获取图片
	 */
	private void toCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		//创建可以用来保存照片的文件  
		fileUri = CameraUtils.getOutputMediaFileUri(CameraUtils.MEDIA_TYPE_IMAGE);  
		//指定照片保存路径（SD卡）  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  
		// With EXTRA_OUTPUT set, the full-size photo goes to fileUri's file instead of being
		// returned in the result intent.
		startActivityForResult(intent, REQUEST_CODE_CAMERA); 
	}
	
	private void showPicDlg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		
		// -1 means no item is preselected. Choice 0 does the same as toCamera, and choice 1 asks
		// for any image through ACTION_GET_CONTENT with the gallery request code.
		builder.setSingleChoiceItems(new String[]{"拍照", "手机相册"}, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					//创建可以用来保存照片的文件  
					fileUri = CameraUtils.getOutputMediaFileUri(CameraUtils.MEDIA_TYPE_IMAGE);  
					//指定照片保存路径（SD卡）  
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  
					startActivityForResult(intent, REQUEST_CODE_CAMERA); 
				}
				if (which == 1) {
					Intent intentFromGallery = new Intent(); 
					intentFromGallery.setType("image/*"); // 设置文件类型  
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);  
					startActivityForResult(intentFromGallery, REQUEST_CODE_GALLERY); 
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
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode: " + requestCode
                + ", resultCode: " + resultCode
                + ", data: " + data);
        if (REQUEST_CODE_CAMERA == requestCode) {
            Log.d(TAG, "CAPTURE_IMAGE");
            // A cancelled capture does nothing, so fileImg keeps any earlier picture.
            if (RESULT_OK == resultCode) {
                Log.d(TAG, "RESULT_OK");
                // This branch covers a result intent that is present while the target file does
                // not exist. It only previews the thumbnail extra and does not set fileImg, so
                // submit still needs a saved picture.
                if (null != data && !new File(fileUri.getPath()).exists()) {
                    Log.d(TAG, "data is NOT null, file on default position.");
                    Toast.makeText(this, "Image saved to:\n" +
                            data.getData(), Toast.LENGTH_LONG).show();
                    if (data.hasExtra("data")) {
                        Bitmap thumbnail = data.getParcelableExtra("data");
                        image.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        image.setImageBitmap(thumbnail);
                    }
                } else {
                    Log.d(TAG, "data IS null, file saved on target position.");
                    
                    // The view's laid-out size is the decode target; the photo is scaled down to
                    // roughly fit it.
                    int targetW = image.getWidth();  
                    int targetH = image.getHeight(); 
                    
                    /* Get the size of the image */  
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();  
                    // A bounds-only decode returns no bitmap and just fills outWidth and
                    // outHeight, so the photo's size is read without loading its pixels.
                    bmOptions.inJustDecodeBounds = true;  
                    BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);  
                    int photoW = bmOptions.outWidth;  
                    int photoH = bmOptions.outHeight; 
                    
                    
                    /* Figure out which way needs to be reduced less */  
                    int scaleFactor = Math.min(photoW/targetW, photoH/targetH);   
                    // Integer division gives 0 when the view is larger than the photo, so the
                    // factor is raised to 1 (no reduction). For example, a 3264x2448 photo and a
                    // 400x300 view give min(8, 8) = 8.
                    if(scaleFactor<= 0){
                    	scaleFactor = 1;
                    }
                    
                    /* Set bitmap options to scale the image decode target */  
                    bmOptions.inJustDecodeBounds = false;  
                    // This second decode loads the real pixels, reduced by the sample size.
                    bmOptions.inSampleSize = scaleFactor;  
                    bmOptions.inPurgeable = true;  
                    
                    Bitmap photoBmp = BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);  
                    
                    //判断图片方向  
                    int degree = CameraUtils.readPictureDegree(fileUri.getPath());  
                    // The bitmap is replaced by the rotated result, and that result is shown and
                    // written back over the camera file.
                    photoBmp = CameraUtils.rotateBitmap(photoBmp, degree);
                    
                    image.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    image.setImageBitmap(photoBmp);
                    //保存调整角度之后的图片  
                    
                    fileImg = CameraUtils.saveBitmap(photoBmp,fileUri.getPath());
                }
            }
        }else if(REQUEST_CODE_GALLERY == requestCode){
        	// The picked content's Uri; the picture is read through the ContentResolver and not as
        	// a file path.
        	Uri mImageCaptureUri = data.getData(); 
        	// This local variable hides the field, so a gallery pick writes to a new file and
        	// leaves the camera's fileUri untouched.
        	Uri fileUri = CameraUtils.getOutputMediaFileUri(CameraUtils.MEDIA_TYPE_IMAGE);
            
            ContentResolver cr = this.getContentResolver(); 
            // This local variable hides the image view field, which is why the view is reached as
            // this.image below.
            Bitmap image = null;
            try {
            	
                // 得到本地图片  
                image = BitmapFactory.decodeStream(cr.openInputStream(mImageCaptureUri));  
                // If opening, decoding or zooming throws, the exception is only printed and the
                // bitmap keeps whatever value it had.
                image = CameraUtils.ZoomBitmap(image);
            }catch (FileNotFoundException e) {
                e.printStackTrace();  
            }catch (Exception e) {  
                e.printStackTrace();  
            }   
            
            this.image.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            this.image.setImageBitmap(image);
            //缩放完成之后需要保存
            fileImg = CameraUtils.saveBitmap(image,fileUri.getPath());
        }
    }
	
	/**
	 * Runs on the thread started by submit, so the blocking upload stays off the main thread. It
	 * always ends by posting exactly one message to uploadEduHandler.
	 */
	Runnable uploadEduRunnable = new Runnable(){

        @Override
        public void run() {
        	Message msg = new Message();
        	Bundle data = new Bundle(); 
        	
            Map<String,String> params = new HashMap<String,String>();
            params.put("uid", user.getId());
            Map<String,File> files = new HashMap<String,File>();
            
            files.put("pic",fileImg);

            String request = "";
			try {
				// Sends uid as a form field and fileImg as the file part named "pic".
				request = HTTPUtils.uploadPost(Constants.URL_UPLOAD_EDU_FILE, params, files);
			} catch (IOException e) {
				e.printStackTrace();
				// A transport error posts code 9 with no response bundle and stops the upload.
				uploadEduHandler.sendEmptyMessage(9);
				return;
			}
            Log.i(TAG, "上传学历照片----request:" + request);
            
            int status = 9;
    		try {
				JSONObject obj = new JSONObject(request);
				status = obj.getInt("status");
				// The success status maps to 0; statuses -1, 1, 2 and 3 keep their own value;
				// anything else, or unparsable JSON, maps to 9. For example, a reply of status 3
				// shows the user-not-found toast.
				if (status == Constants.STATUS_SUCCESS) {
					msg.what = 0;
				}else if (status==-1) {
					msg.what = -1;
				}else if (status==1) {
					msg.what = 1;
				}else if (status==2) {
					msg.what = 2;
				}else if (status==3) {
					msg.what = 3;
				}else{
					msg.what = 9;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 9;
			}
            
            // The raw response is attached to every message that got a reply, including the
            // failure codes.
            data.putString("request", request);
			msg.setData(data);
			uploadEduHandler.sendMessage(msg);
        }
	 };	 
    
    
	 
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch the UI. Every handled case closes the dialog opened in submit.
     */
    Handler uploadEduHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
            case -1:
                dismissDialog();
                Toast.makeText(AuthenticateForJinengActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            	break;
            case 0:
            	dismissDialog();
                Toast.makeText(AuthenticateForJinengActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                // Only success closes the screen; the other codes leave it open so the user can
                // retry.
                finish(); 
            	break;
            case 1:
            	dismissDialog();
                Toast.makeText(AuthenticateForJinengActivity.this, "已提交技能验证", Toast.LENGTH_SHORT).show();
            	break;
            case 2:
            	dismissDialog();
                Toast.makeText(AuthenticateForJinengActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            	break;
            case 3:
            	dismissDialog();
                Toast.makeText(AuthenticateForJinengActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
            	break;
            case 9:
            	dismissDialog();
                Toast.makeText(AuthenticateForJinengActivity.this, "访问失败，请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
	/**
	 * Without a saved picture it only shows a toast. Otherwise it shows the progress dialog and
	 * starts a new upload thread on each call.
	 */
	private void submit() {
		if(fileImg == null)
        {
            Toast.makeText(this, "请拍摄证书照片", Toast.LENGTH_SHORT).show();
            return;
        }
		
		// The dialog stays up until uploadEduHandler handles one of its listed codes.
		showDialog();
        new Thread(uploadEduRunnable).start();
	}
}
