/*
 * Robolectric tests that drive MainActivity's home tab and task hall with clicks, synthetic touch
 * drags and dialog choices, then check the views filled from server data and the activities each
 * entry starts. Each test gets a fresh activity from setUp, built only after the harness's
 * startApi and login("1") calls. Loading runs asynchronously, so assertions that depend on it sit
 * behind waitFor polls. Started activities are read one at a time from the activity's shadow, so
 * each read matches the click just before it.
 */
package com.braleren.huzhishu.fra;

import static com.braleren.huzhishu.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braleren.huzhishu.MainActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.activity.CreatorInfoActivity;
import com.braleren.huzhishu.activity.StatementActivity;
import com.braleren.huzhishu.activity.TabRuleTipActivity;
import com.braleren.huzhishu.activity.TaskDetailsActivity;
import com.braleren.huzhishu.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
	/**
	 * Activity under test, rebuilt before every test.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// setup() runs create, start and resume, so anything the activity fetches at launch comes
		// after these two harness calls.
		startApi();
		login("1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if it is
	 * not in the current layout.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * One vertical swipe at x = 10: DOWN at fromY, four MOVEs 10 ms apart, then UP at t + 100. For
	 * 600 to 300 the MOVEs land at 525, 450, 375 and 300.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		// The last MOVE already reaches toY, so the UP adds no further distance.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void homeTabShowsServerDataAndOpensEachEntry() {
		// Non-empty text means the home data has arrived. The assertions below would race the load
		// without this wait.
		waitFor(() -> text(R.id.tv_alltask).length() > 0);
		assertEquals("2", text(R.id.tv_alltask));
		assertEquals("0", text(R.id.tv_mytask));
		assertEquals("0.00", text(R.id.tv_myprofit));
		ViewPager banners = main.findViewById(R.id.bafei_viewpager);
		assertEquals(2, banners.getAdapter().getCount());
		ImageView banner = (ImageView) banners.getChildAt(0);
		// Waits until the first banner shows a bitmap 320 pixels wide. Before that, the drawable
		// cast or getBitmap may fail inside the poll.
		waitFor(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 320);
		ListView members = main.findViewById(R.id.listview_user);
		ListView tasks = main.findViewById(R.id.listview_task);
		assertEquals(2, members.getAdapter().getCount());
		assertEquals(2, tasks.getAdapter().getCount());

		// Each click on rl_user toggles the member list between GONE and VISIBLE.
		main.findViewById(R.id.rl_user).performClick();
		assertEquals(View.GONE, members.getVisibility());
		main.findViewById(R.id.rl_user).performClick();
		assertEquals(View.VISIBLE, members.getVisibility());

		// A null view with position 0 is enough to fire the list's item-click listener.
		members.performItemClick(null, 0, 0);
		// getNextStartedActivity removes the intent it returns, so the next read sees only later
		// starts.
		Intent creator = shadowOf(main).getNextStartedActivity();
		assertEquals(CreatorInfoActivity.class.getName(), creator.getComponent().getClassName());
		assertEquals("2", creator.getStringExtra("uid"));
		tasks.performItemClick(null, 1, 0);
		assertEquals(TaskDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		banners.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.appserver.example/guide.html", web.getStringExtra("url"));
		// Builds the web page from the captured intent to check that the "url" extra is what the
		// WebView loads.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("http://www.appserver.example/guide.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		main.findViewById(R.id.ll_statement).performClick();
		StatementActivity statement = next(main, StatementActivity.class);
		waitFor(() -> ((TextView) statement.findViewById(R.id.title)).length() > 0);
		assertEquals("平台声明", ((TextView) statement.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) statement.findViewById(R.id.text)).getText().toString().contains("诚信交易"));
	}

	@Test
	public void scrollingUpHidesTheMenu() {
		waitFor(() -> text(R.id.tv_alltask).length() > 0);
		// Dragging up hides main_bottom and dragging back down shows it. Each change is polled,
		// not asserted at once.
		drag(main.findViewById(R.id.scrollview), 600, 300);
		waitFor(() -> main.findViewById(R.id.main_bottom).getVisibility() == View.GONE);
		drag(main.findViewById(R.id.scrollview), 300, 600);
		waitFor(() -> main.findViewById(R.id.main_bottom).getVisibility() == View.VISIBLE);
	}

	@Test
	public void hallSwapsListsFiltersRefreshesAndOpensRules() {
		// The hall's ListView exists only after the tab switch completes, hence the null check
		// inside the wait.
		main.findViewById(R.id.tab_bt_2).performClick();
		waitFor(() -> main.findViewById(R.id.listview) != null && ((ListView) main.findViewById(R.id.listview)).getCount() == 2);
		ListView speed = main.findViewById(R.id.listview);
		speed.performItemClick(null, 1, 0);
		assertEquals("102", ((com.braleren.huzhishu.bean.Task) shadowOf(main).getNextStartedActivity().getSerializableExtra("task")).getId());
		main.findViewById(R.id.iv_paidan_rule).performClick();
		next(main, TabRuleTipActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.title_tv_filter).getVisibility());

		// rb_2 puts a different ListView in place, so the wait compares identity with the first
		// list before capturing the new one.
		main.findViewById(R.id.rb_2).performClick();
		waitFor(() -> main.findViewById(R.id.listview) != speed);
		ListView normal = main.findViewById(R.id.listview);
		waitFor(() -> normal.getCount() == 2);
		assertEquals(View.GONE, main.findViewById(R.id.iv_paidan_rule).getVisibility());
		TextView filter = main.findViewById(R.id.title_tv_filter);
		assertEquals(View.VISIBLE, filter.getVisibility());

		filter.performClick();
		// Filter item 0 narrows the list to one task, and item 1 restores both.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> normal.getCount() == 1);
		filter.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitFor(() -> normal.getCount() == 2);

		// With filter item 1 still chosen, the pull-down drag refreshes the list. Once task 101
		// has category "1", the refreshed list holds one task.
		api.find("tasks", "101").addProperty("category", "1");
		drag(normal, 10, 400);
		waitFor(() -> normal.getCount() == 1);
	}
}
