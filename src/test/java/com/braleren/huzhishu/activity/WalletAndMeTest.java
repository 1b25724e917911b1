/*
 * Robolectric tests for the Me tab, the wallet screens, the collection list, the history page and
 * logout from settings. Each test seeds or edits API records, logs in, drives the screens and
 * checks both what is shown and what the API has stored. The collection and history tests first
 * act on task details through TaskDetailsActivityTest.open, then read the result back in other
 * screens.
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
import android.widget.TextView;

import com.braleren.huzhishu.MainActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.dialog.TipsDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletAndMeTest {
	@Before
	public void setUp() throws Exception {
		startApi();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabShowsTheUserAndOpensEachEntry() {
		// A seeded balance of 321.00 is shown with a yuan sign prefix.
		api.find("users", "1").addProperty("balance", "321.00");
		login("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt_4).performClick();
		// The Me tab's views may not exist right after the click, so the wait checks for null
		// before reading the text.
		waitFor(() -> main.findViewById(R.id.tv_balance_2) != null && text(main, R.id.tv_balance_2).equals("￥321.00"));
		assertEquals("张三", text(main, R.id.tv_name));
		assertEquals("专业跑腿", text(main, R.id.tv_sign));
		assertEquals(R.drawable.icon_kilo, shadowOf(main.findViewById(R.id.iv_level).getBackground()).getCreatedFromResId());
		// items and screens are parallel arrays; each click at index i must start the screen at
		// the same index.
		int[] items = { R.id.item_order, R.id.item_my, R.id.item_shouchang, R.id.item_licheng, R.id.item_mingxi, R.id.item_balance, R.id.item_setting };
		Class<?>[] screens = { MyOrderActivity.class, PersonalInfoActivity.class, MyCollectActivity.class, MyHistoryActivity.class,
				IncomeAndExpendActivity.class, BalanceActivity.class, SettingActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void bindACardThenSeeIt() {
		login("1");
		ActivityController<BalanceActivity> controller = Robolectric.buildActivity(BalanceActivity.class).setup();
		BalanceActivity balance = controller.get();
		// User 1 starts with no card, so the status reads as unverified.
		waitFor(() -> text(balance, R.id.tv_status).equals("未验证"));
		balance.findViewById(R.id.btn_submit).performClick();
		BindCardActivity bind = next(balance, BindCardActivity.class);
		((EditText) bind.findViewById(R.id.et_card)).setText("6222000011112222");
		((EditText) bind.findViewById(R.id.et_card2)).setText("6222000011113333");
		((EditText) bind.findViewById(R.id.et_name)).setText("张三");
		bind.findViewById(R.id.btn_submit).performClick();
		// The two card numbers must match, or the form is refused at once.
		assertEquals("两次输入的卡号不一致", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.et_card2)).setText("6222000011112222");
		bind.findViewById(R.id.btn_submit).performClick();
		waitFor(bind::isFinishing);

		// Pausing and resuming makes the balance screen load the card status again.
		controller.pause().resume();
		waitFor(() -> text(balance, R.id.tv_status).equals("已验证"));
		balance.findViewById(R.id.item_card).performClick();
		MyCardActivity card = next(balance, MyCardActivity.class);
		assertEquals("6222000011112222", text(card, R.id.tv_card));
		// The card screen shows the bound number and the bank name for it.
		assertEquals("中国工商银行", text(card, R.id.tv_bank));
	}

	@Test
	public void withdrawWithinTheBalanceAndSeeTheRecords() {
		// Seeding a bank name, card and account holder makes user 1 count as verified.
		JsonObject u = api.find("users", "1");
		u.addProperty("bankname", "招商银行");
		u.addProperty("bankcard", "6225880012345678");
		u.addProperty("bankaccount", "张三");
		login("1");
		BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		waitFor(() -> text(balance, R.id.tv_status).equals("已验证"));
		balance.findViewById(R.id.btn_submit).performClick();
		WithdrawActivity withdraw = next(balance, WithdrawActivity.class);
		// Only the last four digits of the card are shown.
		assertEquals("5678", text(withdraw, R.id.tv_card));
		((EditText) withdraw.findViewById(R.id.et_money)).setText("600");
		withdraw.findViewById(R.id.btn_submit).performClick();
		// 600 is more than the balance; after a withdrawal of 120 the balance is 380.00, so it
		// started at 500.00.
		assertEquals("提现金额超出总余额", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.et_money)).setText(".");
		withdraw.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.et_money)).setText("120");
		withdraw.findViewById(R.id.btn_submit).performClick();
		// A successful withdrawal ends with a TipsDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		assertEquals("380.00", u.get("balance").getAsString());

		balance.findViewById(R.id.item_card_tixian).performClick();
		TixianDetailsActivity records = next(balance, TixianDetailsActivity.class);
		ListView txs = records.findViewById(R.id.listview);
		waitFor(() -> txs.getAdapter() != null && txs.getAdapter().getCount() == 1);
		// The one record shows the withdrawn 120 with two decimals.
		assertEquals("120.00", ((TextView) txs.getAdapter().getView(0, null, txs).findViewById(R.id.item_price)).getText().toString());

		IncomeAndExpendActivity incomes = Robolectric.buildActivity(IncomeAndExpendActivity.class).setup().get();
		ListView lines = incomes.findViewById(R.id.listview);
		waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
		android.view.View line = lines.getAdapter().getView(0, null, lines);
		assertEquals("提现", ((TextView) line.findViewById(R.id.item_title)).getText().toString());
		// The income and expense line marks the withdrawal as an outgoing amount.
		assertEquals("-", ((TextView) line.findViewById(R.id.price_status)).getText().toString());
	}

	@Test
	public void collectedTaskIsListedAndOpensAgain() {
		login("1");
		TaskDetailsActivity details = TaskDetailsActivityTest.open("101", false);
		details.findViewById(R.id.layout_collect).performClick();
		waitForToast("收藏成功");
		ActivityController<MyCollectActivity> shown = Robolectric.buildActivity(MyCollectActivity.class).setup();
		MyCollectActivity collect = shown.get();
		ListView list = collect.findViewById(R.id.lv_my_collect_list);
		// After collecting task 101 the list holds two entries, one more than before.
		waitFor(() -> list.getCount() == 2);
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.ll_address2).getVisibility());
		// Position 1 is the entry for task 101, which opens its details again.
		list.performItemClick(null, 1, 0);
		TaskDetailsActivity again = next(collect, TaskDetailsActivity.class);
		waitFor(() -> text(again, R.id.tv_title).length() > 0);
		assertEquals("设计一张活动海报", text(again, R.id.tv_title));
		again.findViewById(R.id.layout_collect).performClick();
		waitForToast("取消收藏成功");
		// Pausing and resuming reloads the list, which now shows one entry after the uncollect.
		shown.pause().resume();
		waitFor(() -> list.getCount() == 1);
	}

	@Test
	public void historyShowsCountsAndEntries() {
		login("1");
		// Bidding on speed task 102 first gives the history page one bid to count.
		TaskDetailsActivity details = TaskDetailsActivityTest.open("102", false);
		details.findViewById(R.id.btn_submit).performClick();
		waitFor(details::isFinishing);
		MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		ViewGroup container = history.findViewById(R.id.container);
		// The history container holds four child views; child 1 carries the bid count and child 3
		// an entry.
		waitFor(() -> container.getChildCount() == 4);
		assertEquals("我投了1个标", ((TextView) container.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("代取快递", ((TextView) container.getChildAt(3).findViewById(R.id.tv_text)).getText().toString());
	}

	@Test
	public void logoutReturnsToLoginAndTheNextStartLandsThere() {
		login("1");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_logout).performClick();
		Intent login = shadowOf(setting).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(DBHelper.getUser(setting));
		// With the stored user cleared, a new start goes to login again.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, LoginActivity.class);
	}
}
