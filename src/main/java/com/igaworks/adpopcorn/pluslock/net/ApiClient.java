/*
 * request runs post on the bolts background executor and, when an answer is wanted, posts the
 * callback to the main looper. post builds a form body that always begins with include_complete
 * and sends it with 10-second connect and read timeouts. It returns the UTF-8 body only for HTTP
 * 200; every exception, including a missing server URL, becomes null. Keeping the application
 * context lets a client outlive the activity that created it.
 */
package com.igaworks.adpopcorn.pluslock.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.pluslock.util.Logger;

import bolts.Task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters to the server named by the manifest's "pluslock_server_url" meta-data,
 * at "api/" followed by the request number, and hands the answer's body to the callback on the
 * main thread: null when the request fails.
 */
public class ApiClient {

	public static final String SERVER_URL_KEY = "pluslock_server_url";

	private Context context;

	public ApiClient(Context context) {
		// The application context keeps the background task from holding an activity; the given
		// context is used only when there is no application context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void request(int api, Map<String, String> params, boolean needResponse, ResponseCallback callback) {
		// The short form always sends include_complete=false.
		request(api, false, params, needResponse, callback);
	}

	/**
	 * includeComplete is sent as "include_complete". With needResponse false the answer is read
	 * but handed to no one.
	 */
	public void request(final int api, final boolean includeComplete, final Map<String, String> params, final boolean needResponse, final ResponseCallback callback) {
		// Network work must stay off the main thread; each request runs as its own background
		// task.
		Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final String response = post(api, includeComplete, params);
				if (needResponse && callback != null) {
					// The callback always runs on the main thread. localTime is the device clock
					// when the callback runs.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(api, response, System.currentTimeMillis());
						}
					});
				}
			}
		});
	}

	private String post(int api, boolean includeComplete, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			// For example, includeComplete true with params {usn: "a b"} gives
			// "include_complete=true&usn=a+b". The other pairs follow in the map's iteration
			// order.
			StringBuilder body = new StringBuilder("include_complete=" + includeComplete);
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value is sent as an empty value instead of failing the encoding.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(getServerUrl() + "api/" + api).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.log(context, "PlusLockSDK", "api " + api + " >> HTTP " + connection.getResponseCode(), 1);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole body is collected as bytes and decoded once at the end, so a multi-byte
			// character split across two 4 KB reads is still decoded correctly.
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			String response = bytes.toString("UTF-8");
			Logger.log(context, "PlusLockSDK", "api " + api + " >> " + response, 3);
			return response;
		}
		catch (Exception e) {
			Logger.log(context, "PlusLockSDK", "api " + api + " failed: " + e, 1);
			return null;
		}
		finally {
			// Runs on every path, including the early return and the catch, so the connection is
			// always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A missing package throws, and a missing meta-data bundle throws when read; post catches
	 * both.
	 */
	private String getServerUrl() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		return info.metaData.getString(SERVER_URL_KEY);
	}
}
