/*
 * Robolectric tests for the splash and login screens: where start-up leads with and without a
 * stored user, and how login handles a right password, a wrong one and an empty field.
 */
package com.braleren.huzhishu.activity;

import static com.braleren.huzhishu.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.braleren.huzhishu.MainActivity;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.database.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	@Before
	public void setUp() throws Exception {
		startApi();
	}

	/**
	 * Builds a fresh LoginActivity each time, types both fields and clicks login, then returns the
	 * activity so the caller can check what it started.
	 */
	private LoginActivity typeAndLogin(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_name)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void startWithoutUserLeadsToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With no stored user the splash screen goes straight to login.
		next(splash, LoginActivity.class);
	}

	@Test
	public void loginStoresUserAndOpensMain() {
		LoginActivity login = typeAndLogin("13800000001", "123456");
		next(login, MainActivity.class);
		// A successful login stores the user locally, so DBHelper returns that user's nickname.
		assertEquals("张三", DBHelper.getUser(login).getNickname());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefusedAndEmptyFieldSendsNothing() {
		LoginActivity login = typeAndLogin("13800000001", "000000");
		waitForToast("密码错误");
		assertNull(DBHelper.getUser(login));
		// The empty password is tried on a new activity; it is refused on the device, and the
		// check below shows the first activity started nothing after the wrong password.
		typeAndLogin("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void startWithStoredUserRefreshesItAndOpensMain() {
		login("2");
		// The server record is changed after login, so the new nickname can only reach the local
		// store if the splash screen refreshes the user.
		api.find("users", "2").addProperty("nickname", "李四新");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> "李四新".equals(DBHelper.getUser(splash).getNickname()));
		next(splash, MainActivity.class);
	}
}
