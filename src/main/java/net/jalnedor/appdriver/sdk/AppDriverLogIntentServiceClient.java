package net.jalnedor.appdriver.sdk;

import net.jalnedor.appdriver.sdk.compress.SessionLogger;

/**
 * Client of the session log (TrackerThread starts the session when the mode has flag 4)
 */
public final class AppDriverLogIntentServiceClient {
	/**
	 * Only forwards to SessionLogger.startSession.
	 */
	public static void startSession() {
		SessionLogger.startSession();
	}
}
