/*
 * Follows the first activity SplashActivity starts, whatever class that intent names, and builds
 * it with the same intent. It then walks the visible view tree to print its text and draws the
 * decor view to a PNG.
 */
package com.braleren.huzhishu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braleren.huzhishu.activity.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the API stand-in, then the launcher activity under the
 * manifest's application. Prints the screen it lands on and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Harness.startApi();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Harness.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// Loads the class named by the intent's component; asSubclass throws ClassCastException if
		// that class is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// A condition that is already true idles the main looper exactly once, letting posted
		// callbacks run before the screen is read.
		Harness.waitFor(() -> true);
		System.out.println("Landed on: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// NATIVE graphics mode lets draw produce real pixels; createBitmap throws if the laid-out
		// root has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void printTexts(View view) {
		// Hidden and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Empty text falls back to the hint; a null hint prints as "null".
			String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
