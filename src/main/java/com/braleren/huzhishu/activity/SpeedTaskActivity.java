/*
 * Keeps a pushed speed reward task on screen while it waits for bids. TimeThread counts elapsed
 * seconds, offers a price raise at 90 and 180 seconds, and offers a re-push at 300 seconds.
 * refreshThread polls the server every five seconds, and parseBids fills the bid list and sets
 * currentCount, which suppresses both prompts once any bid has arrived. Both threads loop on the
 * isTimeStart and isRefreshStart flags, which onDestroy and onBidSuccess clear to stop them. A
 * raise runs through toAlipay or toWxpay, then getOrderid, which stores orderid and payment, then
 * the payment SDK; the Alipay callback finally reports it through postPay.
 */
package com.braleren.huzhishu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.adapter.MySpeedTaskDetailsBidAdapter;
import com.braleren.huzhishu.alipay.AlipayPay;
import com.braleren.huzhishu.alipay.ConsAli;
import com.braleren.huzhishu.alipay.OnAlipayCallback;
import com.braleren.huzhishu.bean.Bid;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.dialog.SpeedPlusDialog;
import com.braleren.huzhishu.dialog.TipsDialog;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.wxpay.WxPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极速悬赏任务
 */
public class SpeedTaskActivity extends BaiduMapActivity implements
		View.OnClickListener, MySpeedTaskDetailsBidAdapter.OnBidListener,
		OnAlipayCallback {

	/**
	 * Shows the elapsed waiting seconds, written once per second by TimeThread on the UI thread.
	 */
	private TextView tv_num;
	private ListView listview;

	private MySpeedTaskDetailsBidAdapter adapter;
	/**
	 * Rebuilt from scratch on every successful parse, so it holds only the bids from the latest
	 * poll.
	 */
	private ArrayList<Bid> bids;

	private User user;
	private Task task;
	/**
	 * Number of bids in the last non-empty poll result. It is only assigned when at least one bid
	 * was parsed, so it stays 0 until the first bid and keeps its last positive value if later
	 * polls come back empty.
	 */
	private int currentCount;
	/**
	 * Created lazily and reused, so the isShowing check can stop the 180-second prompt from
	 * stacking on a still-open 90-second one.
	 */
	private TipsDialog plusTipsDlg;
	private SpeedPlusDialog plusDlg;

	/**
	 * Loop conditions for TimeThread and refreshThread; setting one false ends that loop at its
	 * next check, after the current sleep.
	 */
	boolean isTimeStart = true;
	boolean isRefreshStart = true;
	/**
	 * Saved by getOrderid so postPay can send the same order id and payment channel once the
	 * payment callback arrives.
	 */
	private String orderid;
	private String payment;

	public static final int RESULT_ALIPAY_SUCCESS = 100;
	public static final int RESULT_ALIPAY_FAIL = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this content view in place.
		setContentView(R.layout.speed_task_activity);
		super.onCreate(savedInstanceState);

		// Must run before the threads start, because getTaskDetails reads user and task on its
		// first, immediate poll.
		init();
		initView();
		initList();
		new TimeThread().start();
		new refreshThread().start();
	}

	/**
	 * 初始化
	 */
	private void init() {
		user = DBHelper.getUser(this);
		task = (Task) getIntent().getSerializableExtra("task");
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		setTitleName("事务推送中");
		TextView title_tv_cancel = (TextView) findViewById(R.id.title_tv_cancel);
		title_tv_cancel.setVisibility(View.VISIBLE);
		title_tv_cancel.setOnClickListener(this);

		tv_num = (TextView) findViewById(R.id.tv_num);
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MySpeedTaskDetailsBidAdapter(this, this);
		listview.setAdapter(adapter);
		// The listener is empty, so tapping a row does nothing; bid actions come back through the
		// adapter's OnBidListener.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_tv_cancel:
			cancelPush();
			break;

		default:
			break;
		}
	}

	/**
	 * 取消推送
	 */
	private void cancelPush() {
		// Asks for confirmation first, and only the OK button sends the cancel request.
		final TipsDialog dlg = new TipsDialog(this, "提示", "确定要取消事务推送吗？");
		dlg.setCancelBtnText("继续等待");
		dlg.setOKBtnText("取消推送");
		dlg.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postCancel();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background loops. A thread that is sleeping exits only after its sleep ends,
		// so up to one more tick (1 s) or one more poll (5 s) can still be posted.
		isTimeStart = false;
		isRefreshStart = false;
	}

	/**
	 * 时间线程
	 */
	protected class TimeThread extends Thread {
		/**
		 * Per-instance counter, so a re-push, which starts a new TimeThread, counts from 0 again
		 * and repeats the 90 and 180 prompts.
		 */
		int second = 0;

		public void run() {
			// Caps the loop at 300 one-second ticks. On the 300th tick the posted runnable shows
			// the expire dialog, and the loop condition ends the thread.
			while (isTimeStart && second < 300) {
				second++;
				// A final copy of the counter for the Runnable, because second keeps changing
				// after the post.
				final int current = second;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// At 300 the flag is cleared and the expire dialog shows "300" as the
						// wait. tv_num is not updated for this tick, so it stays at 299.
						if (current >= 300) {
							isTimeStart = false;
							showExpireDlg(current + "");
						} else {
							// The same raise prompt is offered twice, after 90 and after 180
							// seconds of waiting.
							if (current == 180) {
								showPlusTipsDlg();
							} else if (current == 90) {
								showPlusTipsDlg();
							}
							tv_num.setText(current + "");
						}
					}
				});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 提示是否重新推送
	 * 
	 * @param second
	 */
	private void showExpireDlg(String second) {
		// The prompt only appears when no bid has been received yet; otherwise the timer simply
		// ends at 300.
		if (currentCount <= 0) {
			final TipsDialog dlg = new TipsDialog(this, "提示", "您已经等待" + second
					+ "秒，依然没有人竞标，是否重新推送？");
			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelBtnText("取消推送");
			dlg.setOKBtnText("重新推送");
			dlg.setOnCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					postCancel();
					dlg.dismiss();
				}
			});
			dlg.setOnOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					// The flag is set back to true before the new thread starts, so its loop
					// condition passes on the first check.
					isTimeStart = true;
					new TimeThread().start();
				}
			});
			dlg.show();
		}
	}

	/**
	 * 刷新线程
	 */
	protected class refreshThread extends Thread {
		int num = 0;

		public void run() {
			// Polls immediately and then every five seconds. The request is posted to the UI
			// thread because getTaskDetails touches views and toasts from its callbacks.
			while (isRefreshStart) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getTaskDetails();
					}
				});

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 显示是否加价对话框
	 */
	private void showPlusTipsDlg() {
		// Skipped once any bid exists, since a raise is only offered while nobody has bid.
		if (currentCount <= 0) {
			if (plusTipsDlg == null) {
				plusTipsDlg = new TipsDialog(this, "提示", "暂时无人接标，是否加价？");
			}
			// Listeners and texts are re-set on each show, but only when the dialog is not already
			// visible.
			if (!plusTipsDlg.isShowing()) {
				plusTipsDlg.setCancelable(true);
				plusTipsDlg.setCanceledOnTouchOutside(false);
				plusTipsDlg.setCancelBtnText("继续等待");
				plusTipsDlg.setOKBtnText("立即加价");
				plusTipsDlg.setOnCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						plusTipsDlg.dismiss();
					}
				});
				plusTipsDlg.setOnOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						plusTipsDlg.dismiss();
						showPlusDlg();
					}
				});
				plusTipsDlg.show();
			}
		}
	}

	/**
	 * 显示加价对话框
	 */
	private void showPlusDlg() {
		// Created once with the task; later calls reuse the same dialog and its state.
		if (plusDlg == null) {
			plusDlg = new SpeedPlusDialog(this, task);
		}

		plusDlg.setCancelable(true);
		plusDlg.setCanceledOnTouchOutside(false);
		plusDlg.setCancelBtnText("取消");
		plusDlg.setOKBtnText("立即加价");
		plusDlg.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				plusDlg.hide();
				plusDlg.cancel();
				plusDlg.dismiss();
			}
		});
		plusDlg.show();
	}

	/**
	 * 取消加价对话框
	 */
	public void dismissPlusDlg() {
		// Called after a successful addprice request to close the raise dialog if it was ever
		// created.
		if (plusDlg != null) {
			plusDlg.hide();
			plusDlg.cancel();
			plusDlg.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super.onKeyDown, so Activity's default key
		// handling, including back, is bypassed. The title cancel button is the exit path.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			break;
		}
		return false;
	}

	/**
	 * 取消
	 */
	private void postCancel() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "canceltask");
		map.put("uid", user.getId());
		map.put("emandid", task.getId());
		AjaxParams param = new AjaxParams(map);
		// Each request that shows the progress dialog dismisses it in both onFailure and
		// onSuccess.
		showDialog();
		new FinalHttp().post("http://www.api-server.example/api.php", param,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissDialog();
						Toast.makeText(SpeedTaskActivity.this,
								getString(R.string.network_failure),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String errorMsg = "";
						dismissDialog();
						LogOut.i("========", "onSuccess：" + t);
						try {
							// An empty response leaves errorMsg empty, so nothing is shown.
							if (StringUtils.isNotEmpty(t.toString())) {
								JSONObject obj = new JSONObject(t.toString());
								int status = obj.getInt("status");
								// These reads throw JSONException if a key is missing, which the
								// catch below turns into a server-error toast.
								obj.getString("msg");
								obj.getString("data");
								switch (status) {
								case 1:
									Toast.makeText(SpeedTaskActivity.this,
											"事务不存在", Toast.LENGTH_SHORT).show();
									return;
								case -1:
									Toast.makeText(SpeedTaskActivity.this,
											"用户不存在", Toast.LENGTH_SHORT).show();
									return;
								case 2:
									Toast.makeText(SpeedTaskActivity.this,
											"当前状态非待确认状态不能取消",
											Toast.LENGTH_SHORT).show();
									return;
								// Only success closes the activity; the other known statuses just
								// toast and keep waiting.
								case Constants.STATUS_SUCCESS:
									Toast.makeText(SpeedTaskActivity.this,
											"已取消", Toast.LENGTH_SHORT).show();
									finish();
									return;

								default:
									errorMsg = getString(R.string.servers_error);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							errorMsg = getString(R.string.servers_error);
						}
						if (!StringUtils.isEmpty(errorMsg.trim())) {
							Toast.makeText(SpeedTaskActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 支付宝支付
	 */
	public void toAlipay(String price) {
		getOrderid(price, "alipay");
	}

	/**
	 * 微信支付
	 */
	public void toWxpay(String price) {
		getOrderid(price, "weixin");
	}

	/**
	 * 获取订单
	 * 
	 * @param price
	 * @param payment
	 */
	private void getOrderid(final String price, final String payment) {
		// Both are needed for the request ids; without them no order is created.
		if (user == null || task == null) {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "jisu_createorder");
		map.put("uid", user.getId());
		map.put("demandid", task.getId());
		map.put("price", price);
		AjaxParams param = new AjaxParams(map);
		showDialog();
		new FinalHttp().get("http://www.api-server.example/api.php", param,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogOut.debug("错误码：" + errorNo);
						dismissDialog();
						Toast.makeText(SpeedTaskActivity.this,
								getString(R.string.network_failure),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String errorMsg = "";
						dismissDialog();
						LogOut.i("========", "onSuccess：" + t.toString());
						try {
							if (StringUtils.isNotEmpty(t.toString())) {
								JSONObject obj = new JSONObject(t.toString());
								int status = obj.getInt("status");
								String msg = obj.getString("msg");
								String data = obj.getString("data");
								switch (status) {
								case 1:
									errorMsg = msg;
									break;
								case -1:
									errorMsg = msg;
									break;
								case Constants.STATUS_SUCCESS:
									// A success with empty data neither starts a payment nor shows
									// any message.
									if (!StringUtils.isEmpty(data)) {
										JSONObject dataObj = new JSONObject(
												data);
										orderid = dataObj.getString("orderid");
										SpeedTaskActivity.this.payment = payment;

										if (payment.equals("alipay")) {
											// Passed to Alipay as the body, the literal prefix
											// then the task id, e.g. task id 57 gives "1|57".
											String body = "1|" + task.getId();
											String subject = task.getAword();
											new AlipayPay(
													SpeedTaskActivity.this,
													SpeedTaskActivity.this,
													price, orderid, body,
													subject,
													ConsAli.NOTIFY_URL_TASK)
													.pay();
										} else if (payment.equals("weixin")) {
											new WxPay(SpeedTaskActivity.this,
													SpeedTaskActivity.this,
													task, orderid, price, 1);
										}
									}
									break;

								default:
									errorMsg = getString(R.string.servers_error);
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMsg = "请求失败,请稍后重试";
						}
						if (!StringUtils.isEmpty(errorMsg)) {
							Toast.makeText(SpeedTaskActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 支付
	 */
	private void postPay(String price, String payment) {
		// Requires an orderid already saved by a successful getOrderid; otherwise it toasts and
		// sends nothing.
		if (user == null || task == null || StringUtils.isEmpty(orderid)) {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "addprice");
		map.put("uid", user.getId());
		map.put("demandid", task.getId());
		map.put("orderid", orderid);
		map.put("price", price);
		map.put("payment", payment);
		AjaxParams param = new AjaxParams(map);
		showDialog();
		new FinalHttp().get("http://www.api-server.example/api.php", param,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogOut.debug("错误码：" + errorNo);
						dismissDialog();
						Toast.makeText(SpeedTaskActivity.this,
								getString(R.string.network_failure),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String errorMsg = "";
						dismissDialog();
						LogOut.i("========", "onSuccess：" + t.toString());
						try {
							if (StringUtils.isNotEmpty(t.toString())) {
								JSONObject obj = new JSONObject(t.toString());
								int status = obj.getInt("status");
								String msg = obj.getString("msg");
								switch (status) {
								case 1:
									errorMsg = msg;
									break;
								case -1:
									errorMsg = msg;
									break;
								// On success it closes the raise dialog and returns before the
								// error toast.
								case Constants.STATUS_SUCCESS:
									Toast.makeText(SpeedTaskActivity.this,
											"加价成功", Toast.LENGTH_SHORT).show();
									dismissPlusDlg();
									return;
								default:
									errorMsg = getString(R.string.servers_error);
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMsg = "请求失败,请稍后重试";
						}
						if (!StringUtils.isEmpty(errorMsg)) {
							Toast.makeText(SpeedTaskActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 获取竞标消息
	 */
	private void getTaskDetails() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "emandview");
		map.put("uid", user.getId());
		map.put("id", task.getId());
		AjaxParams param = new AjaxParams(map);
		// Unlike the other requests, this poll shows no progress dialog, so a failure only
		// produces a toast, repeated on each failed poll.
		new FinalHttp().get("http://www.api-server.example/api.php", param,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(SpeedTaskActivity.this,
								getString(R.string.network_failure),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String errorMsg = "";
						LogOut.i("========", "onSuccess：" + t);
						try {
							if (StringUtils.isNotEmpty(t.toString())) {
								JSONObject obj = new JSONObject(t.toString());
								int status = obj.getInt("status");
								obj.getString("msg");
								String data = obj.getString("data");
								switch (status) {
								// Status 1 and -1 each show their own toast and return, leaving
								// the current list untouched.
								case 1:
									Toast.makeText(SpeedTaskActivity.this,
											"用户不存在", Toast.LENGTH_SHORT).show();
									return;
								case -1:
									Toast.makeText(SpeedTaskActivity.this,
											"无数据", Toast.LENGTH_SHORT).show();
									return;
								case Constants.STATUS_SUCCESS:
									if (!StringUtils.isEmpty(data)) {
										JSONObject bidObj = new JSONObject(data);
										parseBids(bidObj);
									} else {
										// A success with empty data hides the list but leaves
										// currentCount and the adapter as they were.
										listview.setVisibility(View.GONE);
									}
									return;
								default:
									errorMsg = getString(R.string.servers_error);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							errorMsg = getString(R.string.servers_error);
						}
						if (!StringUtils.isEmpty(errorMsg.trim())) {
							Toast.makeText(SpeedTaskActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 解析竞标消息
	 * 
	 * @param json
	 */
	private void parseBids(JSONObject json) {
		bids = new ArrayList<Bid>();
		try {
			String bidStr = json.getString("bid");
			// An empty "bid" string hides the list. Anything else must be a JSON array, or
			// getJSONArray throws and the catch shows a server error.
			if (StringUtils.isEmpty(bidStr)) {
				listview.setVisibility(View.GONE);
			} else {
				JSONArray jsons = json.getJSONArray("bid");
				for (int i = 0; i < jsons.length(); i++) {
					JSONObject obj = jsons.getJSONObject(i);
					String id = obj.getString("id");
					String uid = obj.getString("uid");
					String emandid = obj.getString("emandid");
					String money = obj.getString("money");
					String type = obj.getString("type");
					String finishtime = obj.getString("finishtime");
					String note = obj.getString("note");
					String addtime = obj.getString("addtime");
					// Every bid must carry a users object with all these fields; one missing key
					// aborts the whole parse before the adapter is updated.
					JSONObject userObj = obj.getJSONObject("users");
					String user_id = userObj.getString("id");
					String user_nickname = userObj.getString("nickname");
					String user_headimg = userObj.getString("headimg");
					String mobilestates = userObj.getString("mobilestates");
					String realnamestates = userObj.getString("realnamestates");
					String educationstates = userObj
							.getString("educationstates");
					String baozhengjin = userObj.getString("baozhengjin");

					Bid bid = new Bid(id, uid, emandid, money, type,
							finishtime, note, addtime, user_id, user_nickname,
							user_headimg, mobilestates, realnamestates,
							educationstates, baozhengjin);
					bids.add(bid);
				}
				// An empty array hides the list without changing currentCount, so the prompts
				// still depend on earlier results.
				if (bids.size() == 0) {
					listview.setVisibility(View.GONE);
				} else {
					// A positive count here stops showPlusTipsDlg and showExpireDlg from
					// prompting.
					currentCount = bids.size();
					adapter.setData(bids);
					listview.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					getString(R.string.servers_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 竞标成功回调
	 */
	@Override
	public void onBidSuccess() {
		// Clears both flags before finishing so the timer and poller stop after their current
		// sleep.
		isTimeStart = false;
		isRefreshStart = false;
		finish();
	}

	/**
	 * 支付宝支付回调
	 */
	@Override
	public void onAlipayCallback(Activity activity, boolean isSucceed,
			String msg, String price) {
		// Only a successful payment is reported; a failure is ignored. The price comes from the
		// callback, and the channel is the payment saved in getOrderid.
		if (isSucceed) {
			postPay(price, payment);
		}
	}
}
