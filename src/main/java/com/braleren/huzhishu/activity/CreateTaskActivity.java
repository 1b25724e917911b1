/*
 * Lets a user compose a task request, post it to the server and then open PaymentActivity for the
 * created task. onCreate wires the form, restores a draft that onPause saved, and then lets a task
 * passed in the "reTask" extra overwrite that draft. The start and end places come from
 * ChooseAddressActivity results or from the location callback. The finish time is built by a date
 * dialog followed by a time dialog. submit checks the fields in a fixed order, packs the checkbox
 * and level choices into one comma-joined string, and postTask sends every field as form
 * parameters.
 */
package com.braleren.huzhishu.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.braleren.huzhishu.BaiduLocationActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.TestData;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.ui.MyDatePickerDialog;
import com.braleren.huzhishu.ui.MyTimePickerDialog;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.SpFileUtil;
import com.braleren.huzhishu.utils.StringUtils;
import com.braleren.huzhishu.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTaskActivity extends BaiduLocationActivity implements
		View.OnClickListener, BaiduLocationActivity.OnLocationListener {
	/**
	 * Request codes tell onActivityResult which place, start or end, a ChooseAddressActivity
	 * result fills.
	 */
	public static final int REQUEST_ADDRESS_START = 50;
	public static final int REQUEST_ADDRESS_END = 51;
	/**
	 * onActivityResult reads the returned extras only when the result code equals this value; any
	 * other result code leaves the addresses unchanged.
	 */
	public static final int RESULT_ADDRESS_OK = 100;

	private EditText et_aword;
	private ArrayAdapter<String> typeAdapter;

	/**
	 * 1-based category, equal to the spinner position plus one, so the default of 1 selects the
	 * first entry of R.array.type.
	 */
	private int category = 1;
	private Spinner category_spinner;
	private RadioGroup theway_radiogroup;
	private RadioButton rb_1, rb_2;
	private TextView tv_finishtime, tv_address_start, tv_address_end;
	private CheckBox cb_shiming, cb_mobile, cb_edu;
	private TextView tv_level_1, tv_level_2, tv_level_3;
	private EditText et_price;
	private EditText et_details;

	/**
	 * Start place fields, filled by onActivityResult, onLocation or initReTask; submit requires
	 * every one of them except lat2-style end fields, which it can copy from these.
	 */
	private String aword, content, finishtime, address, lat, lng, city, addname;
	private String address2, lat2, lng2, city2, addname2;
	/**
	 * 0 when rb_1 is checked and 1 when rb_2 is checked; only the radio group listener sets it.
	 */
	private int theway;
	private String serviceprovider;
	private String price;
	private User user;
	/**
	 * Level codes share one string with the checkbox codes 1 to 3, so 4 to 6 keep a level from
	 * being mistaken for a checkbox by the contains checks.
	 */
	private static final int LEVEL_1 = 4;
	private static final int LEVEL_2 = 5;
	private static final int LEVEL_3 = 6;
	/**
	 * Chosen level, one of LEVEL_1..LEVEL_3, or 0 when no level is selected.
	 */
	private int level;
	private Task reTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.create_task_activity);
		// Each init step reads views or fields set up by the one before it. initCache needs the
		// views and the spinner, and initReTask runs last so a passed-in task wins over the cached
		// draft.
		super.onCreate(savedInstanceState);
		init();
		initView();
		initSpinner();
		initCache();
		initReTask();
	}

	private void init() {
		user = DBHelper.getUser(this);
		// Holds null when the activity was started without a task to fill in, and initReTask then
		// does nothing.
		reTask = (Task) getIntent().getSerializableExtra("reTask");
		setLocationListener(this);
	}

	private void initView() {
		setTitleName("发事务");
		requestBackBtn();
		et_aword = (EditText) findViewById(R.id.et_title);
		et_details = (EditText) findViewById(R.id.et_details);
		theway_radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		tv_level_1 = (TextView) findViewById(R.id.tv_level_1);
		tv_level_2 = (TextView) findViewById(R.id.tv_level_2);
		tv_level_3 = (TextView) findViewById(R.id.tv_level_3);
		tv_finishtime = (TextView) findViewById(R.id.tv_date);
		tv_address_start = (TextView) findViewById(R.id.tv_address_start);
		tv_address_end = (TextView) findViewById(R.id.tv_address_end);
		et_price = (EditText) findViewById(R.id.et_price);
		cb_shiming = (CheckBox) findViewById(R.id.cb_shiming);
		cb_mobile = (CheckBox) findViewById(R.id.cb_mobile);
		cb_edu = (CheckBox) findViewById(R.id.cb_edu);

		findViewById(R.id.edit_cancel).setOnClickListener(this);
		findViewById(R.id.item_date).setOnClickListener(this);
		findViewById(R.id.item_address_start).setOnClickListener(this);
		findViewById(R.id.item_address_end).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		theway_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == rb_1.getId()) {
							theway = 0;
						}
						if (checkedId == rb_2.getId()) {
							theway = 1;
						}
					}
				});
		// Runs after the listener is attached so that theway is set to 0 through the listener, not
		// only on screen.
		rb_1.performClick();

		// The three level labels behave as an exclusive toggle group. Clicking the selected one
		// clears level to 0, and clicking another selects it and greys the rest. Example: level 4
		// and a click on tv_level_2 gives level 5 with only the second label highlighted.
		tv_level_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (level == LEVEL_1) {
					level = 0;
					tv_level_1.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_1.setTextColor(getResources().getColor(
							R.color.color_gray));
				} else {
					level = LEVEL_1;
					tv_level_1.setBackgroundResource(R.drawable.checkbox_checked);
					tv_level_2
							.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_3
							.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_1.setTextColor(getResources().getColor(
							R.color.color_white));
					tv_level_2.setTextColor(getResources().getColor(
							R.color.color_gray));
					tv_level_3.setTextColor(getResources().getColor(
							R.color.color_gray));
				}
			}
		});
		tv_level_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (level == LEVEL_2) {
					level = 0;
					tv_level_2.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_2.setTextColor(getResources().getColor(
							R.color.color_gray));
				} else {
					level = LEVEL_2;
					tv_level_1
							.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_2.setBackgroundResource(R.drawable.checkbox_checked);
					tv_level_3 
							.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_1.setTextColor(getResources().getColor(
							R.color.color_gray));
					tv_level_2.setTextColor(getResources().getColor(
							R.color.color_white));
					tv_level_3.setTextColor(getResources().getColor(
							R.color.color_gray));
				}
			}
		});
		tv_level_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (level == LEVEL_3) {
					level = 0;
					tv_level_3.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_3.setTextColor(getResources().getColor(
							R.color.color_gray));
				} else {
					level = LEVEL_3;
					tv_level_1
							.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_2
							.setBackgroundResource(R.drawable.checkbox_normal);
					tv_level_3.setBackgroundResource(R.drawable.checkbox_checked);
					tv_level_1.setTextColor(getResources().getColor(
							R.color.color_gray));
					tv_level_2.setTextColor(getResources().getColor(
							R.color.color_gray));
					tv_level_3.setTextColor(getResources().getColor(
							R.color.color_white));
				}
			}
		});

	}

	private void initSpinner() {
		String[] typeList = getResources().getStringArray(R.array.type);
		category_spinner = (Spinner) findViewById(R.id.spinner);
		typeAdapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_text, typeList);
		typeAdapter.setDropDownViewResource(R.layout.layout_spinner_text);
		category_spinner.setAdapter(typeAdapter);
		category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The spinner position is 0-based and the category is 1-based. Example: position 2
				// gives category 3.
				category = arg2 + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Restores the draft that saveCache wrote under the "create_task" group. Empty strings are
	 * skipped so the layout defaults stay in place. performClick is used instead of setting state
	 * directly so the radio and level listeners update theway and level.
	 */
	private void initCache() {
		aword = SpFileUtil.getString(this, "create_task", "aword", "");
		if (!StringUtils.isEmpty(aword)) {
			et_aword.setText(aword);
		}
		content = SpFileUtil.getString(this, "create_task", "content", "");
		if (!StringUtils.isEmpty(content)) {
			et_details.setText(content);
		}
		category = SpFileUtil.getInt(this, "create_task", "category", 1);
		category_spinner.setSelection(category - 1);
		theway = SpFileUtil.getInt(this, "create_task", "theway", 0);
		if (theway == 1) {
			rb_2.performClick();
		} else {
			rb_1.performClick();
		}
		finishtime = SpFileUtil.getString(this, "create_task", "finishtime", "");
		if (!StringUtils.isEmpty(finishtime)) {
			tv_finishtime.setText(finishtime);
		}
		serviceprovider = SpFileUtil.getString(this, "create_task",
				"serviceprovider", "");
		if (!StringUtils.isEmpty(serviceprovider)) {
			// The stored string is like "1,3,5". Each performClick toggles from the unchecked
			// start state, so each code present turns its control on. If two level codes were
			// present, the later click would win.
			if (serviceprovider.contains("1")) {
				cb_shiming.performClick();
			}
			if (serviceprovider.contains("2")) {
				cb_mobile.performClick();
			}
			if (serviceprovider.contains("3")) {
				cb_edu.performClick();
			}
			if (serviceprovider.contains("4")) {
				tv_level_1.performClick();
			}
			if (serviceprovider.contains("5")) {
				tv_level_2.performClick();
			}
			if (serviceprovider.contains("6")) {
				tv_level_3.performClick();
			}
		}
		price = SpFileUtil.getString(this, "create_task", "price", "");
		if (!StringUtils.isEmpty(price)) {
			et_price.setText(price);
		}

	}

	/**
	 * Fills the form from the passed task, overriding the cached draft. The isChecked and level
	 * guards are needed because performClick toggles: without them a code already restored from
	 * the cache would be switched back off.
	 */
	private void initReTask() {
		if (reTask != null) {
			et_aword.setText(reTask.getAword());
			et_details.setText(reTask.getContent());
			// The task stores category and theway as strings. A non-numeric value throws
			// NumberFormatException here.
			category_spinner.setSelection(Integer.parseInt(reTask.getCategory()) - 1);
			if (Integer.parseInt(reTask.getTheway()) == 1) {
				rb_2.performClick();
			} else {
				rb_1.performClick();
			}
			tv_finishtime.setText(reTask.getFinishtime());
			address = reTask.getAddname();
			lat = reTask.getLat();
			lng = reTask.getLng();
			city = reTask.getCity();
			addname = reTask.getAddname();
			address2 = reTask.getAddname2();
			lat2 = reTask.getLat2();
			lng2 = reTask.getLng2();
			city2 = reTask.getCity2();
			addname2 = reTask.getAddname2();
			tv_address_start.setText(reTask.getAddname());
			tv_address_end.setText(reTask.getAddname2());
			
			if (reTask.getServiceprovider().contains("1") && !cb_shiming.isChecked()) {
				cb_shiming.performClick();
			}
			if (reTask.getServiceprovider().contains("2") && !cb_mobile.isChecked()) {
				cb_mobile.performClick();
			}
			if (reTask.getServiceprovider().contains("3") && !cb_edu.isChecked()) {
				cb_edu.performClick();
			}
			if (reTask.getServiceprovider().contains("4") && level != LEVEL_1) {
				tv_level_1.performClick();
			}
			if (reTask.getServiceprovider().contains("5") && level != LEVEL_2) {
				tv_level_2.performClick();
			}
			if (reTask.getServiceprovider().contains("6") && level != LEVEL_3) {
				tv_level_3.performClick();
			}
			et_price.setText(reTask.getPrice());
			
		}

	}

	/**
	 * Called from onPause. The text fields are read fresh from their views, while category, theway
	 * and finishtime are saved from the fields their listeners keep up to date. getServiceProvider
	 * rebuilds the packed choice string just before it is stored.
	 */
	private void saveCache() {
		aword = et_aword.getText().toString();
		content = et_details.getText().toString();
		price = et_price.getText().toString();

		SpFileUtil.saveString(this, "create_task", "aword", aword);
		SpFileUtil.saveString(this, "create_task", "content", content);
		SpFileUtil.saveInt(this, "create_task", "category", category);
		SpFileUtil.saveInt(this, "create_task", "theway", theway);
		SpFileUtil.saveString(this, "create_task", "finishtime", finishtime);
		getServiceProvider();
		SpFileUtil.saveString(this, "create_task", "serviceprovider",
				serviceprovider);
		SpFileUtil.saveString(this, "create_task", "price", price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.edit_cancel:
			// Clears only the one-line description field.
			et_aword.setText("");
			break;
		case R.id.item_date:
			showDateDialog();
			break;
		case R.id.item_address_start:
			Intent intent = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent, REQUEST_ADDRESS_START);
			break;
		case R.id.item_address_end:
			Intent intent2 = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent2, REQUEST_ADDRESS_END);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_ADDRESS_OK) {
			if (requestCode == REQUEST_ADDRESS_START) {
				lat = data.getStringExtra("lat");
				lng = data.getStringExtra("lon");
				city = data.getStringExtra("city");
				addname = data.getStringExtra("name");
				// The stored address is the city prefixed to the street address extra, while the
				// labels show the place name.
				address = city + data.getStringExtra("address");
				tv_address_start.setText(addname);

				// the chosen start address is also used as the end address
				lat2 = data.getStringExtra("lat");
				lng2 = data.getStringExtra("lon");
				city2 = data.getStringExtra("city");
				addname2 = data.getStringExtra("name");
				address2 = city2 + data.getStringExtra("address");
				tv_address_end.setText(addname2);

			} else if (requestCode == REQUEST_ADDRESS_END) {
				lat2 = data.getStringExtra("lat");
				lng2 = data.getStringExtra("lon");
				city2 = data.getStringExtra("city");
				addname2 = data.getStringExtra("name");
				address2 = city2 + data.getStringExtra("address");
				tv_address_end.setText(addname2);

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the draft on every pause, including when a picker activity opens, so the form can
		// be restored on a later launch.
		saveCache();
	}

	/**
	 * Checks run in order and only the first failure shows a toast: description, details, finish
	 * time, price, then the start place. The end place is optional because it falls back to the
	 * start place.
	 */
	private void submit() {
		aword = et_aword.getText().toString();
		content = et_details.getText().toString();
		finishtime = tv_finishtime.getText().toString();
		price = et_price.getText().toString();

		if (StringUtils.isEmpty(aword)) {
			Toast.makeText(this, "请输入一句话描述", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入具体要求", Toast.LENGTH_SHORT).show();
		} else if (checkFinishTime(finishtime)) {
			if (StringUtils.isEmpty(price)) {
				Toast.makeText(this, "请填写金额", Toast.LENGTH_SHORT).show();
			} else {
				getServiceProvider();
				if (StringUtils.isEmpty(address) || StringUtils.isEmpty(lat)
						|| StringUtils.isEmpty(lng)
						|| StringUtils.isEmpty(city)
						|| StringUtils.isEmpty(addname)) {
					Toast.makeText(this, "请选择事务地点", Toast.LENGTH_SHORT).show();
				} else {
					// When no end place was chosen, for example when only onLocation filled the
					// start, the task is posted with identical start and end places.
					if (StringUtils.isEmpty(address2)) {
						address2 = address;
						lat2 = lat;
						lng2 = lng;
						city2 = city;
						addname2 = addname;
					}
					postTask(user.getId());
				}

			}
		}
	}

	/**
	 * Returns true only for a non-empty time that contains ':' and is not earlier than now.
	 * Example: if the time dialog was dismissed, finishtime is a date with no time part. That
	 * value fails to parse as "yyyy-MM-dd HH:mm", the exception is printed, and the ':' check then
	 * shows the select-time toast.
	 */
	private boolean checkFinishTime(String finishtime) {
		boolean result = false;
		if (StringUtils.isEmpty(finishtime)) {
			Toast.makeText(this, "请选择完成日期", Toast.LENGTH_SHORT).show();
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date fdate = sdf.parse(finishtime);
				if (fdate.getTime() < new Date().getTime()) {
					Toast.makeText(this, "日期已过期，请重新选择", Toast.LENGTH_SHORT)
							.show();
					return result;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!finishtime.contains(":")) {
				Toast.makeText(this, "请选择完成时间", Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;

	}

	/**
	 * Joins the checked codes with commas and then strips a leading comma. Example: shiming
	 * unchecked, mobile checked and level 5 give ",2,5", which becomes "2,5". With nothing chosen
	 * the result stays "".
	 */
	private void getServiceProvider() {
		serviceprovider = "";
		if (cb_shiming.isChecked()) {
			serviceprovider += "1";
		}
		if (cb_mobile.isChecked()) {
			serviceprovider += ",2";
		}
		if (cb_edu.isChecked()) {
			serviceprovider += ",3";
		}
		if (level > 0) {
			serviceprovider += "," + level;
		}
		if (serviceprovider.length() > 1
				&& serviceprovider.substring(0, 1).equals(",")) {
			serviceprovider = serviceprovider.substring(1,
					serviceprovider.length());
		}
	}

	private void showDateDialog() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// DatePicker months are 0-based, hence the +1. Parts are not zero-padded, so month
				// index 2 and day 5 give a month of "3" and a day of "5". Setting a date resets
				// finishtime before the time is appended.
				finishtime = year + "-" + (month + 1) + "-" + dayOfMonth;
				tv_finishtime.setText(finishtime);
				// The time dialog opens as soon as a date is set, so one tap on the date row
				// builds the full "date hour:minute" value.
				showTimeDialog();
			}
		};
		Dialog dialog = new MyDatePickerDialog(this, date,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dialog.show();
	}

	private void showTimeDialog() {
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker tp, int hour, int minute) {
				// Appends to the date set just before. Hour 9 and minute 7 add " 9:7", which
				// SimpleDateFormat still parses in checkFinishTime.
				finishtime += " " + hour + ":" + minute;
				tv_finishtime.setText(finishtime);
			}
		};
		Dialog dialog = new MyTimePickerDialog(this, time,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		dialog.show();

	}

	/**
	 * Posts one task for each TestData entry with a fixed place in both start and end. The loop
	 * overwrites the shared fields on each pass, and postTask copies them into its map before the
	 * next pass changes them.
	 */
	private void testForCreateTask() {
		finishtime = tv_finishtime.getText().toString();
		if (checkFinishTime(finishtime)) {
			serviceprovider = "1";
			lng = "114.21978810154607";
			lat = "22.69116305808759";
			city = "深圳市";
			address = "广东省深圳市龙岗区龙翔大道2188号";
			addname = "深圳信息职业技术学院";
			lng2 = "114.21978810154607";
			lat2 = "22.69116305808759";
			city2 = "深圳市";
			address2 = "广东省深圳市龙岗区龙翔大道2188号";
			addname2 = "深圳信息职业技术学院";
			// each entry: userId & price & content & aword
			for (int i = 0; i < TestData.text.length; i++) {
				String[] testStr = TestData.text[i].split(" & ");
				aword = testStr[3];
				content = testStr[2];
				price = testStr[1];
				String userId = testStr[0];
				postTask(userId);
			}
		}
	}

	/**
	 * Copies the current field values into form parameters, where "m" and "a" select the server
	 * action. A progress dialog is shown, and it is dismissed in both callbacks.
	 */
	private void postTask(String userId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "index");
		map.put("a", "addemand");
		map.put("uid", userId);
		map.put("aword", aword);
		map.put("content", content);
		map.put("category", category + "");
		map.put("theway", theway + "");
		map.put("finishtime", finishtime);
		map.put("serviceprovider", serviceprovider);
		map.put("price", price);
		map.put("lng", lng);
		map.put("lat", lat);
		map.put("city", city);
		map.put("address", address);
		map.put("addname", addname);
		map.put("lng2", lng2);
		map.put("lat2", lat2);
		map.put("city2", city2);
		map.put("address2", address2);
		map.put("addname2", addname2);
		
		AjaxParams param = new AjaxParams(map);
		showDialog();
		new FinalHttp().post("http://www.taskapi.example/api.php", param,
				new AjaxCallBack<Object>() {


					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogOut.debug("错误码：" + errorNo);
						dismissDialog();
						Toast.makeText(getApplicationContext(),getString(R.string.network_failure),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);
						dismissDialog();
						LogOut.i("========", "onSuccess："+response.toString());
						// An empty response only dismisses the dialog, with no message. A reply
						// that is not valid JSON, or lacks a status, msg or data key, ends in the
						// request-failed toast.
						try {
						if(StringUtils.isNotEmpty(response.toString())){
							JSONObject obj = new JSONObject(response.toString());
							int status = obj.getInt("status");
							obj.getString("msg");
							String data = obj.getString("data");
							if (status == Constants.STATUS_SUCCESS) {
								if (!StringUtils.isEmpty(data)) {
									// The data object must carry emandid, aword and orderid. The
									// local aword read here is the server's value, and it hides
									// the field of the same name.
									JSONObject dataObj = new JSONObject(data);
									String emandid = dataObj.getString("emandid");
									String aword = dataObj.getString("aword");
									String orderid = dataObj.getString("orderid");
									Task task = new Task();
									task.setId(emandid);
									task.setAword(aword);
									task.setPrice(price);
									task.setTheway(theway + "");
									
									Intent intent = new Intent(
											CreateTaskActivity.this,
											PaymentActivity.class);
									intent.putExtra("task", task);
									intent.putExtra("orderid", orderid);
									startActivity(intent);
								
									// Finishes this screen only after a successful post, so the
									// payment screen replaces it. Any other outcome leaves the
									// form open for another try.
									finish();
								}
							} else if (status == 1) {
								Toast.makeText(CreateTaskActivity.this,
										"用户不存在", Toast.LENGTH_SHORT).show();
							} else if (status == -1) {
								Toast.makeText(CreateTaskActivity.this,
										"失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CreateTaskActivity.this,getString(R.string.servers_error),
										Toast.LENGTH_SHORT).show();
							}
						}
						} catch (JSONException e) {
							e.printStackTrace();
							UIUtils.showToast(CreateTaskActivity.this,
									"请求失败,请稍后重试");

						}
					}
				});

	}

	@Override
	public void onLocation(String address, String lat, String lng, String city) {
		// A null address leaves the form untouched. Otherwise the located address fills the start
		// place and both labels, while the end fields stay empty so that submit copies the start
		// into them.
		if (address != null) {
			this.address = address;
			this.lat = lat;
			this.lng = lng;
			this.city = city;
			this.addname = address;
			tv_address_start.setText(address);
			tv_address_end.setText(address);
		}
	}

}
