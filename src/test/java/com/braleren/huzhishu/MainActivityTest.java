/*
 * Robolectric checks of MainActivity with user 1 logged in. They cover the broadcasts that hide
 * and show the bottom bar, tab 3 opening task creation, the two-press back exit, tab switching
 * across a recreate, and a guest reaching tab 4.
 */
package com.braleren.huzhishu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.braleren.huzhishu.activity.CreateTaskActivity;
import com.braleren.huzhishu.database.DBHelper;
import com.braleren.huzhishu.fra.Home1Fra;
import com.braleren.huzhishu.fra.Home4Fra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void menuHidesOnBroadcastsPlusOpensCreateAndBackTwiceExits() throws Exception {
		// A fresh API server per test keeps rows changed by one test out of the next.
		Harness.startApi();
		Harness.login("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bottom = main.findViewById(R.id.main_bottom);
		main.sendBroadcast(new Intent(Constants.MAIN_MENU_GONE));
		// The receiver runs through the main looper, so the test idles it until the bar is gone;
		// Constants.isToolHide is the shared flag the broadcast also sets.
		Harness.waitFor(() -> bottom.getVisibility() == View.GONE);
		assertTrue(Constants.isToolHide);
		main.sendBroadcast(new Intent(Constants.MAIN_MENU_SHOW));
		Harness.waitFor(() -> bottom.getVisibility() == View.VISIBLE);
		assertFalse(Constants.isToolHide);

		main.findViewById(R.id.tab_bt_3).performClick();
		assertEquals(CreateTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first back press only shows the toast and leaves the activity open; a second press
		// right after finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击确定退出软件", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabsLeftBeforeTheirAnswersRecreatedOrWithoutAUser() throws Exception {
		Harness.startApi();
		Harness.login("1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Tab 4 is left for tab 2 at once, before its data arrives; tab 2's list must still fill
		// with its two rows.
		main.findViewById(R.id.tab_bt_4).performClick();
		main.findViewById(R.id.tab_bt_2).performClick();
		Harness.waitFor(() -> main.findViewById(R.id.listview) != null && ((android.widget.ListView) main.findViewById(R.id.listview)).getCount() == 2);
		main.findViewById(R.id.rb_2).performClick();
		// After recreate, the restored activity is controller.get(), and its container holds
		// Home1Fra.
		controller.recreate();
		Harness.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof Home1Fra);

		// With the stored user deleted, a new MainActivity must still open tab 4 and show
		// Home4Fra.
		DBHelper.deleteUser(main);
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		guest.findViewById(R.id.tab_bt_4).performClick();
		Harness.waitFor(() -> guest.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof Home4Fra);
	}
}
