/*
 * Robolectric flows for creating and paying tasks against the local API server. They fill the
 * create form from GPS, geocoder and picker input, check refused submissions and the kept draft,
 * and pay by Alipay or WeChat through the paid flags of PayTask and IWXAPI. They also cover the
 * speed-task waiting screen's bids, price raise and cancel. Results are read back through
 * api.find, so assertions check server rows, not just screens.
 */
package com.braleren.huzhishu.activity;

import static com.braleren.huzhishu.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.dialog.SpeedPlusDialog;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateAndPayTest {
	/**
	 * Set only by waitOn; tearDown then takes the waiting screen through destroy after each test.
	 */
	private ActivityController<SpeedTaskActivity> speed;

	@Before
	public void setUp() throws Exception {
		startApi();
		// Both payment paths start unpaid; a test that needs success calls setPaid(true) before it
		// clicks.
		PayTask.setPaid(false);
		IWXAPI.setPaid(false);
	}

	@After
	public void tearDown() {
		if (speed != null) speed.destroy();
	}

	/**
	 * Installs one address, always in locality 广州, as the result of lookups on the app's geocoder;
	 * the app later puts that locality in front of the address line in address2.
	 */
	private static void geocoderFinds(String name, String line, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, line);
		a.setLocality("广州");
		a.setLatitude(lat);
		a.setLongitude(lng);
		shadowOf(LocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(a));
	}

	/**
	 * Confirming the date opens the time picker, so the two dialogs must be handled in this order.
	 * Month 4 is zero-based May, shown as 2030-5-6 9:30 without zero padding.
	 */
	private static void pickDate(CreateTaskActivity create) {
		create.findViewById(R.id.item_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 4, 6);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
	}

	private static void type(CreateTaskActivity create, int id, String text) {
		((EditText) create.findViewById(id)).setText(text);
	}

	@Test
	public void createATaskWithLocationChosenPlaceAndPickers() {
		login("1");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.32);
		// The form turns this last known GPS fix into the start address through the geocoder,
		// asynchronously, hence the wait.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		geocoderFinds("体育中心", "广州市天河区体育西路", 23.13, 113.32);
		CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
		TextView start = create.findViewById(R.id.tv_address_start);
		waitFor(() -> start.length() > 0);
		assertEquals("广州市天河区体育西路", start.getText().toString());

		type(create, R.id.et_title, "搬家帮手");
		type(create, R.id.et_details, "周六上午搬两个箱子");
		((android.widget.Spinner) create.findViewById(R.id.spinner)).setSelection(2);
		pickDate(create);
		assertEquals("2030-5-6 9:30", ((TextView) create.findViewById(R.id.tv_date)).getText().toString());
		create.findViewById(R.id.cb_shiming).performClick();
		create.findViewById(R.id.tv_level_1).performClick();
		type(create, R.id.et_price, "88");

		create.findViewById(R.id.item_address_end).performClick();
		// The end address comes from ChooseAddressActivity, launched for a result; the test builds
		// it from the same intent and later hands its result back with receiveResult.
		Intent choose = shadowOf(create).getNextStartedActivityForResult().intent;
		ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class, choose).setup().get();
		chooser.findViewById(R.id.search).performClick();
		// A search with an empty key is refused with a toast.
		assertEquals("请输入地点", ShadowToast.getTextOfLatestToast());
		// Replaced before the real search so that the list gets exactly one place.
		geocoderFinds("新校区", "广州市番禺区大学城", 23.05, 113.40);
		((EditText) chooser.findViewById(R.id.searchkey)).setText("大学城");
		chooser.findViewById(R.id.search).performClick();
		ListView places = chooser.findViewById(R.id.list);
		waitFor(() -> places.getCount() == 1);
		places.performItemClick(null, 0, 0);
		// Picking a row sets RESULT_ADDRESS_OK, and the chosen feature name, not the address line,
		// becomes the end address.
		assertEquals(CreateTaskActivity.RESULT_ADDRESS_OK, shadowOf(chooser).getResultCode());
		shadowOf(create).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("新校区", ((TextView) create.findViewById(R.id.tv_address_end)).getText().toString());

		create.findViewById(R.id.btn_submit).performClick();
		// Submitting saves the task on the server and moves on to payment with the task and a
		// non-null order id.
		PaymentActivity payment = next(create, PaymentActivity.class);
		Task task = (Task) payment.getIntent().getSerializableExtra("task");
		assertNotNull(payment.getIntent().getStringExtra("orderid"));
		JsonObject saved = api.find("tasks", task.getId());
		assertEquals("搬家帮手", saved.get("aword").getAsString());
		// Spinner position 2 is saved as category "3".
		assertEquals("3", saved.get("category").getAsString());
		assertEquals("2030-5-6 9:30", saved.get("finishtime").getAsString());
		// The two provider options ticked above, cb_shiming and tv_level_1, are saved as the list
		// "1,4".
		assertEquals("1,4", saved.get("serviceprovider").getAsString());
		assertEquals("广州市天河区体育西路", saved.get("addname").getAsString());
		assertEquals("新校区", saved.get("addname2").getAsString());
		// address2 is the locality plus the address line: 广州 + 广州市番禺区大学城.
		assertEquals("广州广州市番禺区大学城", saved.get("address2").getAsString());
		// A new task stays unpaid until PaymentActivity succeeds.
		assertEquals("0", saved.get("paid").getAsString());
	}

	@Test
	public void emptyFieldsAreRefusedAndTheDraftIsKept() {
		login("1");
		ActivityController<CreateTaskActivity> first = Robolectric.buildActivity(CreateTaskActivity.class).setup();
		CreateTaskActivity create = first.get();
		// With every field empty, the title is the first field checked.
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入一句话描述", ShadowToast.getTextOfLatestToast());
		type(create, R.id.et_title, "搬家帮手");
		type(create, R.id.et_details, "周六上午");
		pickDate(create);
		create.findViewById(R.id.btn_submit).performClick();
		// With title, details and date present, the price is the next refusal.
		assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
		((RadioGroup) create.findViewById(R.id.radiogroup)).check(R.id.rb_2);
		create.findViewById(R.id.cb_mobile).performClick();
		create.findViewById(R.id.tv_level_2).performClick();
		type(create, R.id.et_price, "66");
		// Destroying through the full lifecycle must keep the draft. A new activity restores the
		// text fields, date, radio choice, checkbox and the checked level background.
		first.pause().stop().destroy();

		CreateTaskActivity again = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
		assertEquals("搬家帮手", ((EditText) again.findViewById(R.id.et_title)).getText().toString());
		assertEquals("周六上午", ((EditText) again.findViewById(R.id.et_details)).getText().toString());
		assertEquals("66", ((EditText) again.findViewById(R.id.et_price)).getText().toString());
		assertEquals("2030-5-6 9:30", ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(R.id.rb_2, ((RadioGroup) again.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cb_mobile)).isChecked());
		assertEquals(R.drawable.checkbox_checked, shadowOf(again.findViewById(R.id.tv_level_2).getBackground()).getCreatedFromResId());
	}

	/**
	 * Resets the task row to unpaid and appends an order row "o" + taskId of kind task with the
	 * same price. It then opens PaymentActivity with a Task carrying only id, price and theway, so
	 * pay("101", "200", "0") uses order o101.
	 */
	private PaymentActivity pay(String taskId, String price, String theway) {
		api.find("tasks", taskId).addProperty("paid", "0");
		JsonObject order = new JsonObject();
		for (String[] kv : new String[][] { { "id", "o" + taskId }, { "kind", "task" }, { "ref", taskId }, { "price", price }, { "paid", "0" } }) {
			order.addProperty(kv[0], kv[1]);
		}
		api.table("orders").add(order);
		Task task = new Task();
		task.setId(taskId);
		task.setPrice(price);
		task.setTheway(theway);
		Intent intent = new Intent().putExtra("task", task).putExtra("orderid", "o" + taskId);
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	@Test
	public void payUnpaidThenPaidAndBackAsks() {
		login("2");
		PaymentActivity payment = pay("101", "200", "0");
		payment.findViewById(R.id.item_alipay).performClick();
		waitForToast("支付未完成");
		// A failed payment leaves the server row unpaid and keeps the screen open for another try.
		assertEquals("0", api.find("tasks", "101").get("paid").getAsString());
		assertFalse(payment.isFinishing());

		// Back asks for confirmation with pay_cancel_tip; the negative button dismisses it and
		// payment stays open.
		payment.onBackPressed();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(payment.getString(R.string.pay_cancel_tip), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(payment.isFinishing());

		PayTask.setPaid(true);
		payment.findViewById(R.id.item_alipay).performClick();
		waitFor(payment::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", api.find("tasks", "101").get("paid").getAsString());
		// With theway "0", a successful payment only finishes the screen; no follow-up activity is
		// started.
		assertNull(shadowOf(payment).getNextStartedActivity());
	}

	@Test
	public void paidSpeedTaskGoesOnToWaiting() {
		login("2");
		IWXAPI.setPaid(true);
		// With theway "1", a WeChat payment continues to SpeedTaskActivity, and the server records
		// the payment method.
		PaymentActivity payment = pay("102", "10", "1");
		payment.findViewById(R.id.item_weixin).performClick();
		waitFor(payment::isFinishing);
		Intent next = shadowOf(payment).getNextStartedActivity();
		assertEquals(SpeedTaskActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", api.find("tasks", "102").get("paid").getAsString());
		assertEquals("weixin", api.find("tasks", "102").get("payment").getAsString());
	}

	/**
	 * Opens the waiting screen for a task id and keeps its controller in speed for tearDown.
	 */
	private SpeedTaskActivity waitOn(String taskId) {
		Task task = new Task();
		task.setId(taskId);
		task.setAword("代取快递");
		speed = Robolectric.buildActivity(SpeedTaskActivity.class, new Intent().putExtra("task", task)).setup();
		return speed.get();
	}

	@Test
	public void speedTaskShowsANewBidAndAcceptsIt() {
		login("1");
		// User 1 acts on task 102 through the details screen, which finishes once the submit goes
		// through.
		TaskDetailsActivity details = TaskDetailsActivityTest.open("102", false);
		details.findViewById(R.id.btn_submit).performClick();
		waitFor(details::isFinishing);

		// Logged in as user 2, the waiting screen must show that single new row with the bidder's
		// name.
		login("2");
		SpeedTaskActivity waiting = waitOn("102");
		ListView bids = waiting.findViewById(R.id.listview);
		waitFor(() -> bids.getVisibility() == View.VISIBLE && bids.getCount() == 1);
		View row = bids.getAdapter().getView(0, null, bids);
		assertEquals("张三", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
		row.findViewById(R.id.btn_bid).performClick();
		waitFor(waiting::isFinishing);
		// Accepting sets type "1" and sets winner to the bidder's id.
		assertEquals("1", api.find("tasks", "102").get("type").getAsString());
		assertEquals("1", api.find("tasks", "102").get("winner").getAsString());
	}

	@Test
	public void raiseThePriceThenCancelThePush() {
		login("2");
		PayTask.setPaid(true);
		SpeedTaskActivity waiting = waitOn("102");
		// The price-raise dialog is opened directly on the waiting screen's Task.
		SpeedPlusDialog plus = new SpeedPlusDialog(waiting, (Task) waiting.getIntent().getSerializableExtra("task"));
		plus.show();
		((RadioGroup) plus.findViewById(R.id.radiogroup)).getChildAt(0).performClick();
		plus.findViewById(R.id.cb_alipay).performClick();
		plus.findViewById(R.id.dialog_ok).performClick();
		waitForToast("加价成功");
		// After the Alipay-backed raise, the server stores the price with two decimals.
		assertEquals("60.00", api.find("tasks", "102").get("price").getAsString());

		waiting.findViewById(R.id.title_tv_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitFor(waiting::isFinishing);
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		// Confirming the cancel finishes the screen and sets the task to type "4".
		assertEquals("4", api.find("tasks", "102").get("type").getAsString());
	}
}
