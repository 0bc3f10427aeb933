/*
 * Runnable that opens the stored Intent as an activity using the context held by the given
 * TrackerThread.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Intent;

final class BrowserLauncher implements Runnable {
	private TrackerThread tracker;
	private final Intent intent;

	BrowserLauncher(TrackerThread tracker, Intent intent) {
		this.tracker = tracker;
		this.intent = intent;
	}

	public final void run() {
		tracker.context.startActivity(intent);
	}
}
