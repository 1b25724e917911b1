/*
 * Helpers for camera photos: choose a timestamped output file, read the EXIF rotation, turn the
 * bitmap upright, shrink it to at most 800 pixels on its longest side and save it as JPEG.
 */
package com.braleren.huzhishu.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.braleren.huzhishu.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照图片的保存、旋转和缩放
 */
public class CameraUtils {
	public static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MAX_SIDE = 800;

	/**
	 * 拍照保存的文件地址
	 */
	public static Uri getOutputMediaFileUri(int type) {
		File dir = new File(Constants.PATH_ROOT, Constants.folderNameForPic);
		dir.mkdirs();
		// Files are named by millisecond timestamp, so two calls within the same millisecond get
		// the same name.
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + Constants.suffixPic));
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag counts as normal, and any orientation other than the three rotations,
			// such as a flip, gives 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// A null bitmap or a degree of 0 returns the same object without making a copy.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap moves the rotated result back into view, so a 90 degree turn of a 400x300
		// bitmap gives 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static File saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Writes JPEG at quality 90; any IOException makes the method return null instead of
			// the file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 缩小到最长边不超过800
	 */
	public static Bitmap ZoomBitmap(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		// For example, 1600x1200 gives a scale of 0.5 and a result of 800x600; the new sides are
		// truncated, not rounded.
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
	}
}
