/*
 * Sets up the game screen, a table view under a hidden win banner, and reports this install to the
 * game's server. onCreate stores the server address and preferences in static fields, then starts
 * a click report if an earlier registration succeeded, or a registration otherwise. The tasks call
 * back into the static request and result methods, and a registration's status decides the stored
 * flag.
 */
package com.norsavio.solitaireclassic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity
{
	static final String REGISTERED = "registered";

	// ClickTask and RegistrationTask call the static members, so the running activity leaves here
	// what they need.
	private static String serverAddress;
	private static SharedPreferences preferences;

	SolitaireView solitaireView;
	TextView winView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		solitaireView = new SolitaireView(this);

		winView = new TextView(this);
		winView.setText(R.string.you_win);
		winView.setTextSize(48);
		winView.setTextColor(Color.YELLOW);
		winView.setBackgroundColor(0x80000000);
		winView.setGravity(Gravity.CENTER);
		winView.setVisibility(View.GONE);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(solitaireView);
		// Added after the table so the FrameLayout draws the banner over it.
		layout.addView(winView);
		setContentView(layout);

		// Must be set before either task starts below, since the tasks read these statics.
		serverAddress = getString(R.string.server_address);
		preferences = getPreferences(MODE_PRIVATE);

		if (preferences.getBoolean(REGISTERED, false))
			new ClickTask().execute();
		else
			new RegistrationTask().execute();
	}

	public void showWin()
	{
		winView.setVisibility(View.VISIBLE);
	}

	public void hideWin()
	{
		winView.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.new_game)
			solitaireView.restart();
		else if (item.getItemId() == R.id.undo)
			solitaireView.undo();
		else
			return super.onOptionsItemSelected(item);

		return true;
	}

	/**
	 * One request to the game's server; returns the HTTP status, or -1 when it can't be reached.
	 */
	private static int request(String path)
	{
		try
		{
			// The path is appended as is, so server_address must end where a path can follow.
			HttpURLConnection connection = (HttpURLConnection) new URL(serverAddress + path).openConnection();

			try
			{
				// Reading the status sends the request; a MalformedURLException is an IOException
				// too, so a bad address also gives -1.
				return connection.getResponseCode();
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	static int registration()
	{
		return request("registration");
	}

	static int click()
	{
		return request("click");
	}

	static void registrationResult(int result)
	{
		// Only a 200 marks the install registered; any other status, including -1, stores false,
		// so the next onCreate registers again.
		preferences.edit().putBoolean(REGISTERED, result == HttpURLConnection.HTTP_OK).commit();
	}

	static void clickResult(int result)
	{
		// The server doesn't know this install: register it again.
		if (result == HttpURLConnection.HTTP_NOT_FOUND)
			new RegistrationTask().execute();
	}
}
