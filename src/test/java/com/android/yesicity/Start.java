/*
 * Launches the app's loading screen under Robolectric, waits for the activity it starts and builds
 * that one from the same intent. It then prints each visible non-empty text of its window and
 * saves the window, drawn, as a PNG.
 */
package com.android.yesicity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): the app from its launcher as Android runs it, then the screen that shows,
 * its texts printed and drawn to target/start.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("Backend stand-in: " + AppTestSupport.server().url());
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// waitFor runs the main looper between checks; peek leaves the intent in place for the get
		// that follows.
		AppTestSupport.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		// The class comes from the intent's component, so whichever screen the launcher picked is
		// built, with its extras.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(type, next).setup().get();
		AppTestSupport.idle();
		System.out.println("Showing: " + shown.getClass().getName());
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		// Sized to the laid-out window; the class's native graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, so only what a user would see is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
