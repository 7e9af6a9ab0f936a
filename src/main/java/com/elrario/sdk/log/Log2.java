package com.elrario.sdk.log;

import android.util.Log;

/**
 * The library's log. Debug lines are written only when the tag is loggable at DEBUG, since they
 * can carry whole requests.
 */
public class Log2 {

	public static void debug(String tag, String message) {
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, message);
		}
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void logThrowable(String tag, Throwable throwable) {
		Log.e(tag, throwable.toString(), throwable);
	}

	public static void logThrowableWithMessage(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
