/*
 * Stand-in for the ad offerwall SDK's extension, which can't be had here: it logs the flag it is
 * given under the tag "IgawAdpopcorn".
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

public class IgawAdpopcornExtension {

	public static void useFlagShowWhenLocked(Context context, boolean showWhenLocked) {
		Log.i(IgawAdpopcorn.TAG, "useFlagShowWhenLocked(" + showWhenLocked + ")");
	}
}
