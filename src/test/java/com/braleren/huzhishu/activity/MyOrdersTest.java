/*
 * Robolectric checks of the my-orders screens against the local API server. They cover the hub's
 * flag icons and list shortcuts, the attending, created and speed lists, and the details screens.
 * Those screens accept bids, top up, edit, cancel, judge delivery, evaluate and post again.
 * Helpers write bid and task rows straight into the server tables before a user logs in, and
 * task() snapshots a row as the app's Task.
 */
package com.braleren.huzhishu.activity;

import static com.braleren.huzhishu.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.utils.SpFileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	@Before
	public void setUp() throws Exception {
		startApi();
		// Payments start unpaid; acceptABidAndTopUpAHigherOne turns them on before it pays.
		PayTask.setPaid(false);
	}

	/**
	 * Appends a bid row; the task id goes in "emandid", and finishtime, note and addtime are the
	 * same for every bid.
	 */
	private static void addBid(String id, String uid, String taskId, String money, String type) {
		JsonObject b = new JsonObject();
		for (String[] kv : new String[][] { { "id", id }, { "uid", uid }, { "emandid", taskId }, { "money", money }, { "type", type },
				{ "finishtime", "2" }, { "note", "可以做" }, { "addtime", "1765500200" } }) {
			b.addProperty(kv[0], kv[1]);
		}
		api.table("bids").add(b);
	}

	/**
	 * Sets a server task's type and winner in one step.
	 */
	private static void setTask(String id, String type, String winner) {
		api.find("tasks", id).addProperty("type", type);
		api.find("tasks", id).addProperty("winner", winner);
	}

	/**
	 * A snapshot of the server row at call time; later setTask calls do not change it.
	 */
	private static Task task(String id) {
		return new Gson().fromJson(api.find("tasks", id), Task.class);
	}

	/**
	 * The resource id the view's background drawable was created from, which is how the icons are
	 * told apart.
	 */
	private static int backgroundOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void hubShowsTheFlagsAndOpensEachList() {
		setTask("102", "2", "1");
		login("2");
		MyOrderActivity hub = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The flags load asynchronously; once ic_fb_yijiao has turned to its pressed icon, the
		// other three are asserted without waiting.
		waitFor(() -> backgroundOf(hub.findViewById(R.id.ic_fb_yijiao)) == R.drawable.icon_06_pressed);
		assertEquals(R.drawable.icon_05_pressed, backgroundOf(hub.findViewById(R.id.ic_fb_daique)));
		assertEquals(R.drawable.icon_01, backgroundOf(hub.findViewById(R.id.ic_fb_jinxing)));
		assertEquals(R.drawable.icon_05, backgroundOf(hub.findViewById(R.id.ic_cy_daiyan)));
		// The flag is drawn as a background; the ImageView has no source drawable.
		assertNull(((android.widget.ImageView) hub.findViewById(R.id.ic_fb_yijiao)).getDrawable());
		hub.findViewById(R.id.cy_dqr).performClick();
		// cy_dqr opens its list at tab index 4, and fb_yjg opens MyOrderForCreateActivity at index
		// 3.
		assertEquals(4, shadowOf(hub).getNextStartedActivity().getIntExtra("index", -1));
		hub.findViewById(R.id.fb_yjg).performClick();
		Intent created = shadowOf(hub).getNextStartedActivity();
		assertEquals(MyOrderForCreateActivity.class.getName(), created.getComponent().getClassName());
		assertEquals(3, created.getIntExtra("index", -1));
		hub.findViewById(R.id.item_speed).performClick();
		next(hub, MyOrderForCreateSpeedActivity.class);
	}

	@Test
	public void attendingListFiltersByStateAndOpensTheTask() {
		addBid("201", "1", "101", "150", "0");
		addBid("202", "1", "102", "10", "2");
		setTask("102", "1", "1");
		login("1");
		MyOrderForAttendingActivity list = Robolectric.buildActivity(MyOrderForAttendingActivity.class, new Intent().putExtra("index", 0)).setup().get();
		ListView rows = list.findViewById(R.id.listview);
		// Index 0 lists three rows, so at least one row exists beyond the two bids added here.
		waitFor(() -> rows.getCount() == 3);
		RadioGroup tabs = list.findViewById(R.id.radiogroup);
		// Tab 3 narrows the list to two rows; row 1 is task 102, in progress, and opening it sets
		// isFromAttending.
		tabs.getChildAt(3).performClick();
		waitFor(() -> rows.getCount() == 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("进行中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		rows.performItemClick(null, 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("isFromAttending", false));
		assertEquals("102", ((Task) open.getSerializableExtra("task")).getId());
		// Tab 5 has nothing to list and shows tv_empty.
		tabs.getChildAt(5).performClick();
		waitFor(() -> list.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void createdAndSpeedListsOpenTheirDetails() {
		login("2");
		MyOrderForCreateActivity created = Robolectric.buildActivity(MyOrderForCreateActivity.class, new Intent().putExtra("index", 0)).setup().get();
		ListView rows = created.findViewById(R.id.listview);
		waitFor(() -> rows.getCount() == 2);
		// Row 1 of user 2's created list is task 101; row 1 of the speed list is task 102.
		rows.performItemClick(null, 1, 0);
		assertEquals("101", ((Task) next(created, MyTaskDetailsActivity.class).getIntent().getSerializableExtra("task")).getId());

		MyOrderForCreateSpeedActivity speed = Robolectric.buildActivity(MyOrderForCreateSpeedActivity.class).setup().get();
		ListView speedRows = speed.findViewById(R.id.listview);
		waitFor(() -> speedRows.getCount() == 2);
		speedRows.performItemClick(null, 1, 0);
		assertEquals("102", ((Task) next(speed, MySpeedTaskDetailsActivity.class).getIntent().getSerializableExtra("task")).getId());

		// Once task 101 is type 3 with comments_type "1", the index 4 list shows empty.
		setTask("101", "3", "1");
		api.find("tasks", "101").addProperty("comments_type", "1");
		MyOrderForCreateActivity done = Robolectric.buildActivity(MyOrderForCreateActivity.class, new Intent().putExtra("index", 4)).setup().get();
		waitFor(() -> done.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
	}

	/**
	 * Opens MyTaskDetailsActivity on the current server snapshot and waits until the title has
	 * loaded.
	 */
	private MyTaskDetailsActivity details(String id) {
		MyTaskDetailsActivity d = Robolectric.buildActivity(MyTaskDetailsActivity.class, new Intent().putExtra("task", task(id))).setup().get();
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_title)).length() > 0);
		return d;
	}

	@Test
	public void acceptABidAndTopUpAHigherOne() {
		addBid("201", "1", "101", "150", "0");
		addBid("202", "3", "101", "260", "0");
		login("2");
		MyTaskDetailsActivity d = details("101");
		ListView bids = d.findViewById(R.id.listview);
		waitFor(() -> bids.getCount() == 2);
		// Once loaded, both the status and type views are laid out with nonzero width.
		assertTrue(d.findViewById(R.id.tv_status).getWidth() > 0 && d.findViewById(R.id.tv_type).getWidth() > 0);

		// Row 1 is user 3's 260 bid. Accepting it leads through a confirm dialog to
		// TaskPriceEditActivity, whose tv_plus_1 shows 260 − 200 = ￥60.0 against the task's price
		// of 200.
		bids.getAdapter().getView(1, null, bids).findViewById(R.id.btn_bid).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		TaskPriceEditActivity topUp = next(d, TaskPriceEditActivity.class);
		assertEquals("￥60.0", ((TextView) topUp.findViewById(R.id.tv_plus_1)).getText().toString());
		PayTask.setPaid(true);
		topUp.findViewById(R.id.item_alipay).performClick();
		waitFor(topUp::isFinishing);
		// Paying the top-up raises the stored price to the bid, with two decimals.
		assertEquals("260.00", api.find("tasks", "101").get("price").getAsString());

		// Row 0, user 1's 150 bid, is accepted at once with a toast.
		bids.getAdapter().getView(0, null, bids).findViewById(R.id.btn_bid).performClick();
		waitForToast("操作成功");
		assertEquals("1", api.find("tasks", "101").get("type").getAsString());
		assertEquals("1", api.find("tasks", "101").get("winner").getAsString());
	}

	@Test
	public void editWithoutBidsThenRefusedWithBidsAndCancel() {
		api.find("tasks", "101").addProperty("serviceprovider", "1,5");
		login("2");
		MyTaskDetailsActivity d = details("101");
		d.findViewById(R.id.btn_edit).performClick();
		EditTaskActivity edit = next(d, EditTaskActivity.class);
		((EditText) edit.findViewById(R.id.et_title)).setText("设计两张海报");
		edit.findViewById(R.id.btn_submit).performClick();
		waitFor(edit::isFinishing);
		// The edit changes only the title; category "2" and serviceprovider "1,5" must come back
		// unchanged.
		assertEquals("设计两张海报", api.find("tasks", "101").get("aword").getAsString());
		assertEquals("2", api.find("tasks", "101").get("category").getAsString());
		assertEquals("1,5", api.find("tasks", "101").get("serviceprovider").getAsString());

		addBid("201", "1", "101", "150", "0");
		MyTaskDetailsActivity withBids = details("101");
		waitFor(() -> ((ListView) withBids.findViewById(R.id.listview)).getCount() == 1);
		withBids.findViewById(R.id.btn_edit).performClick();
		// Once any bid exists, editing is refused with a toast, while cancelling still works and
		// sets type "4".
		assertEquals("已有人投标，不可被修改", ShadowToast.getTextOfLatestToast());
		withBids.findViewById(R.id.btn_cancel).performClick();
		waitFor(withBids::isFinishing);
		assertEquals("4", api.find("tasks", "101").get("type").getAsString());
	}

	@Test
	public void acceptOrRejectTheDeliveryAndEvaluate() {
		addBid("201", "1", "101", "200", "2");
		setTask("101", "1", "1");
		// The activity gets a snapshot with type "1" while the server row is type "2"; btn_buhege
		// appears once the screen has read the server state.
		Task inProgress = task("101");
		setTask("101", "2", "1");
		login("2");
		MyTaskDetailsActivity d = Robolectric.buildActivity(MyTaskDetailsActivity.class, new Intent().putExtra("task", inProgress)).setup().get();
		waitFor(() -> d.findViewById(R.id.btn_buhege).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.btn_buhege).performClick();
		waitFor(d::isFinishing);
		assertEquals("不合格，事务继续！", ShadowToast.getTextOfLatestToast());
		// Rejecting the delivery sends the task back to type "1" and finishes the screen.
		assertEquals("1", api.find("tasks", "101").get("type").getAsString());

		setTask("101", "2", "1");
		MyTaskDetailsActivity again = details("101");
		again.findViewById(R.id.btn_hege).performClick();
		EvaluateActivity evaluate = next(again, EvaluateActivity.class);
		// Accepting the delivery sets type "3", credits user 1's balance to 700.00 and opens
		// EvaluateActivity.
		assertEquals("3", api.find("tasks", "101").get("type").getAsString());
		assertEquals("700.00", api.find("users", "1").get("balance").getAsString());

		((RatingBar) evaluate.findViewById(R.id.rb_1)).setRating(4);
		evaluate.findViewById(R.id.btn_submit).performClick();
		// Submitting with only the first rating set is refused.
		assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluate.findViewById(R.id.rb_2)).setRating(5);
		evaluate.findViewById(R.id.btn_submit).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals("4.0", api.find("users", "1").get("rate").getAsString());
		assertEquals("5.0", api.find("users", "1").get("service_rate").getAsString());
		// Both ratings are stored on user 1 as one-decimal strings, and the task's comments_type
		// becomes "1".
		assertEquals("1", api.find("tasks", "101").get("comments_type").getAsString());
	}

	@Test
	public void postAgainAndTheContentPage() {
		setTask("101", "4", "");
		api.find("tasks", "101").addProperty("serviceprovider", "1,4");
		// The same provider list is stored in the create_task preference file as well as on the
		// server.
		SpFileUtil.saveString(RuntimeEnvironment.getApplication(), "create_task", "serviceprovider", "1,4");
		login("2");
		MyTaskDetailsActivity d = details("101");
		d.findViewById(R.id.item_details).performClick();
		MyTaskDetailsContentActivity content = next(d, MyTaskDetailsContentActivity.class);
		assertEquals("社团活动海报，A3尺寸，三天内交稿", ((TextView) content.findViewById(R.id.tv_text)).getText().toString());
		// Re-posting the cancelled task opens CreateTaskActivity filled from it: the title, price
		// 200 and the provider options.
		d.findViewById(R.id.btn_reset).performClick();
		CreateTaskActivity create = next(d, CreateTaskActivity.class);
		assertEquals("设计一张活动海报", ((EditText) create.findViewById(R.id.et_title)).getText().toString());
		assertEquals("200", ((EditText) create.findViewById(R.id.et_price)).getText().toString());
		assertTrue(((android.widget.CheckBox) create.findViewById(R.id.cb_shiming)).isChecked());
		assertEquals(R.drawable.checkbox_checked, backgroundOf(create.findViewById(R.id.tv_level_1)));
	}

	@Test
	public void speedTaskDetailsFollowItsType() {
		addBid("201", "1", "102", "10", "2");
		setTask("102", "2", "1");
		login("2");
		Intent intent = new Intent().putExtra("task", task("102"));
		MySpeedTaskDetailsActivity d = Robolectric.buildActivity(MySpeedTaskDetailsActivity.class, intent).setup().get();
		// btn_cancel is already hidden right after setup for this type "2" task.
		assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_title)).length() > 0);
		assertTrue(d.findViewById(R.id.tv_price).getWidth() > 0 && d.findViewById(R.id.item_date).getWidth() > 0);
		d.findViewById(R.id.btn_user).performClick();
		// btn_user passes the winner's id "1" as uid.
		assertEquals("1", shadowOf(d).getNextStartedActivity().getStringExtra("uid"));
		d.findViewById(R.id.btn_hege).performClick();
		next(d, EvaluateActivity.class);
		assertEquals("3", api.find("tasks", "102").get("type").getAsString());

		// Back at type "0" with no winner, cancel is offered and sets type "4". From the cancelled
		// task, btn_send opens task creation.
		setTask("102", "0", "");
		MySpeedTaskDetailsActivity open = Robolectric.buildActivity(MySpeedTaskDetailsActivity.class, new Intent().putExtra("task", task("102"))).setup().get();
		open.findViewById(R.id.btn_cancel).performClick();
		waitFor(open::isFinishing);
		assertEquals("4", api.find("tasks", "102").get("type").getAsString());
		MySpeedTaskDetailsActivity cancelled = Robolectric.buildActivity(MySpeedTaskDetailsActivity.class, new Intent().putExtra("task", task("102"))).setup().get();
		cancelled.findViewById(R.id.btn_send).performClick();
		next(cancelled, CreateTaskActivity.class);
	}
}
