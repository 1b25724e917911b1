/*
 * Lets the user edit an existing task that arrives in the launching intent, then posts the changed
 * fields to the server. init copies the task's finish time, provider codes and location into
 * working fields, and initView and initSpinner fill the form from them. The date dialogs, the
 * address chooser result and the location callback each overwrite those same fields, so whichever
 * arrives last wins. submit validates the form, copies the fields back onto task and hands it to
 * postEdit, which sends the request and closes the screen on a success status.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.braleren.huzhishu.BaiduLocationActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.utils.LogOut;
import com.braleren.huzhishu.utils.SpFileUtil;
import com.braleren.huzhishu.utils.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTaskActivity extends BaiduLocationActivity implements
		View.OnClickListener,BaiduLocationActivity.OnLocationListener{

	/**
	 * Result code the address chooser must return for onActivityResult to read its extras; the
	 * request code is never checked.
	 */
	public static final int RESULT_ADDRESS_OK=100;

	private EditText et_title;
	private EditText et_details;
	private Spinner spinner;

	private CheckBox cb_shiming;
	private CheckBox cb_mobile;
	private CheckBox cb_edu;

	private ArrayAdapter<String> typeAdapter;

	private TextView tv_date;
	private TextView tv_address;
	private User user;
	private Task task;

	/**
	 * Working copies of the task's values, changed by the dialogs and callbacks and written back
	 * to task only inside submit. date holds "y-m-d" after a date pick and "y-m-d h:m" after the
	 * time pick.
	 */
	private String date;
	private String serviceprovider;
	private String address;
	private String lat;
	private String lng;
	private String city;
	private String addname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate, so the views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.edit_task_activity);
		super.onCreate(savedInstanceState);
		init();
		initView();
		initSpinner();
	}

	private void init() {
		user = DBHelper.getUser(this);
		// The launching intent must carry a serialized Task under "task"; every later step reads
		// from it.
		task=(Task) getIntent().getSerializableExtra("task");
		setLocationListener(this);
		date=task.getFinishtime();
		serviceprovider=task.getServiceprovider();
		address=task.getAddress();
		lat=task.getLat();
		lng=task.getLng();
		city=task.getCity();
		addname=task.getAddname();
	}

	private void initView() {
		setTitleName("修改事务");
		requestBackBtn();

		et_title = (EditText) findViewById(R.id.et_title);
		et_details = (EditText) findViewById(R.id.et_details);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_address=(TextView) findViewById(R.id.tv_address);
		
		cb_shiming = (CheckBox) findViewById(R.id.cb_shiming);
		cb_mobile = (CheckBox) findViewById(R.id.cb_mobile);
		cb_edu = (CheckBox) findViewById(R.id.cb_edu);
		// serviceprovider is a comma-separated list of digit codes, and codes 1, 2 and 3 map to
		// the three checkboxes. A null value leaves all three unchecked.
		if (serviceprovider != null) {
			cb_shiming.setChecked(serviceprovider.contains("1"));
			cb_mobile.setChecked(serviceprovider.contains("2"));
			cb_edu.setChecked(serviceprovider.contains("3"));
		}
		
		et_title.setText(task.getAword());
		et_details.setText(task.getContent());
		tv_date.setText(task.getFinishtime());
		tv_address.setText(task.getAddname());

		findViewById(R.id.edit_cancel).setOnClickListener(this);
		findViewById(R.id.item_date).setOnClickListener(this);
		findViewById(R.id.item_address).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	private void initSpinner() {
		String[] typeList = getResources().getStringArray(R.array.type);
		spinner = (Spinner) findViewById(R.id.spinner);
		typeAdapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_text, typeList);
		typeAdapter.setDropDownViewResource(R.layout.layout_spinner_text);
		spinner.setAdapter(typeAdapter);
		// Categories are stored from 1 but spinner positions start at 0, so category "3" selects
		// position 2. The category must parse as an int within the array's range, or this line
		// throws.
		spinner.setSelection(Integer.parseInt(task.getCategory()) - 1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				   // categories are numbered from 1
				   int i = position+1;
				   // Stored straight on task rather than in a working field, so postEdit sends the
				   // spinner's current choice.
				   task.setCategory(String.valueOf(i));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.item_address:
			Intent intent=new Intent(this,ChooseAddressActivity.class);
			startActivityForResult(intent, 0);
			break;
		// Clears only the title; details, date and location stay as they are.
		case R.id.edit_cancel:
			et_title.setText("");
			break;
		case R.id.item_date:
			showDateDialog();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches on resultCode alone, so any result of 100 from this activity's launches is read
		// as an address.
		switch (resultCode) {
		case RESULT_ADDRESS_OK:
			lat=data.getStringExtra("lat");
			lng=data.getStringExtra("lon");
			city=data.getStringExtra("city");
			addname=data.getStringExtra("name");
			// The stored address is the city joined to the street text with no separator, so city
			// "A" and address "B" give "AB". The label shows only the place name.
			address=city+data.getStringExtra("address");
			tv_address.setText(addname);
			break;
		}
	}

	/**
	 * Checks title, details, date and location in that order and stops at the first failure with a
	 * toast. Title and details are saved through SpFileUtil as soon as each passes, even if a
	 * later check fails. Only when every check passes are the working fields copied onto task and
	 * postEdit called, so a rejected form leaves task unchanged.
	 */
	private void submit() {
		String title = et_title.getText().toString();
		String details = et_details.getText().toString();

		if (StringUtils.isEmpty(title)) {
			Toast.makeText(this, "请输入一句话描述", Toast.LENGTH_SHORT).show();
			return;
		} else {
			SpFileUtil.saveString(this, "create_task", "aword", title);
		}

		if (StringUtils.isEmpty(details)) {
			Toast.makeText(this, "请输入具体要求", Toast.LENGTH_SHORT).show();
			return;
		} else {
			SpFileUtil.saveString(this, "create_task", "content", details);
		}
		
		if (StringUtils.isEmpty(date)) {
			Toast.makeText(this, "请选择完成日期", Toast.LENGTH_SHORT).show();
			return;
		}
		// A date without ":" means the time dialog was dismissed after a date was picked, because
		// only onTimeSet appends the time.
		if (!date.contains(":")) {
			Toast.makeText(this, "请选择完成时间", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Rebuilt from the checkboxes: each checked box appends ",n", then a leading comma is
		// stripped. Example: mobile and edu checked with an old value of "1,2,5" gives ",2,3",
		// then ",2,3,5" once the kept level is added, then "2,3,5".
		serviceprovider="";
		if(cb_shiming.isChecked()){
			serviceprovider=serviceprovider+"1";
		}
		if(cb_mobile.isChecked()){
			serviceprovider=serviceprovider+",2";
		}
		if(cb_edu.isChecked()){
			serviceprovider=serviceprovider+",3";
		}
		// This screen has no level choice, so the task's level (4, 5 or 6) is kept as it was.
		String level=task.getServiceprovider()==null?"":task.getServiceprovider().replaceAll("[^456]", "");
		if(level.length()>0){
			serviceprovider=serviceprovider+","+level;
		}
		// The length-over-1 test leaves an empty string as it is. Only "1" is appended without a
		// comma, so a list needs trimming only when the first box is unchecked.
		if(serviceprovider.length()>1&&serviceprovider.substring(0,1).equals(",")){
			serviceprovider=serviceprovider.substring(1,serviceprovider.length());
		}

		// All five location values must be set; they come from the task, the address chooser or
		// onLocation.
		if (StringUtils.isEmpty(address)||StringUtils.isEmpty(lat)||StringUtils.isEmpty(lng)||StringUtils.isEmpty(city)||StringUtils.isEmpty(addname)) {
			Toast.makeText(this, "请选择事务地点", Toast.LENGTH_SHORT).show();
			return;
		}
		
		task.setAword(title);
		task.setContent(details);
		task.setFinishtime(date);
		task.setServiceprovider(serviceprovider);
        task.setAddress(address);
        task.setLat(lat);
        task.setLng(lng);
        task.setCity(city);
        task.setAddname(addname);
		postEdit();
	}
	
	/**
	 * Opens on today's date rather than the task's current finish time, and moves on to the time
	 * dialog once a date is set.
	 */
	private void showDateDialog() {
		Calendar c = Calendar.getInstance();
		 Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based, hence the +1. Parts are not zero-padded, so month
				// index 2 and day 5 end in "-3-5". Replacing date here drops any time picked
				// earlier.
				date = year + "-" + (month + 1) + "-" + dayOfMonth;
				tv_date.setText(date);
				showTimeDialog();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		 dialog.show();
	}
	
	private void showTimeDialog() {
		Calendar c = Calendar.getInstance();
		Dialog dialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker tp, int hour, int minute) {
				// Appends the time in 24-hour form without padding, so hour 9 and minute 5 are
				// written as "9:5".
				date = date + " " + hour + ":" + minute;
				tv_date.setText(date);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		 dialog.show();
	}
	
	/**
	 * Sends every editable task field plus the user's id and the task id as form parameters.
	 * showDialog is matched by dismissDialog in both callbacks.
	 */
	private void postEdit() {
		Map<String,String> map=new HashMap<String,String>();
		map.put("m", "index");
		map.put("a", "editemand");
		map.put("uid", user.getId());
		map.put("demandid", task.getId());
		map.put("aword", task.getAword());
		map.put("content", task.getContent());
		map.put("category", task.getCategory());
		map.put("finishtime", task.getFinishtime());
		map.put("serviceprovider", task.getServiceprovider());
		map.put("lng", task.getLng());
		map.put("lat", task.getLat());
		map.put("city", task.getCity());
		map.put("address", task.getAddress());
		map.put("addname", task.getAddname());
		AjaxParams param=new AjaxParams(map);
		showDialog();
		FinalHttp fh=new FinalHttp();
		fh.post("http://www.service.example/api.php", param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogOut.debug("错误码：" + errorNo);
				dismissDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String errorMsg = "";
				dismissDialog();
				LogOut.i("========", "onSuccess：" + t.toString());
				// The reply must be JSON holding status, msg and data. A missing key or bad JSON
				// throws and shows the server error text, and an empty reply shows nothing and
				// keeps the screen open.
				try {
					if (StringUtils.isNotEmpty(t.toString())) {
						JSONObject obj=new JSONObject(t.toString());
						int status = obj.getInt("status");
						String msg = obj.getString("msg");
						String data = obj.getString("data");
						
						// Status 1 and -1 leave errorMsg empty, so no toast appears and the screen
						// stays open. Any other non-success status shows the server error.
						if (status == Constants.STATUS_SUCCESS) {
							Toast.makeText(EditTaskActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (status == 1) {
							// no message shown
						} else if (status == -1) {
							// no message shown
						} else {
							errorMsg = getString(R.string.servers_error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = getString(R.string.servers_error);
				}
				if(!StringUtils.isEmpty(errorMsg.trim())){
					Toast.makeText(EditTaskActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onLocation(String address, String lat, String lng, String city) {
		// A location fix with a null address is ignored. Otherwise it replaces every location
		// field, including a place the user already chose, and also uses the address as the place
		// name.
		if(address!=null){
			this.address=address;
			this.lat=lat;
			this.lng=lng;
			this.city=city;
			this.addname=address;
			tv_address.setText(address);
		}
		
	}

}
