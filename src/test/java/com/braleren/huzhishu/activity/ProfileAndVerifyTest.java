/*
 * Robolectric tests that drive the profile, verification hub, real-name, skill and deposit screens
 * against a test API that is started before each test. Each test logs in a user by id with the
 * helpers imported from Harness, clicks views, waits for async updates and toasts, and then reads
 * the server-side record through api.find. setUp also clears the static paid flag of PayTask, so a
 * payment only succeeds in a test that sets it first. takePhoto and editInDialog replay the camera
 * round trip and the edit dialog that several screens share.
 */
package com.braleren.huzhishu.activity;

import static com.braleren.huzhishu.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.braleren.huzhishu.R;
import com.braleren.huzhishu.utils.HeaderUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndVerifyTest {
	@Before
	public void setUp() throws Exception {
		startApi();
		// The flag is static, so without this reset a setPaid(true) from the deposit test could
		// carry into the next test.
		PayTask.setPaid(false);
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as EditText.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a photo to the output file of the camera intent the activity started and returns the
	 * result with data, to the activity the controller holds after it is recreated when recreate is set.
	 */
	private static void takePhoto(ActivityController<? extends Activity> controller, Intent data, boolean recreate) throws Exception {
		// Takes the request the activity started for the camera; a click must have started one
		// just before, or there is no request to answer.
		ShadowActivity.IntentForResult shot = shadowOf(controller.get()).getNextStartedActivityForResult();
		// The activity names the output file in EXTRA_OUTPUT, and the test writes the picture
		// there before answering, the way a camera app would.
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
			// A blank 60x40 ARGB bitmap compressed to PNG at quality 100 is enough to give the
			// file real image content.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		// Recreating before the result arrives replays the activity being destroyed while the
		// camera was open; controller.get() on the next line then returns the new instance, not
		// the one that asked.
		if (recreate) controller.recreate();
		// The original request code is passed back so the activity can tell which photo slot the
		// result is for.
		shadowOf(controller.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, data);
	}

	/**
	 * Assumes the click opens a dialog at once, so the latest dialog is the one for this row; the
	 * text goes into dialog_text and dialog_ok confirms it.
	 */
	private static void editInDialog(PersonalInfoActivity info, int item, String value) {
		info.findViewById(item).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_text)).setText(value);
		dialog.findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void editNameSignEmailIntroAndAvatar() throws Exception {
		login("1");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		editInDialog(info, R.id.item_name, "张三丰");
		// The new name appears only after the server answers, so the label is polled instead of
		// read at once.
		waitFor(() -> text(info, R.id.tv_name).equals("张三丰"));
		editInDialog(info, R.id.item_sign, "搬家运输");
		waitFor(() -> text(info, R.id.tv_sign).equals("搬家运输"));
		// The toast is read with no wait, so a malformed address is refused on the device before
		// any request is sent.
		editInDialog(info, R.id.item_email, "not-an-email");
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		editInDialog(info, R.id.item_email, "zsf@mail.example");
		waitFor(() -> text(info, R.id.tv_email).equals("zsf@mail.example"));

		// The introduction is edited in a separate EditTextActivity and ends up in the note field
		// of user 1.
		info.findViewById(R.id.item_jianjie).performClick();
		EditTextActivity intro = next(info, EditTextActivity.class);
		((EditText) intro.findViewById(R.id.et_note)).setText("十年跑腿经验");
		intro.findViewById(R.id.btn_ok).performClick();
		waitFor(intro::isFinishing);
		assertEquals("十年跑腿经验", api.find("users", "1").get("note").getAsString());

		info.findViewById(R.id.item_header).performClick();
		// Item 1 of the avatar dialog picks the gallery, as the GET_CONTENT action checked below
		// shows.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		// A gallery result makes the activity start a crop request with
		// HeaderUtils.REQUEST_CODE_CROP; the crop result carries the bitmap in the data extra, and
		// the upload is stored as head_0.png.
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(HeaderUtils.REQUEST_CODE_CROP, crop.requestCode);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		waitForToast("上传成功");
		assertTrue(api.find("users", "1").get("headimg").getAsString().endsWith("/upload/head_0.png"));

		// Logout must clear the stored user, start LoginActivity with CLEAR_TASK so no older
		// screen stays behind, and finish this screen.
		info.findViewById(R.id.btn_logout).performClick();
		Intent login = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(com.braleren.huzhishu.database.DBHelper.getUser(info));
		assertTrue(info.isFinishing());
	}

	@Test
	public void hubCountsFromTheUserAndMobileCheck() {
		login("3");
		AuthenticateActivity hub = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
		// User 3 starts with 4 on the hub counter; the check at the end expects 3 once the mobile
		// step has passed.
		assertEquals("4", text(hub, R.id.tv_count));
		hub.findViewById(R.id.btn_shouji).performClick();
		AuthenticateForMobileActivity mobile = next(hub, AuthenticateForMobileActivity.class);
		mobile.findViewById(R.id.tv_getcode).performClick();
		// An empty mobile number is refused on the device with no wait.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) mobile.findViewById(R.id.et_mobile)).setText("13900000003");
		mobile.findViewById(R.id.tv_getcode).performClick();
		waitForToast("验证码已发送");
		((EditText) mobile.findViewById(R.id.et_code)).setText("000000");
		mobile.findViewById(R.id.btn_submit).performClick();
		waitForToast("验证码错误");
		((EditText) mobile.findViewById(R.id.et_code)).setText(api.find("codes", "13900000003").get("code").getAsString());
		mobile.findViewById(R.id.btn_submit).performClick();
		waitFor(mobile::isFinishing);
		assertEquals("1", api.find("users", "3").get("mobilestates").getAsString());

		// Each remaining verification button only has to open its own screen here.
		hub.findViewById(R.id.btn_shiming).performClick();
		next(hub, AuthenticateForShimingActivity.class);
		hub.findViewById(R.id.btn_jineng).performClick();
		next(hub, AuthenticateForJinengActivity.class);
		hub.findViewById(R.id.btn_bzj).performClick();
		next(hub, BaozhengjinActivity.class);
		// A fresh hub is built because the first one loaded its counter at setup and is not
		// refreshed here.
		AuthenticateActivity after = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
		waitFor(() -> text(after, R.id.tv_count).equals("3"));
	}

	@Test
	public void realNameFormIsSentWithTwoPhotos() throws Exception {
		login("3");
		ActivityController<AuthenticateForShimingActivity> controller = Robolectric.buildActivity(AuthenticateForShimingActivity.class).setup();
		AuthenticateForShimingActivity form = controller.get();
		// Submit checks the fields in order: the name first, then the gender, then the front
		// photo, each with its own toast.
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_name)).setText("王五");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		((RadioGroup) form.findViewById(R.id.radiogroup)).getChildAt(0).performClick();
		((EditText) form.findViewById(R.id.et_code)).setText("440100199001011234");
		form.findViewById(R.id.iv_2).performClick();
		// Null result data and a recreated activity: the photo has to be picked up from the output
		// file the activity chose.
		takePhoto(controller, null, true);
		// The recreated form is a new instance, so the fields are typed again before submitting.
		form = controller.get();
		((EditText) form.findViewById(R.id.et_name)).setText("王五");
		((RadioGroup) form.findViewById(R.id.radiogroup)).getChildAt(0).performClick();
		((EditText) form.findViewById(R.id.et_code)).setText("440100199001011234");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("请拍摄身份证正面照片", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.iv_1).performClick();
		// An empty Intent as data and no recreation covers the other way the camera can answer.
		takePhoto(controller, new Intent(), false);
		form.findViewById(R.id.daoqishijian).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 2035, 0, 1 is January 1 and is stored as 2035-1-1
		// with no zero padding.
		date.updateDate(2035, 0, 1);
		// Calling onClick with BUTTON_POSITIVE stands for pressing the dialog's confirm button.
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		((EditText) form.findViewById(R.id.et_mobile)).setText("13800000003");
		((EditText) form.findViewById(R.id.et_address)).setText("郊区一路1号");
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(form::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", api.find("users", "3").get("realnamestates").getAsString());
		// A successful submit also copies the typed name into uname.
		assertEquals("王五", api.find("users", "3").get("uname").getAsString());
		assertEquals("2035-1-1", api.find("users", "3").get("expirationat").getAsString());

		AuthenticateActivity hub = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
		// After the submit the hub shows its pending marker for real-name verification.
		waitFor(() -> hub.findViewById(R.id.ing_shiming).getVisibility() == android.view.View.VISIBLE);
	}

	@Test
	public void skillPhotoIsSent() throws Exception {
		login("3");
		ActivityController<AuthenticateForJinengActivity> controller = Robolectric.buildActivity(AuthenticateForJinengActivity.class).setup();
		// Submitting with no certificate photo is refused at once.
		controller.get().findViewById(R.id.btn_submit).performClick();
		assertEquals("请拍摄证书照片", ShadowToast.getTextOfLatestToast());
		controller.get().findViewById(R.id.image).performClick();
		takePhoto(controller, new Intent(), true);
		AuthenticateForJinengActivity skill = controller.get();
		skill.findViewById(R.id.btn_submit).performClick();
		waitFor(skill::isFinishing);
		assertEquals("1", api.find("users", "3").get("educationstates").getAsString());
	}

	@Test
	public void depositIsRaisedByPaymentAndLoweredToTheBalance() {
		login("3");
		// The screen gets the current deposit through the baozhengjin extra; from 0, confirming
		// opens payment for 1000.
		BaozhengjinActivity deposit = Robolectric.buildActivity(BaozhengjinActivity.class, new Intent().putExtra("baozhengjin", 0d)).setup().get();
		deposit.findViewById(R.id.btn_ok).performClick();
		BaozhengjinPaymentActivity pay = next(deposit, BaozhengjinPaymentActivity.class);
		assertEquals(1000d, pay.getIntent().getDoubleExtra("price", 0), 0);
		// With the paid flag set the Alipay item succeeds, and both the payment screen and the
		// deposit screen close.
		PayTask.setPaid(true);
		pay.findViewById(R.id.item_alipay).performClick();
		waitFor(pay::isFinishing);
		assertTrue(deposit.isFinishing());
		// The deposit is stored as text with two decimals.
		assertEquals("1000.00", api.find("users", "3").get("baozhengjin").getAsString());

		login("2");
		// User 2 starts from a deposit of 10000 and picks the 1k level, a lowering that needs no
		// payment and finishes this screen directly.
		BaozhengjinActivity lower = Robolectric.buildActivity(BaozhengjinActivity.class, new Intent().putExtra("baozhengjin", 10000d)).setup().get();
		lower.findViewById(R.id.rbtn_1k).performClick();
		lower.findViewById(R.id.btn_ok).performClick();
		waitFor(lower::isFinishing);
		assertEquals("保证金等级修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1000.00", api.find("users", "2").get("baozhengjin").getAsString());
		// Lowering the deposit from 10000 to 1000 leaves user 2 with a balance of 11000.00.
		assertEquals("11000.00", api.find("users", "2").get("balance").getAsString());
	}
}
