/*
 * Adapter that fills income and expense record rows. For each record it shows a sign chosen from
 * the status code, the note, amount, id and time. setData swaps the list, and getView reuses row
 * views through a Holder stored in the tag.
 */
package com.braleren.huzhishu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.IncomeAndExpend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 收入支出记录列表
 * 
 */
public class IncomeListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<IncomeAndExpend> list;

	/**
	 * Starts with an empty list, so the ListView shows no rows until setData is called.
	 */
	public IncomeListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		list = new ArrayList<IncomeAndExpend>();
	}

	public void setData(ArrayList<IncomeAndExpend> list) {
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
		// Views are found once when the row is inflated and then read back from the tag on reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.income_list_item, null);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.price_status = (TextView) convertView.findViewById(R.id.price_status);
			holder.item_price = (TextView) convertView.findViewById(R.id.item_price);
			holder.item_order = (TextView) convertView.findViewById(R.id.item_order);
			holder.item_date = (TextView) convertView.findViewById(R.id.item_date);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// status must be an integer string. 0 shows "+", and any other value, such as 1, shows
		// "-".
		int status = Integer.parseInt(list.get(position).getStatus());
		if (status == 0) {
			holder.price_status.setText("+");
		} else {
			holder.price_status.setText("-");
		}

		// The record id fills the order field.
		holder.item_order.setText(list.get(position).getId());
		holder.item_title.setText(list.get(position).getNote());
		// The amount is shown as given, with its sign in the separate price_status view.
		holder.item_price.setText(list.get(position).getPrice());

		// addtime is in seconds. Multiplying by 1000 gives the milliseconds SimpleDateFormat
		// expects, shown to the minute.
		long l = Long.parseLong(list.get(position).getAddtime());
		String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1000 * l);
		holder.item_date.setText(dateStr);

		return convertView;
	}

	class Holder {
		TextView price_status, item_title, item_price, item_order, item_date;
	}
}
