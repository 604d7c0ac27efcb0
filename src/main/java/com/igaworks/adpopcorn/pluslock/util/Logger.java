package com.igaworks.adpopcorn.pluslock.util;

import android.content.Context;
import android.util.Log;

public class Logger {

	/**
	 * Level 0 is the SDK's notice, 1 a warning, 2 the flow of a call and 3 the data it handles;
	 * each goes to android.util.Log at the matching priority.
	 */
	public static void log(Context context, String tag, String msg, int level) {
		switch (level) {
		case 0:
			Log.i(tag, msg);
			break;
		case 1:
			Log.w(tag, msg);
			break;
		case 2:
			Log.d(tag, msg);
			break;
		// Any level other than 0, 1 or 2, negative ones included, goes out as verbose.
		default:
			Log.v(tag, msg);
			break;
		}
	}
}
