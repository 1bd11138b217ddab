/*
 * Starts the app from a launcher intent in NATIVE graphics mode, so views are drawn to real
 * pixels. It then follows each activity the app starts until LoginActivity, saving a PNG of each
 * screen. On GuideActivity it presses the next button until that screen finishes, with a picture
 * after each press.
 */
package com.jd.o2o.lp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app from its launcher against the stand-in server, follows
 * the screens it opens up to the login screen, prints each and saves a screenshot under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestHelper.server();
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		show(screen);
		while (!(screen instanceof LoginActivity)) {
			// Takes the next activity the app started; waitUntil is given a condition that already
			// holds, for the work it does before checking.
			screen = AppTestHelper.next();
			AppTestHelper.waitUntil(() -> true);
			show(screen);
			// Matched by simple name, with no class reference.
			if (screen.getClass().getSimpleName().equals("GuideActivity")) {
				while (!screen.isFinishing()) {
					screen.findViewById(com.jd.o2o.lp.activity.R.id.btnNext).performClick();
					show(screen);
				}
			}
		}
	}

	private static void show(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// Clamped to at least 1x1, because creating a bitmap with a zero width or height throws,
		// which can happen before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Numbered from how many files the folder already holds, so the first is "01-…"; files
		// left over from an earlier run push the numbers up.
		File file = new File(dir, String.format("%02d-%s.png", dir.list().length + 1, screen.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + file);
	}
}
