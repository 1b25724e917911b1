package com.braleren.huzhishu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import apistub.ApiServer;

import com.braleren.huzhishu.bean.User;
import com.braleren.huzhishu.database.DBHelper;
import com.google.gson.Gson;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts a fresh API stand-in for each test and waits for the app's HTTP callbacks. */
public final class Harness {
	/**
	 * Shared by all tests through static imports and replaced by every startApi call.
	 */
	public static ApiServer api;

	public static ApiServer startApi() throws Exception {
		// Stops the previous server so each test starts from fresh seed data.
		if (api != null) api.stop();
		api = ApiServer.start();
		return api;
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs callbacks posted to the main thread, such as HTTP results, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// Fails once ten seconds pass; the condition is always checked at least once.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// Gives background threads time between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) {
		// Only the latest toast counts, so a matching toast followed by another is missed.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Stores the seed user as the logged-in user, as the login screen does. */
	public static User login(String id) {
		// The round trip through JSON turns the server's record into a User.
		User user = new Gson().fromJson(new Gson().toJson(api.find("users", id)), User.class);
		DBHelper.updateUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Waits until the activity starts another of this class, then builds that one. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Peek first so the wait does not consume the intent; getNextStartedActivity then takes
		// it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
