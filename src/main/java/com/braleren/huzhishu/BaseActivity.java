/*
 * Base activity holding a title bar and one reusable progress dialog. Subclasses must call
 * setContentView before super.onCreate, since the title views are looked up there. If those views
 * are absent, setTitleName and requestBackBtn do nothing. showDialog and dismissDialog share one
 * lazily created dialog, which onDestroy dismisses.
 */
package com.braleren.huzhishu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 带标题栏的基类，子类在super.onCreate之前setContentView
 */
public class BaseActivity extends Activity {
	/**
	 * Created on the first showDialog and kept for the activity's lifetime.
	 */
	private ProgressDialog m_pDialog;
	private TextView title;
	private ImageView title_btn_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = (TextView) findViewById(R.id.title);
		title_btn_left = (ImageView) findViewById(R.id.title_btn_left);
	}

	public void setTitleName(String name) {
		if (title != null) {
			title.setText(name);
		}
	}

	/**
	 * 显示返回按钮
	 */
	public void requestBackBtn() {
		if (title_btn_left != null) {
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (null != m_pDialog) {
			m_pDialog.dismiss();
		}
		super.onDestroy();
	}

	public void showDialog() {
		if (null == m_pDialog) {
			m_pDialog = new ProgressDialog(this);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setMessage("请稍等...");
			m_pDialog.setIndeterminate(false);
			// Not cancelable, so back cannot close it; only dismissDialog or onDestroy removes it
			// from the screen.
			m_pDialog.setCancelable(false);
		}
		m_pDialog.show();
	}

	public void dismissDialog() {
		if ((null != m_pDialog) && (m_pDialog.isShowing())) {
			// hide keeps the dialog object so the next showDialog reuses it. onDestroy later
			// dismisses it for good.
			m_pDialog.hide();
		}
	}
}
