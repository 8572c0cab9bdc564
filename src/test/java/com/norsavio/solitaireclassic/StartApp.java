package com.norsavio.solitaireclassic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone's launcher would, on an 800 x 480 landscape screen, with Robolectric
 * as its host, and writes what the screen then shows to target/screen.png. Run by the README's
 * start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Play.start();
		// Waits for the server requests, so the printed flag shows their outcome.
		Play.finishTasks();

		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(screen));

		// FileOutputStream does not create folders, so target must already exist.
		try (OutputStream file = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, file);
		}

		System.out.println("The screen is in target/screen.png; registered with the game's server: "
			+ activity.getPreferences(Context.MODE_PRIVATE).getBoolean(MainActivity.REGISTERED, false));
	}
}
