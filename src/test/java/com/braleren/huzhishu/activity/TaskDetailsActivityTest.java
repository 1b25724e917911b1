/*
 * Robolectric tests for the task details screen and the screens it opens: bidding, collecting,
 * delivering, sharing, the map link and the creator's profile with chat. open builds the screen
 * from a Task that holds only an id and waits until the details have loaded or the screen has
 * closed itself. Tests pick the case by editing API records before opening or by logging in as a
 * different user. task and open are package-visible statics, and WalletAndMeTest reuses open.
 */
package com.braleren.huzhishu.activity;

import static com.braleren.huzhishu.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braleren.easemob.ui.ChatActivity;
import com.braleren.huzhishu.Constants;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.bean.Task;
import com.braleren.huzhishu.dialog.ImageDialog;
import com.google.gson.JsonObject;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {
	@Before
	public void setUp() throws Exception {
		startApi();
	}

	/**
	 * Only the id is set; the screen fills in everything else from the API.
	 */
	static Task task(String id) {
		Task task = new Task();
		task.setId(id);
		return task;
	}

	/** Opens a task as Home1Fra does, and waits for its details. */
	static TaskDetailsActivity open(String id, boolean fromAttending) {
		Intent intent = new Intent().putExtra("task", task(id)).putExtra("isFromAttending", fromAttending);
		TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
		// The wait ends either on a loaded title or on the screen finishing, because some cases
		// close it before any title is shown.
		waitFor(() -> details.isFinishing() || ((TextView) details.findViewById(R.id.tv_title)).length() > 0);
		return details;
	}

	/**
	 * Compares the drawable resource the star's background was created from, which Robolectric
	 * records.
	 */
	private boolean starIs(Activity a, int drawable) {
		return shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_collect)).getBackground()).getCreatedFromResId() == drawable;
	}

	@Test
	public void detailsShowAndCollectThenUncollect() {
		login("1");
		// As user 1, task 101 is a normal task created by another user.
		TaskDetailsActivity details = open("101", false);
		assertEquals("设计一张活动海报", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("【普通事务】", ((TextView) details.findViewById(R.id.tv_theway)).getText().toString());
		assertEquals("李四", ((TextView) details.findViewById(R.id.tv_user)).getText().toString());
		assertTrue(starIs(details, R.drawable.icon_star_normal));
		// Each click on the collect area toggles the star, so the second click undoes the first.
		details.findViewById(R.id.layout_collect).performClick();
		waitFor(() -> starIs(details, R.drawable.icon_star_select));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.layout_collect).performClick();
		waitFor(() -> starIs(details, R.drawable.icon_star_normal));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bidOnNormalTaskThroughBidActivity() {
		login("1");
		TaskDetailsActivity details = open("101", false);
		details.findViewById(R.id.btn_submit).performClick();
		BidActivity bid = next(details, BidActivity.class);
		bid.findViewById(R.id.btn_submit).performClick();
		// An empty price is refused at once.
		assertEquals("请输入报价", ShadowToast.getTextOfLatestToast());
		((EditText) bid.findViewById(R.id.et_price)).setText("180");
		((EditText) bid.findViewById(R.id.et_day)).setText("2");
		((EditText) bid.findViewById(R.id.et_note)).setText("三天内交稿");
		bid.findViewById(R.id.btn_submit).performClick();
		waitFor(bid::isFinishing);
		assertEquals(TaskDetailsActivity.RESULT_BID_OK, shadowOf(bid).getResultCode());
		// The finished bid screen's result is handed to the details screen by hand, and the
		// RESULT_BID_OK code makes it close.
		shadowOf(details).receiveResult(new Intent(details, BidActivity.class), shadowOf(bid).getResultCode(), null);
		assertTrue(details.isFinishing());
		JsonObject saved = api.find("bids", "101");
		// The amount is stored as the text typed in, 180.
		assertEquals("180", saved.get("money").getAsString());
		assertEquals("1", saved.get("uid").getAsString());
	}

	@Test
	public void speedTaskIsBidDirectlyAndClosedToUnverifiedUsers() {
		login("3");
		// User 3 may not view speed task 102, so the screen closes itself with a toast.
		assertTrue(open("102", false).isFinishing());
		assertEquals("未验证用户，不能查看极速事务", ShadowToast.getTextOfLatestToast());

		login("1");
		TaskDetailsActivity details = open("102", false);
		// On a speed task the submit button bids directly, with no BidActivity, and the stored
		// amount is 10, not a typed value.
		details.findViewById(R.id.btn_submit).performClick();
		waitFor(details::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10", api.find("bids", "101").get("money").getAsString());
	}

	@Test
	public void ownAndExpiredTasksAreNotBidOn() {
		login("2");
		// Task 101 belongs to user 2, so bidding on it is refused.
		TaskDetailsActivity own = open("101", false);
		own.findViewById(R.id.btn_submit).performClick();
		assertEquals("不能对自己的事务投标", ShadowToast.getTextOfLatestToast());

		// A finish time in the past makes the task show as expired and block bidding, with no
		// screen started.
		api.find("tasks", "101").addProperty("finishtime", "2020-01-01 12:00");
		login("1");
		TaskDetailsActivity expired = open("101", false);
		assertEquals("已过期", ((TextView) expired.findViewById(R.id.item_end_date_text)).getText().toString());
		expired.findViewById(R.id.btn_submit).performClick();
		assertEquals("该事务已过期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(expired).getNextStartedActivity());
	}

	@Test
	public void deliverATaskBeingWorkedOn() {
		// t is the live API record; these edits make task 101 one that user 1 has won, and the
		// assertion at the end reads type from the same object after delivery.
		JsonObject t = api.find("tasks", "101");
		t.addProperty("type", "1");
		t.addProperty("winner", "1");
		login("1");
		// Opening it as an attending task shows the complete button.
		TaskDetailsActivity details = open("101", true);
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_complete).getVisibility());
		details.findViewById(R.id.btn_complete).performClick();
		waitFor(details::isFinishing);
		assertEquals("交付成功，等待对方验收", ShadowToast.getTextOfLatestToast());
		assertEquals("2", t.get("type").getAsString());
	}

	@Test
	public void shareAndOpenThePlace() {
		login("1");
		TaskDetailsActivity details = open("101", false);
		// Share shows the dim mask and a popup; choosing WeChat shares and hides the mask again.
		details.findViewById(R.id.layout_share).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.layout_mask).getVisibility());
		shadowOf(details.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, details.findViewById(R.id.layout_mask).getVisibility());
		String shared = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR).getShared().get(0);
		// The share is recorded as platform, title, content and target URL joined by bars.
		assertEquals("WEIXIN|" + Constants.SHARE_TITLE + "|" + Constants.SHARE_CONTENT + "|" + Constants.SHARE_TARGET_URL, shared);

		details.findViewById(R.id.rl_location).performClick();
		Intent geo = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The map intent holds the task's coordinates and a percent-encoded place query.
		assertEquals("geo:23.1,113.3?q=%E5%A4%A7%E5%AD%A6%E5%9F%8E", geo.getDataString());
		// From here Robolectric refuses intents that no activity resolves, so the second click
		// fails and the screen shows its map error toast.
		shadowOf(details.getApplication()).checkActivities(true);
		details.findViewById(R.id.rl_location).performClick();
		assertEquals("未能打开地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void creatorProfileListsImagesAndChat() {
		// User 2 gets one certificate image, an empty rate and no zongherate, so the profile has
		// to cope with empty and missing rating fields.
		api.find("users", "2").addProperty("educationpics", "http://www.appserver.example/upload/cert.png");
		api.find("users", "2").addProperty("rate", "");
		api.find("users", "2").remove("zongherate");
		login("1");
		TaskDetailsActivity details = open("101", false);
		details.findViewById(R.id.btn_user).performClick();
		CreatorInfoActivity creator = next(details, CreatorInfoActivity.class);
		waitFor(() -> ((TextView) creator.findViewById(R.id.tv_name)).length() > 0);
		assertEquals("李四", ((TextView) creator.findViewById(R.id.tv_name)).getText().toString());
		ListView created = creator.findViewById(R.id.listview_0);
		// The first tab lists the one task user 2 has created.
		waitFor(() -> created.getAdapter().getCount() == 1);

		RadioGroup tabs = creator.findViewById(R.id.radiogroup);
		tabs.getChildAt(1).performClick();
		// The second tab has nothing to show, so its empty view becomes visible.
		waitFor(() -> creator.findViewById(R.id.tv_empty_1).getVisibility() == View.VISIBLE);
		tabs.getChildAt(2).performClick();
		ViewGroup images = creator.findViewById(R.id.ll_content);
		// The third tab holds one view per certificate image, and tapping it opens an ImageDialog.
		assertEquals(1, images.getChildCount());
		images.getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);

		creator.findViewById(R.id.bt_send).performClick();
		ChatActivity chat = next(creator, ChatActivity.class);
		// The chat partner id for user 2 is hx_2.
		assertEquals("hx_2", chat.getIntent().getStringExtra("userId"));
		EditText input = chat.findViewById(R.id.et_sendmessage);
		// Three sends, the middle one only a space: the blank one adds no message, so two remain
		// and the last is the third text.
		for (String text : new String[] { "你好", " ", "在吗" }) {
			input.setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}
		ListView messages = chat.findViewById(R.id.list);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("在吗", messages.getAdapter().getItem(1));
	}
}
