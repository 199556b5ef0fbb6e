/*
 * Posts itself to the main looper, so run executes on the main thread.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadTask implements Runnable {

	public void runOnMainThread() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(this);
	}
}
