package com.norsavio.solitaireclassic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays as a person would on the 800 x 480 screen: starts the app from the launcher and touches
 * the screen.
 */
final class Play
{
	// The middle of the deck's spot.
	static final int DECK_X = 748, DECK_Y = 178;

	// The middle of table pile place's column (places 2-8).
	static int pileX(int place)
	{
		// Column 0 holds the finish piles. Each column is a card's 88 wide and +44 is its middle,
		// so pileX(2) = 132.
		return (place - 1) * 88 + 44;
	}

	static MainActivity start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		// Starting from the launcher intent tests the activity that the manifest launches.
		// asSubclass fails unless it is a MainActivity.
		return (MainActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
			.asSubclass(MainActivity.class), intent).setup().get();
	}

	/**
	 * Lets the server tasks run to their end and hands their results on, twice, since a result may
	 * start another task.
	 */
	static void finishTasks() throws InterruptedException
	{
		for (int i = 0; i < 2; i++)
		{
			CountDownLatch done = new CountDownLatch(1);
			// The serial executor runs tasks in order, so this countdown runs only after the tasks
			// queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// The await's result is ignored: after 10 seconds the test goes on regardless.
			done.await(10, TimeUnit.SECONDS);
			// Idling runs the results on the main thread. A result may queue a new task, hence the
			// second pass.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void touch(MainActivity activity, int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		// At mdpi a dp is a pixel, so x and y are the screen coordinates in the comments.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void tap(MainActivity activity, int x, int y)
	{
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(MainActivity activity, int x, int y, int toX, int toY)
	{
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_MOVE, toX, toY);
		touch(activity, MotionEvent.ACTION_UP, toX, toY);
	}
}
