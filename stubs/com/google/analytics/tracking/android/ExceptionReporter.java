// Stand-in for Google Analytics v2's ExceptionReporter: sends an uncaught exception to the tracker, then hands it on.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final GAServiceManager serviceManager;
	private final Thread.UncaughtExceptionHandler original;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.original = original;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		tracker.sendException(t);
		serviceManager.dispatch();
		if (original != null) {
			original.uncaughtException(thread, t);
		}
	}
}
