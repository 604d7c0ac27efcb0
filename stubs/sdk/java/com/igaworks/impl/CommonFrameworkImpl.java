/*
 * Stand-in for the outside analytics SDK, which can't be had here: it logs each custom event it
 * gets under the tag "CommonFramework" instead of sending it.
 */
package com.igaworks.impl;

import android.util.Log;

public class CommonFrameworkImpl {

	public static final String TAG = "CommonFramework";

	public void custom(String group, String eventKey, String value) {
		Log.i(TAG, "custom(" + group + ", " + eventKey + ", " + value + ")");
	}
}
