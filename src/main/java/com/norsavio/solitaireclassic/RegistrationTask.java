/*
 * Runs MainActivity.registration on a background thread, then hands its result to
 * registrationResult on the UI thread.
 */
package com.norsavio.solitaireclassic;

import android.os.AsyncTask;

class RegistrationTask extends AsyncTask<String, Void, Integer>
{
	@Override
	protected Integer doInBackground(String... uri)
	{
		return MainActivity.registration();
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);

		MainActivity.registrationResult(result);
	}
}
