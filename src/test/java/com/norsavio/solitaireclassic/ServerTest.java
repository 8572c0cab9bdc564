/*
 * Checks the app's server reporting against a real HTTP server run in a child JVM from
 * stubs/GameServer.java. startServer reads the child's output into a queue on a daemon thread.
 * After Play.finishTasks has run the app's tasks, next takes each request line the child printed,
 * such as "/click 404", in order. The install's flag is read from the same activity preferences
 * MainActivity writes, and stopServer ends the child after each test.
 */
package com.norsavio.solitaireclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's requests, answered by the stand-in for the game's server in stubs/, run as the README
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ServerTest
{
	private Process server;
	private final BlockingQueue<String> answered = new LinkedBlockingQueue<>();

	private void startServer() throws Exception
	{
		// Uses the java launcher of the running JVM, which runs the single source file directly;
		// errors are merged into the output so they reach the queue too.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"stubs/GameServer.java").redirectErrorStream(true).start();

		BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
		Thread reader = new Thread(() ->
		{
			try
			{
				for (String line; (line = output.readLine()) != null; )
					answered.add(line);
			}
			catch (IOException e)
			{
				// The server has stopped.
			}
		});
		reader.setDaemon(true);
		reader.start();

		// Waits until the server is bound before any request is made.
		assertEquals("listening on port 8642", next());
	}

	private String next() throws InterruptedException
	{
		// Null after 30 seconds with no line, which then fails the assertion comparing it.
		return answered.poll(30, TimeUnit.SECONDS);
	}

	@After
	public void stopServer() throws InterruptedException
	{
		if (server != null)
		{
			server.destroy();
			server.waitFor();
		}
	}

	private static boolean registered(MainActivity activity)
	{
		return activity.getPreferences(Context.MODE_PRIVATE).getBoolean(MainActivity.REGISTERED, false);
	}

	@Test
	public void firstStartRegisters() throws Exception
	{
		startServer();

		MainActivity activity = Play.start();
		Play.finishTasks();

		assertEquals("/registration 200", next());
		assertTrue(registered(activity));
	}

	@Test
	public void registeredStartReportsAClick() throws Exception
	{
		startServer();

		Play.start();
		Play.finishTasks();
		// Drops the first start's "/registration 200" line.
		next();

		MainActivity activity = Play.start();
		Play.finishTasks();

		assertEquals("/click 200", next());
		assertTrue(registered(activity));
	}

	@Test
	public void unreachableServerLeavesTheInstallToRegisterNextStart() throws Exception
	{
		// No server runs yet, so the registration request gets -1 and the flag stays false.
		MainActivity activity = Play.start();
		Play.finishTasks();

		assertFalse(registered(activity));

		startServer();

		activity = Play.start();
		Play.finishTasks();

		assertEquals("/registration 200", next());
		assertTrue(registered(activity));
	}

	@Test
	public void unknownClickRegistersAgain() throws Exception
	{
		// getPreferences stores under the activity's class name, so this marks the install
		// registered while the new server has counted none, giving the click a 404.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
			.putBoolean(MainActivity.REGISTERED, true).commit();
		startServer();

		MainActivity activity = Play.start();
		Play.finishTasks();

		assertEquals("/click 404", next());
		assertEquals("/registration 200", next());
		assertTrue(registered(activity));
	}
}
