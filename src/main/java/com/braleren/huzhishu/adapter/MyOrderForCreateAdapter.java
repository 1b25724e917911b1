/*
 * Binds Task items to rows of my_order_create_list_item, showing each task's price, title, bid
 * count and a status label. setData swaps in a new list and redraws, and getView reuses recycled
 * rows through a Holder kept as the view tag, so child views are looked up only when a row is
 * first inflated.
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
import com.braleren.huzhishu.utils.StringUtils;

import java.util.ArrayList;

public class MyOrderForCreateAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Task> list;

	public MyOrderForCreateAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		list = new ArrayList<Task>();
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list appear
	 * only after another notifyDataSetChanged.
	 */
	public void setData(ArrayList<Task> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A null convertView means no recycled row is available, so one is inflated and its views
		// are cached in a Holder; otherwise the cached Holder is read back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.my_order_create_list_item, null);

			holder.tv_title = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.item_price);
			holder.item_bid = (TextView) convertView.findViewById(R.id.item_bid);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_price.setText("￥ " + list.get(position).getPrice());
		holder.tv_title.setText(list.get(position).getAword());
		
		String bids = list.get(position).getBids();
		// A null bid string, or one StringUtils.isEmpty accepts, becomes "0", so a task without
		// bids shows 0 before the bid suffix.
		if (bids == null || StringUtils.isEmpty(bids)) {
			bids = "0";
		}
		holder.item_bid.setText(bids + "投标");
		
		int status = Integer.parseInt(list.get(position).getType());
		
		String statusStr = "";
		// Codes 0 to 4 each pick a label; any other code leaves statusStr empty, which clears text
		// a recycled row may still hold.
		if(status == 0){
			statusStr = "待确认";
		}else if(status == 1){
			statusStr = "进行中";
		}else if(status == 2){
			statusStr = "已交付";
		}else if(status == 3){
			statusStr = "已完成";
		}else if(status == 4){
			statusStr = "已取消";
		}
		holder.tv_status.setText(statusStr);
		

		return convertView;
	}

	class Holder {
		TextView tv_title;
		TextView tv_price;
		TextView item_bid;
		TextView tv_status;
	}
}
