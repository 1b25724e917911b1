/*
 * ListView adapter for a list of users. Each row shows nickname, score, address, an avatar loaded
 * through FinalBitmap and a level icon. Three badges are switched on or off from status strings.
 * Rows are recycled through a Holder kept in the view tag.
 */
package com.braleren.huzhishu.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.User;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class HomeUserAdapter extends BaseAdapter {
	private ArrayList<User> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Created once in the constructor and shared by every row's avatar load.
	 */
	private FinalBitmap finalBitmap;
	private BitmapDrawable defDrawable;

	public HomeUserAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<User>();
		finalBitmap = FinalBitmap.create(context);
		// The default header image is used as the placeholder while loading and also when loading
		// fails.
		defDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.def_header);
	}

	/**
	 * Replaces the list by reference and asks the ListView to redraw.
	 */
	public void setData(ArrayList<User> list) {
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
		// A new row is inflated and its eight views cached. Recycled rows reuse the cached views.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.home_user_list_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
			holder.tv_score = (TextView) convertView.findViewById(R.id.item_score);
			holder.tv_address = (TextView) convertView.findViewById(R.id.item_address);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.shiming = (TextView) convertView.findViewById(R.id.shiming);
			holder.shouji = (TextView) convertView.findViewById(R.id.shouji);
			holder.xueji = (TextView) convertView.findViewById(R.id.xueji);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_name.setText(list.get(position).getNickname());
		holder.tv_score.setText(list.get(position).getZongherate());
		holder.tv_address.setText(list.get(position).getAddname());
		String url = list.get(position).getHeadimg();
		// Loads the avatar from the user's headimg url into iv_icon, with the default bitmap for
		// both the loading and the failure image.
		finalBitmap.display(holder.iv_icon, url, defDrawable.getBitmap(), defDrawable.getBitmap());
		holder.iv_level.setBackgroundResource(Constants.getLevelIcon(list.get(position).getBaozhengjin()));

		// The shiming badge shows only when realnamestates is "2" after trimming, so " 2" also
		// counts. Every badge sets both visible and gone, so a recycled row never keeps the last
		// user's badge.
		if (list.get(position).getRealnamestates().trim().equals("2")) {
			holder.shiming.setVisibility(View.VISIBLE);
		} else {
			holder.shiming.setVisibility(View.GONE);
		}

		// The shouji badge uses "1" as its shown value, not "2".
		if (list.get(position).getMobilestates().trim().equals("1")) {
			holder.shouji.setVisibility(View.VISIBLE);
		} else {
			holder.shouji.setVisibility(View.GONE);
		}

		// The xueji badge shows only when educationstates is "2".
		if (list.get(position).getEducationstates().trim().equals("2")) {
			holder.xueji.setVisibility(View.VISIBLE);
		} else {
			holder.xueji.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Cached row views. iv_level and iv_icon are separate images, the level icon and the avatar.
	 */
	class Holder {
		ImageView iv_level;
		TextView tv_name, tv_score, tv_address;
		TextView shiming, shouji, xueji;
		ImageView iv_icon;
	}
}
