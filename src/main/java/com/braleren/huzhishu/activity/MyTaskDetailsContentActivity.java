/*
 * Shows the title (aword) and full content of the Task passed under the "task" intent extra,
 * opened from the details row of MyTaskDetailsActivity.
 */
package com.braleren.huzhishu.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;

/**
 * 订单,详情
 */
public class MyTaskDetailsContentActivity extends BaseActivity {
	
	private TextView tv_title;
	private TextView tv_text;
	
	private Task task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_task_details_content_activity);
		super.onCreate(savedInstanceState);
		
		init();
		initView();
		showData();

	}
	
	private void init(){
		// Reads the Task once and never refreshes it; a missing extra makes showData throw.
		task = (Task) getIntent().getSerializableExtra("task");
	}
	
	private void initView(){
		setTitleName("具体事务");
		requestBackBtn();

		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_text = (TextView)findViewById(R.id.tv_text);
	}
	
	private void showData(){
		tv_title.setText(task.getAword());
		tv_text.setText(task.getContent());
	}

	
}
