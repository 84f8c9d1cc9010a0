/*
 * Runs the whole app once under Robolectric and writes a PNG of what its window shows.
 */
package com.zalnomex.flirtradar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the host. Launches the app against the server stand-ins with a
 * location fix, waits for the first events and saves a screenshot of the window under target/.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		App app = new App().launch();
		View window = app.activity.getWindow().getDecorView();
		// Sized from the decor view's laid-out width and height; in native graphics mode, draw
		// renders real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Relative to the working directory, so run from the project root the file lands in
		// Maven's build folder.
		File file = new File("target/start-screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
		app.stop();
	}
}
