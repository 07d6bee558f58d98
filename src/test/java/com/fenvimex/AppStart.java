package com.fenvimex;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher intent, follows the screens it opens, prints the one that
 * shows and saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen = AppHost.follow(AppHost.launch());
		// This path is relative to the working directory. FileOutputStream does not create the
		// target folder, so the folder must already exist.
		File picture = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			AppHost.picture(screen.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + screen.getClass().getSimpleName() + ", picture in " + picture);
	}
}
