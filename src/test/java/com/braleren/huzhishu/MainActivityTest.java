package com.braleren.huzhishu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.braleren.huzhishu.activity.CreateTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void menuHidesOnBroadcastsPlusOpensCreateAndBackTwiceExits() throws Exception {
		Harness.startApi();
		Harness.login("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bottom = main.findViewById(R.id.main_bottom);
		main.sendBroadcast(new Intent(Constants.MAIN_MENU_GONE));
		Harness.waitFor(() -> bottom.getVisibility() == View.GONE);
		assertTrue(Constants.isToolHide);
		main.sendBroadcast(new Intent(Constants.MAIN_MENU_SHOW));
		Harness.waitFor(() -> bottom.getVisibility() == View.VISIBLE);
		assertFalse(Constants.isToolHide);

		main.findViewById(R.id.tab_bt_3).performClick();
		assertEquals(CreateTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击确定退出软件", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
