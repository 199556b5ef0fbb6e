/*
 * Runs the subclass's runWork on an AsyncTask background thread and always returns an empty
 * string.
 */
package app.data;

import android.os.AsyncTask;

public abstract class BackgroundTask extends AsyncTask<String, Void, String> {
	@Override protected String doInBackground(String... strings) {
		runWork();
		return "";
	}

	public abstract void runWork();
}
