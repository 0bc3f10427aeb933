// Stand-in for NativeX's SDK logger (com.nativex.common.Log): writes to android.util.Log under the tag "Stub".
package com.nativex.common;

public class Log {
	public static void d(String message) {
		android.util.Log.d("Stub", "nativex Log.d " + message);
	}

	public static void e(String message) {
		android.util.Log.d("Stub", "nativex Log.e " + message);
	}

	public static void e(String message, Throwable t) {
		android.util.Log.d("Stub", "nativex Log.e " + message + " " + t);
	}
}
