package com.igaworks.adpopcorn.pluslock.net;

/**
 * api is the request number passed to ApiClient.request.
 */
public interface ResponseCallback {

	/**
	 * Called on the main thread; response is null when the request failed.
	 */
	void onResponse(int api, String response, long localTime);
}
