/*
 * Shows one remote image nearly full-screen in a translucent, title-less dialog that closes when
 * the image is tapped. The constructor stores the context and URL, then init creates the
 * FinalBitmap loader and default bitmap that initView needs to start the load, so the two must run
 * in that order.
 */
package com.braleren.huzhishu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braleren.huzhishu.R;
import com.braleren.huzhishu.utils.Utils;

import net.tsz.afinal.FinalBitmap;

/**
 * 大图弹出框
 *
 */
public class ImageDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String url;
	private ImageView iv;

	private FinalBitmap finalBitmap;
	private BitmapDrawable defDrawable;

	public ImageDialog(Context context, String url) {
		super(context, R.style.Dialog_Translucent_NoTitle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_image_dialog);

		this.context = context;
		this.url = url;
		init();
		initView();
	}

	private void init() {
		finalBitmap = FinalBitmap.create(context);
		defDrawable = (BitmapDrawable) context.getResources().getDrawable(
				R.drawable.def_header);
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.iv);
		iv.setOnClickListener(this);

		int width = Utils.getDeviceWidth(context);
		int height = Utils.getDeviceHeight(context);
		
		// Sizes the image from the device dimensions less fixed margins; with a width of 1080 and
		// a height of 1920 from Utils it becomes 1055 by 1840.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width - 25, height - 80);
		iv.setLayoutParams(lp);
		
		if (url != null) {
			// The default header bitmap serves both as the placeholder while loading and as the
			// image shown if loading fails.
			finalBitmap.display(iv, url, defDrawable.getBitmap(),
					defDrawable.getBitmap());
		} else {
			// A null URL shows an error toast and dismisses instead of loading anything.
			Toast.makeText(context, "图片错误！", Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
