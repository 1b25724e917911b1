package com.braleren.huzhishu;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity that adds double-back-to-exit and one reusable, non-cancelable progress dialog.
 */
public class BaseFragmentActivity extends FragmentActivity {
	private ProgressDialog m_pDialog;
	/**
	 * Static, so the two-second exit window is shared by every activity built on this class.
	 */
	private static Boolean isQuit = false;
	private Timer timer = new Timer();

	/**
	 * 物理键的按键事件,重写OnKeyDown事件，处理物理按键点击。
	 * 
	 * @method
	 * @param keyCode
	 *            点击事件对应的键值
	 * @param event
	 *            事件
	 * @return true:表示进行所需要的事件处理 false:表示不需要处理，返回键事件[撤销操作，结束程序]
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isQuit) {
				isQuit = true;
				Toast.makeText(getBaseContext(), "再次点击确定退出软件",
						Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						isQuit = false;
					}
				};
				// The second back press must come within 2000 ms; after that the task resets the
				// flag and the next press warns again.
				timer.schedule(task, 2000);
			} else {
				moveTaskToBack(false);
				finish();
			}
			// Both branches handle the back key, so it is consumed and reaches no default handling.
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// A pending reset is cancelled with the timer, so the flag is reset here instead.
		timer.cancel();
		isQuit = false;
		if (null != m_pDialog) {
			m_pDialog.dismiss();
		}
		super.onDestroy();
	}

	public void showDialog() {
		// The dialog is built once per activity and reused; later calls only show it again.
		if (null == m_pDialog) {
			m_pDialog = new ProgressDialog(this);
			m_pDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setMessage("请稍等...");
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(false);
		}
		m_pDialog.show();
	}

	public void dismissDialog() {
		if ((null != m_pDialog) && (m_pDialog.isShowing())) {
			// hide keeps the dialog object, so the next showDialog reuses it.
			m_pDialog.hide();
		}
	}
}
