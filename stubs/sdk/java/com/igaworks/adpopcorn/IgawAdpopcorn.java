/*
 * Stand-in for the ad offerwall SDK, which can't be had here: it logs the request under the tag
 * "IgawAdpopcorn" instead of opening an offerwall.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

public class IgawAdpopcorn {

	public static final String TAG = "IgawAdpopcorn";

	public static void openOfferWall(Context context) {
		Log.i(TAG, "openOfferWall");
	}
}
