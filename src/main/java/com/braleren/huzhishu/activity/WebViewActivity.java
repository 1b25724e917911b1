/*
 * Opens a page in an embedded WebView, taking both the title and the address from the launching
 * intent's extras.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;

/**
 * 网页：标题和地址来自extras
 */
public class WebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_activity);
		super.onCreate(savedInstanceState);
		setTitleName(getIntent().getStringExtra("title"));
		requestBackBtn();
		WebView webview = (WebView) findViewById(R.id.webview);
		// With a plain WebViewClient set, links clicked in the page load inside this view instead
		// of being handed to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
