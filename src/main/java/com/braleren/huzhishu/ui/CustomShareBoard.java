/*
 * Popup with two share targets; a tap on either one posts through the Umeng social service
 * registered under Constants.DESCRIPTOR to WeChat friends or moments, shows a toast with the
 * outcome and closes the popup.
 */
package com.braleren.huzhishu.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享面板：微信好友、朋友圈
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private Activity activity;

	public CustomShareBoard(Activity activity) {
		super(activity);
		this.activity = activity;
		View rootView = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Making the popup focusable lets it take touches and the back key, so the back key
		// dismisses it.
		setFocusable(true);
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		// Any view other than wechat maps to WEIXIN_CIRCLE, so only these two views should have
		// this listener.
		SHARE_MEDIA platform = v.getId() == R.id.wechat ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE;
		UMSocialService controller = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
		controller.postShare(activity, platform, new UMSocialService.SnsPostListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, boolean success) {
				Toast.makeText(activity, success ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
		// The popup closes right after the share starts; the listener keeps its own activity
		// reference for the toast.
		dismiss();
	}
}
