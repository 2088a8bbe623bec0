/*
 * Launches whatever activity the package manager names as the app's launcher, under Robolectric
 * with native graphics on a 1280 by 800 landscape screen. It keeps idling for three seconds, then
 * prints the text of every visible, non-empty text view and draws the window into a PNG.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host here: starts the launcher activity as its users do, with the backend's replacement on
 * 127.0.0.1, prints the visible text and writes target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		// Three wall-clock seconds of idle() calls with 10 ms sleeps between them, so replies that
		// finish off the main thread have time to reach the screen before it is read.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("Screen: " + cls.getSimpleName());
		print(decor);
		// The window must be laid out by now: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private static void print(View view) {
		// A hidden or gone group returns here before its children are visited, so visible children
		// inside it are not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  [" + view.getClass().getSimpleName() + (view.isEnabled() ? "" : ", disabled") + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
