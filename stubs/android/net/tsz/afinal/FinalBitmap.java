/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which no registry serves: loads an
 * image URL into a view on a worker thread, showing the loading bitmap first and the fail
 * bitmap when the image can't be had.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** The URL last asked for each view; the app's code owns the views' tags. */
	private static final Map<View, String> REQUESTED = new WeakHashMap<View, String>();

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(View view, String url, Bitmap loadingBitmap) {
		display(view, url, loadingBitmap, loadingBitmap);
	}

	public void display(final View view, final String url, Bitmap loadingBitmap, final Bitmap failBitmap) {
		show(view, loadingBitmap);
		if (url == null || url.length() == 0) {
			REQUESTED.remove(view);
			show(view, failBitmap);
			return;
		}
		REQUESTED.put(view, url);
		// Unlike afinal, nothing is cached: every call downloads the image again.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap != null ? bitmap : failBitmap;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(REQUESTED.get(view))) {
							REQUESTED.remove(view);
							show(view, result);
						}
					}
				});
			}
		});
	}

	private static void show(View view, Bitmap bitmap) {
		if (bitmap == null) return;
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
