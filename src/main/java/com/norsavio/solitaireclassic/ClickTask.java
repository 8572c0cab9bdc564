/*
 * Runs MainActivity.click on a background thread, then passes its result to clickResult on the UI
 * thread.
 */
package com.norsavio.solitaireclassic;

import android.os.AsyncTask;

class ClickTask extends AsyncTask<String, Void, Integer>
{
	@Override
	protected Integer doInBackground(String... uri)
	{
		return MainActivity.click();
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);

		MainActivity.clickResult(result);
	}
}
