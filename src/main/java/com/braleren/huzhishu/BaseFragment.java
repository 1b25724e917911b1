package com.braleren.huzhishu;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Fragment基类，带等待对话框
 */
public class BaseFragment extends Fragment {
	private ProgressDialog m_pDialog;

	public void showDialog() {
		if (null == m_pDialog) {
			m_pDialog = new ProgressDialog(getActivity());
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setMessage("请稍等...");
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(false);
		}
		m_pDialog.show();
	}

	public void dismissDialog() {
		if ((null != m_pDialog) && (m_pDialog.isShowing())) {
			m_pDialog.hide();
		}
	}
}
