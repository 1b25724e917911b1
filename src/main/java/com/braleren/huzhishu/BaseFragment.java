/*
 * Fragment base that forwards dialog calls to its host, which must be a BaseFragmentActivity.
 * dismissDialog skips the call when the fragment has no activity.
 */
package com.braleren.huzhishu;

import android.support.v4.app.Fragment;

/**
 * Fragment基类，等待对话框由所在的BaseFragmentActivity显示
 */
public class BaseFragment extends Fragment {
	public void showDialog() {
		((BaseFragmentActivity) getActivity()).showDialog();
	}

	public void dismissDialog() {
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		if (activity != null) {
			activity.dismissDialog();
		}
	}
}
