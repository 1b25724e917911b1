/*
 * Renders the tasks the user takes part in as list rows showing title, price, publisher nickname
 * and a status label; setData replaces the whole backing list and refreshes the view.
 */
package com.braleren.huzhishu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;

import java.util.ArrayList;

/**
 * 我参与的事务列表
 */
public class MyOrderForAttendingAdapter extends BaseAdapter {
	/**
	 * Indexed by the numeric task state, 0 to 4, so the order must match the values described on
	 * Task.getState.
	 */
	private static final String[] STATES = { "已投标", "未中标", "进行中", "待确认", "已完成" };
	private LayoutInflater inflater;
	private ArrayList<Task> list;

	public MyOrderForAttendingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Starts empty so getCount returns 0 before setData is called.
		list = new ArrayList<Task>();
	}

	public void setData(ArrayList<Task> list) {
		// The list is kept by reference and must not be null, since getCount calls size on it.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list supplies one and inflates only when none is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_order_attending_list_item, null);
		}
		Task task = list.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(task.getAword());
		((TextView) convertView.findViewById(R.id.item_price)).setText("￥ " + task.getPrice());
		((TextView) convertView.findViewById(R.id.item_user)).setText(task.getNickname());
		// The state string must parse as an integer or parseInt throws; values outside 0..4 show
		// an empty label, so 2 shows the in-progress label while 5 shows nothing.
		int state = Integer.parseInt(task.getState());
		((TextView) convertView.findViewById(R.id.tv_status)).setText(state >= 0 && state < STATES.length ? STATES[state] : "");
		return convertView;
	}
}
