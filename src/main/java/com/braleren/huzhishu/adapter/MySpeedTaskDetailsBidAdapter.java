/*
 * Lists the bids on a task as rows with a header image, a nickname and either an award button or a
 * status tip, and sends an award request when the button is tapped. postBid shows the shared
 * ProgressDialog, sends an HTTP GET with FinalHttp, then dismisses the dialog in both callbacks
 * and reports the result by Toast. Only a status equal to Constants.STATUS_SUCCESS calls
 * OnBidListener.onBidSuccess, which lets the owner react to the change. showDialog and
 * dismissDialog share the lazily created m_pDialog.
 */
package com.braleren.huzhishu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Bid;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MySpeedTaskDetailsBidAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ProgressDialog m_pDialog;
	private ArrayList<Bid> list;
	private FinalBitmap finalBitmap;
	private BitmapDrawable defDrawable;
	private GestureDetector mGestureDetector;
	private Context context;

	private OnBidListener bidListener;

	/**
	 * The context is kept for resources, toasts and the progress dialog; the default header is
	 * loaded once and cast to BitmapDrawable so its bitmap can be passed to FinalBitmap in
	 * getView.
	 */
	public MySpeedTaskDetailsBidAdapter(Context context,
			OnBidListener bidListener) {
		this.context = context;
		this.bidListener = bidListener;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<Bid>();
		finalBitmap = FinalBitmap.create(context);
		defDrawable = (BitmapDrawable) context.getResources().getDrawable(
				R.drawable.def_header);
	}

	public void setData(ArrayList<Bid> list) {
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
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.my_speed_task_details_bid_list_item, null);

			holder.header = (ImageView) convertView.findViewById(R.id.header);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.btn_bid = (Button) convertView.findViewById(R.id.btn_bid);
			holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The default header bitmap is passed twice, as the image shown while loading and as the
		// one shown if loading fails.
		finalBitmap.display(holder.header, list.get(position).getUser_headimg(), defDrawable.getBitmap(),defDrawable.getBitmap());
		holder.item_name.setText(list.get(position).getUser_nickname());
		String content = list.get(position).getNote();
		// The bid type picks the action area: 0 shows the award button, 1 and 2 hide it and show a
		// gray or red tip, and any other code shows an empty gray tip. Each branch sets both
		// visibilities because recycled rows would otherwise keep the previous row's state.
		int type = Integer.parseInt(list.get(position).getType());
		if (type == 0) {
			holder.btn_bid.setVisibility(View.VISIBLE);
			holder.tv_tip.setVisibility(View.GONE);
		} else if (type == 1) {
			holder.btn_bid.setVisibility(View.GONE);
			holder.tv_tip.setVisibility(View.VISIBLE);
			holder.tv_tip.setTextColor(context.getResources().getColor(
					R.color.text_color_gray_2));
			holder.tv_tip.setText("【已淘汰】");
		} else if (type == 2) {
			holder.btn_bid.setVisibility(View.GONE);
			holder.tv_tip.setVisibility(View.VISIBLE);
			holder.tv_tip.setTextColor(context.getResources().getColor(
					R.color.color_red));
			holder.tv_tip.setText("【已中标】");
		} else {
			holder.btn_bid.setVisibility(View.GONE);
			holder.tv_tip.setVisibility(View.VISIBLE);
			holder.tv_tip.setTextColor(context.getResources().getColor(
					R.color.text_color_gray_2));
			holder.tv_tip.setText("");
		}
		// The listener is replaced on every bind so a click uses this bind's position, not the
		// position the row had when it was inflated.
		holder.btn_bid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postBid(list.get(position));
			}
		});

		return convertView;
	}

	/**
	 * Sends module, action, the bid id and the bid's emandid as query parameters; the dialog is
	 * shown before the asynchronous call and dismissed in whichever callback runs.
	 */
	private void postBid(Bid bid) {
		// 接口URL
		String url = "http://www.service.example/api.php";

		// 定义AjaxParams对象，加入需要传递的参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "zhongbiao");
		map.put("bid", bid.getId());
		map.put("emandid", bid.getEmandid());
		AjaxParams param = new AjaxParams(map);

		showDialog();
		// 获取FinalHttp对象
		FinalHttp fh = new FinalHttp();
		fh.get(url, param, new AjaxCallBack<Object>() {

			// 执行成功所执行的方法
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t);
				try {
					// A body StringUtils.isNotEmpty rejects skips parsing and leaves errorMsg
					// empty, so no toast appears. JSONObject.getInt and getString throw when a key
					// is missing, which lands in the catch and sets the server error text.
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj = new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						String data = obj.getString("data");
						if (status == Constants.STATUS_SUCCESS) {		//成功
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT)
									.show();
							bidListener.onBidSuccess();
						}else if(status == 1){ //投标信息不存在
							Toast.makeText(context, "投标信息不存在",
									Toast.LENGTH_SHORT).show();
							return ;
						}else if(status == -1){ //事务信息不存在
							Toast.makeText(context, "事务信息不存在",
									Toast.LENGTH_SHORT).show();
							return ;
						} else {
							errorMsg = context.getString(R.string.servers_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = context.getString(R.string.servers_error);
				}
				// errorMsg stays empty on success and on an empty body, so this toast appears only
				// for unknown statuses and parse errors.
				if (!StringUtils.isEmpty(errorMsg.trim())) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}
			}

			// 执行异常所执行的方法
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure dismisses the dialog and shows the network failure text; the
				// listener is not called.
				super.onFailure(t, errorNo, strMsg);
				dismissDialog();
				Toast.makeText(context,
						context.getString(R.string.network_failure),
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	class Holder {
		ImageView header;
		TextView item_name;
		Button btn_bid; // 中标
		TextView tv_tip; // 状态提示
	}

	/**
	 * The dialog is built once per adapter and reused; it is cancelable, and cancelling it only
	 * hides it, since nothing links it to the request.
	 */
	public void showDialog() {
		if (m_pDialog == null) {
			m_pDialog = new ProgressDialog(context);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setMessage("请稍等...");
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(true);
		}
		m_pDialog.show();
	}

	/**
	 * The checks let this run before any show, or after the user has already cancelled the dialog.
	 */
	public void dismissDialog() {
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
		}
	}

	/**
	 * Called only after the server returns STATUS_SUCCESS for an award request.
	 */
	public interface OnBidListener {
		public void onBidSuccess();
	}
}
