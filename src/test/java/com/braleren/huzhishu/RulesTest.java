/*
 * Checks of rules without screens. They cover Constants.getLevelIcon at sample deposits, the
 * remaining-term text HomeTaskAdapter shows for a future and a past deadline, and the server's
 * refusal to cancel a task that has left the pending state.
 */
package com.braleren.huzhishu;

import static com.braleren.huzhishu.Harness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braleren.huzhishu.activity.SpeedTaskActivity;
import com.braleren.huzhishu.adapter.HomeTaskAdapter;
import com.braleren.huzhishu.bean.Task;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void levelIconFollowsTheDepositThresholds() {
		// Values under 1000, empty strings and non-numeric strings all map to 0.
		assertEquals(0, Constants.getLevelIcon("999"));
		assertEquals(0, Constants.getLevelIcon(""));
		assertEquals(0, Constants.getLevelIcon("abc"));
		// Each higher sample crosses to the next drawable: 1000 gives kilo, 15000 gives million,
		// 100000 gives billon.
		assertEquals(R.drawable.icon_kilo, Constants.getLevelIcon("1000"));
		assertEquals(R.drawable.icon_million, Constants.getLevelIcon("15000"));
		assertEquals(R.drawable.icon_billon, Constants.getLevelIcon("100000"));
	}

	@Test
	public void taskRowShowsTheTermLeftOrExpired() {
		// The deadline is formatted to whole minutes, which drops 0 to 59 seconds of the 90. That
		// leaves 2 days 3 hours plus 30 to 90 seconds, so the minute shows 0 or 1, as the regex
		// allows.
		String soon = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + (2 * 24 + 3) * 3600 * 1000L + 90 * 1000L));
		String json = "[{\"nickname\":\"李四\",\"addtime\":\"1765500000\",\"finishtime\":\"%s\",\"price\":\"9\",\"aword\":\"a\",\"addname\":\"x\",\"addname2\":\"x\"}]";
		HomeTaskAdapter adapter = new HomeTaskAdapter(RuntimeEnvironment.getApplication());
		for (String[] c : new String[][] { { soon, "2天3小时[01]分到期" }, { "2020-01-01 08:00", "已过期" } }) {
			ArrayList<Task> tasks = new Gson().fromJson(String.format(json, c[0]), new com.google.gson.reflect.TypeToken<ArrayList<Task>>() {}.getType());
			adapter.setData(tasks);
			View row = adapter.getView(0, null, null);
			assertTrue(((TextView) row.findViewById(R.id.item_term)).getText().toString().matches(c[1]));
			// addname and addname2 are equal here, and both rows keep ll_address2 hidden.
			assertEquals(View.GONE, row.findViewById(R.id.ll_address2).getVisibility());
		}
	}

	@Test
	public void cancellingATaskThatIsNoLongerPendingShowsTheServerStatus() throws Exception {
		startApi();
		login("2");
		// Server row 102 is moved to type 1 while the local Task carries only the id, so the
		// refusal must come from the server's state.
		api.find("tasks", "102").addProperty("type", "1");
		Task task = new Task();
		task.setId("102");
		ActivityController<SpeedTaskActivity> speed = Robolectric.buildActivity(SpeedTaskActivity.class, new Intent().putExtra("task", task)).setup();
		speed.get().findViewById(R.id.title_tv_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitForToast("当前状态非待确认状态不能取消");
		assertFalse(speed.get().isFinishing());
		speed.destroy();
	}
}
