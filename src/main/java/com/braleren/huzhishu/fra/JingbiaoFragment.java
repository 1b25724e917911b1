/*
 * Same hall list for theway "0", with a category filter opened from a title-bar view passed to the
 * constructor.
 */
package com.braleren.huzhishu.fra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.braleren.huzhishu.R;

/**
 * 大厅-竞标：普通事务列表，标题栏的筛选按类别过滤
 */
public class JingbiaoFragment extends JiebiaoFragment {
	public JingbiaoFragment(TextView title_tv_filter) {
		theway = "0";
		title_tv_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilter();
			}
		});
	}

	private void showFilter() {
		new AlertDialog.Builder(getActivity()).setTitle("筛选类别").setItems(R.array.type, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dialog positions start at 0 while categories start at 1, so choosing the first
				// item sends category "1".
				category = String.valueOf(which + 1);
				getTaskList(false);
			}
		}).show();
	}
}
