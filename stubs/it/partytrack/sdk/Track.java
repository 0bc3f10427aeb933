// Stand-in for Partytrack's tracker: logs the events and payments it is sent; nothing reaches the network.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
	public static void setDebugMode(boolean debug) {
		Log.d("Stub", "Partytrack Track.setDebugMode " + debug);
	}

	public static void setOptionalparam(String key, String value) {
		Log.d("Stub", "Partytrack Track.setOptionalparam " + key + "=" + value);
	}

	public static void start(Context context, int appId, String appKey) {
		Log.d("Stub", "Partytrack Track.start " + appId + "," + appKey);
	}

	public static void event(int eventId) {
		Log.d("Stub", "Partytrack Track.event " + eventId);
	}

	public static void event(String eventName) {
		Log.d("Stub", "Partytrack Track.event \"" + eventName + "\"");
	}

	public static void payment(String itemName, float price, String currency, int quantity) {
		Log.d("Stub", "Partytrack Track.payment " + itemName + "," + price + "," + currency + "," + quantity);
	}
}
