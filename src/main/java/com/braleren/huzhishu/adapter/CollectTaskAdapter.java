/*
 * ListView adapter that shows collected tasks using the home task row layout. setData replaces the
 * backing list and refreshes the view. getView formats each row's posting date and turns the
 * finish time into a time-left or expired label.
 */
package com.braleren.huzhishu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.TaskCollect;
import com.braleren.huzhishu.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CollectTaskAdapter extends BaseAdapter {
	private ArrayList<TaskCollect> list;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Starts with an empty list, so getCount is 0 until setData is called.
	 */
	public CollectTaskAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<TaskCollect>();
	}

	public void setData(ArrayList<TaskCollect> list) {
		// Keeps the caller's list object itself. Later changes to it show after the next notify.
		this.list = list;
		notifyDataSetChanged();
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
		Holder holder;
		// Views are looked up once per inflated row and stored in its tag. A recycled convertView
		// reuses them.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.home_task_list_item, null);
			holder.tv_user = (TextView) convertView.findViewById(R.id.item_user);
			holder.tv_date = (TextView) convertView.findViewById(R.id.item_date);
			holder.tv_term = (TextView) convertView.findViewById(R.id.item_term);
			holder.tv_price = (TextView) convertView.findViewById(R.id.item_price);
			holder.tv_details = (TextView) convertView.findViewById(R.id.item_details);
			holder.tv_address = (TextView) convertView.findViewById(R.id.item_address);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// addtime is taken as seconds and multiplied by 1000 to get milliseconds. For example,
		// "86400" becomes 86400000 ms before formatting.
		long l = Long.parseLong(list.get(position).getAddtime());
		String addTime = new SimpleDateFormat("yyyy-MM-dd").format(1000 * l);

		String termStr = "";
		String fL = list.get(position).getFinishtime();
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date fDate;
		try {
			// finishtime must match "yyyy-MM-dd HH:mm". On a ParseException termStr stays "" and
			// the term view is cleared.
			fDate = dd.parse(fL);
			Date nowDate = new Date();
			// A future deadline shows Utils.getDatePoor's difference plus a suffix. A deadline now
			// or in the past shows the expired text.
			if (fDate.getTime() - nowDate.getTime() > 0) {
				termStr = Utils.getDatePoor(fDate, nowDate) + "到期";
			} else {
				termStr = "已过期";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		holder.tv_user.setText(list.get(position).getNickname());
		holder.tv_date.setText(addTime);
		holder.tv_term.setText(termStr);
		holder.tv_price.setText("￥" + list.get(position).getPrice());
		holder.tv_details.setText(list.get(position).getAword());
		holder.tv_address.setText(list.get(position).getAddname());
		return convertView;
	}

	/**
	 * Caches a row's views so getView does not repeat findViewById for recycled rows.
	 */
	class Holder {
		TextView tv_user, tv_date, tv_term, tv_price, tv_details, tv_address;
	}
}
