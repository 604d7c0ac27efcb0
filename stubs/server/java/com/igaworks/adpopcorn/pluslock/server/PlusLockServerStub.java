/*
 * Stand-in for the ad service's lock-screen server, which is not rebuilt here: it answers what
 * ApiClient sends (POST api/0, api/1 and api/6), from the request and the data file
 * pluslock-server-data.json.
 */
package com.igaworks.adpopcorn.pluslock.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlusLockServerStub {

	private final String key;
	private final HttpServer server;
	private final Map<Integer, Map<String, String>> requests;
	private final Map<String, Boolean> activations;
	private JSONObject data;

	/**
	 * The running server and its state are kept in the system properties, so that the copies of
	 * this class in other class loaders (Robolectric sandboxes) share them.
	 */
	@SuppressWarnings("unchecked")
	private PlusLockServerStub(String key, int port) throws Exception {
		this.key = key;
		Object[] shared = (Object[]) System.getProperties().get(key);
		if (shared == null) {
			try (InputStream in = PlusLockServerStub.class.getClassLoader().getResourceAsStream("pluslock-server-data.json")) {
				data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			created.setExecutor(Executors.newFixedThreadPool(2, PlusLockServerStub::daemon));
			created.createContext("/", this::handle);
			// The dispatcher thread takes its daemon flag from the thread that starts the server.
			Thread starter = daemon(created::start);
			starter.start();
			starter.join();
			shared = new Object[] {created, new ConcurrentHashMap<Integer, Map<String, String>>(), new ConcurrentHashMap<String, Boolean>()};
			System.getProperties().put(key, shared);
		}
		server = (HttpServer) shared[0];
		requests = (Map<Integer, Map<String, String>>) shared[1];
		activations = (Map<String, Boolean>) shared[2];
	}

	/**
	 * Starts the shared server on 127.0.0.1 at the port, or returns the one already running there.
	 */
	public static synchronized PlusLockServerStub start(int port) {
		synchronized (System.getProperties()) {
			try {
				return new PlusLockServerStub(PlusLockServerStub.class.getName() + ":" + port, port);
			}
			catch (Exception e) {
				throw new IllegalStateException("cannot start the server stub on port " + port, e);
			}
		}
	}

	private static Thread daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "pluslock-server-stub");
		thread.setDaemon(true);
		return thread;
	}

	public void stop() {
		System.getProperties().remove(key);
		server.stop(0);
	}

	/**
	 * The parameters of the last request to that api number, include_complete among them; null if none.
	 */
	public Map<String, String> lastRequest(int api) {
		return requests.get(api);
	}

	public boolean isActivated(String mediaKey, String usn) {
		return Boolean.TRUE.equals(activations.get(mediaKey + "/" + usn));
	}

	/**
	 * Forgets the recorded requests and activations.
	 */
	public void reset() {
		requests.clear();
		activations.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String path = exchange.getRequestURI().getPath();
		try {
			if ("POST".equals(exchange.getRequestMethod()) && path.matches(".*/api/\\d+")) {
				int api = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
				Map<String, String> params = new HashMap<>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] parts = pair.split("=", 2);
					if (!pair.isEmpty()) {
						params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
					}
				}
				requests.put(api, params);
				JSONObject answer = answer(api, params);
				if (answer != null) {
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				}
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
		}
		catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
		}
		exchange.close();
	}

	/**
	 * Null for an api number the server does not know.
	 */
	private JSONObject answer(int api, Map<String, String> params) throws Exception {
		if (api != 0 && api != 1 && api != 6) {
			return null;
		}
		String mediaKey = params.getOrDefault("media_key", "");
		String usn = params.getOrDefault("usn", "");
		JSONObject media = data.getJSONObject("media_keys").optJSONObject(mediaKey);
		JSONObject answer = new JSONObject();
		if (media == null) {
			return answer.put("result", false).put("result_code", -100).put("result_msg", "unknown media key");
		}
		answer.put("result", true).put("result_code", 1).put("result_msg", "ok").put("is_test", media.optBoolean("test", false));
		if (api == 0) {
			boolean activate = "true".equals(params.get("is_activate"));
			activations.put(mediaKey + "/" + usn, activate);
			answer.put("result_msg", activate ? "activated" : "deactivated");
		}
		else if (api == 6) {
			JSONObject user = data.getJSONObject("users").optJSONObject(usn);
			String unit = data.optString("default_unit", "P");
			long point = user == null ? 0 : user.optLong("pending", 0) + ("true".equals(params.get("include_complete")) ? user.optLong("complete", 0) : 0);
			answer.put("point", String.valueOf(point)).put("unit", user == null ? unit : user.optString("unit", unit));
		}
		else {
			JSONArray contents = new JSONArray(data.getJSONArray("contents").toString());
			JSONArray rewardedUsers = data.getJSONArray("rewarded_users");
			boolean rewarded = false;
			for (int i = 0; i < rewardedUsers.length(); i++) {
				rewarded |= usn.equals(rewardedUsers.optString(i));
			}
			for (int i = 0; rewarded && i < contents.length(); i++) {
				contents.getJSONObject(i).put("is_rewarded", true);
			}
			answer.put("contents", contents).put("news", new JSONArray(data.getJSONArray("news").toString()));
		}
		return answer;
	}
}
