/*
 * Holds app-wide settings: request URLs built from one host, deposit thresholds that getLevelIcon
 * maps to badge drawables, storage paths, and mutable static fields such as the cookie store,
 * device width and location that other code reads and writes.
 */
package com.braleren.huzhishu;

import android.os.Environment;

import com.baidu.location.BDLocation;
import com.braleren.huzhishu.utils.StringUtils;

import org.apache.http.client.CookieStore;

public class Constants {
	public final static String HOST = "http://www.taskplatform.example";
	public final static String ROOT_URL = HOST + "/api.php";
	
	public final static String URL_UPLOAD_ID_FILE = ROOT_URL + "?m=index&a=authentication";
	public final static String URL_UPLOAD_EDU_FILE = ROOT_URL + "?m=index&a=education";
	
	/**
	 * Shared by the whole process and null until some code assigns it.
	 */
	public static CookieStore cookieStore = null;
	public static final double LEVEL_0 = 0;
	public static final double LEVEL_1 = 1000;
	/**
	 * Each level is ten times the one before: 1000, 10000, 100000.
	 */
	public static final double LEVEL_2 = LEVEL_1 * 10;
	public static final double LEVEL_3 = LEVEL_2 * 10;

	/**
	 * Returns 0 for an empty string or a value below LEVEL_1; for example "25000" is at least
	 * LEVEL_2 but below LEVEL_3, so it yields icon_million.
	 */
	public static int getLevelIcon(String baozhengjin){
		int imgResID = 0;
		try {
			if (!StringUtils.isEmpty(baozhengjin)) {
				// A string that is not a number throws here and is caught below, so the method
				// returns 0.
				double depositstates = Double.parseDouble(baozhengjin);
				if(depositstates >= LEVEL_3){
					imgResID = R.drawable.icon_billon;
				}else if(depositstates >= LEVEL_2){
					imgResID = R.drawable.icon_million;
				}else if(depositstates >= LEVEL_1){
					imgResID = R.drawable.icon_kilo;
				}
			}
		} catch (Exception e) {
		}
		return imgResID;
	}
	
	/**
	 * Computed once, when the class is first loaded, from the external storage root.
	 */
	public final static String PATH_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Huzhishu";
	public final static String folderNameForPic = "file/Pic";
	public final static String suffixPic = ".jpg";
	public static int deviceWidth = 600;
	public static BDLocation location;
	public static boolean isToolHide = false;
	
	public static final String MAIN_MENU_SHOW = "main_menu_show";
	public static final String MAIN_MENU_GONE = "main_menu_gone";
	
	public static final int STATUS_SUCCESS = 0;
	
	public static final boolean TestVersionOfLocate = false;
	public static final boolean TestVersionOfTask = false;
	
	public static final String TASK_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	
	public static final String DESCRIPTOR = "com.umeng.share";
	
	
	public static String SHARE_TARGET_URL = 
			"http://share.taskplatform.example/app";
	public static String SHARE_CUSTOMER_TARGET_URL = 
			"http://share.taskplatform.example/app";
	public static String SHARE_TITLE = "【领将】事务平台";
	public static String SHARE_CONTENT = "亲，我发现这里有一个很有趣的事务，也许你能够帮助TA，雇主还提供了可观的酬劳哦！";
}
