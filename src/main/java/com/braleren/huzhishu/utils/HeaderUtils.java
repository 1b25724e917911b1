/*
 * Starts the system crop screen for a picked image and writes the cropped avatar to disk. The
 * caller's onActivityResult links the two steps: it reads the Bitmap from the result's "data"
 * extra under REQUEST_CODE_CROP and passes it to saveMyBitmap.
 */
package com.braleren.huzhishu.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.braleren.huzhishu.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪和保存
 */
public class HeaderUtils {
	/** 裁剪的请求码，结果的"data"为裁剪后的Bitmap */
	public static final int REQUEST_CODE_CROP = 2;

	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a square 150 by 150 pixel result, matching the 1:1 aspect set just above.
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * 保存头像到Constants.PATH_ROOT/headerImage.png
	 */
	public static boolean saveMyBitmap(Activity activity, Bitmap bitmap) {
		// Each save overwrites the same file.
		File file = new File(Constants.PATH_ROOT + "/headerImage.png");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
