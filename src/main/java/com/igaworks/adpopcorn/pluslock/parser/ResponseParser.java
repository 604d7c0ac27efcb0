/*
 * Each method builds a fresh org.json object from the raw answer and swallows every error.
 * parseResult and parseRewardHistory then return null, while parseContents and parseNews return
 * whatever items they collected before the error, possibly none. Missing fields fall back to
 * defaults through the opt getters, so only text that is not an object, or a list that is missing
 * or malformed, cuts parsing short.
 */
package com.igaworks.adpopcorn.pluslock.parser;

import com.igaworks.adpopcorn.pluslock.model.Contents;
import com.igaworks.adpopcorn.pluslock.model.NewsItem;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server's answers: one JSON object with "result", "result_code", "result_msg" and
 * "is_test", plus "point" and "unit" for the reward history, and "contents" and "news" for the
 * lock screen.
 */
public class ResponseParser {

	/**
	 * Null when the text is no JSON object or holds no "result".
	 */
	public static ResultModel parseResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A "result" that is neither a boolean nor the text "true" or "false" throws in
			// getBoolean, which also gives null.
			if (!json.has("result")) {
				return null;
			}
			ResultModel model = new ResultModel();
			model.setResult(json.getBoolean("result"));
			model.setTest(json.optBoolean("is_test", false));
			model.setResultCode(json.optInt("result_code", 0));
			model.setResultMsg(json.optString("result_msg", ""));
			return model;
		}
		catch (Exception e) {
			return null;
		}
	}

	public static RewardHistoryModel parseRewardHistory(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Any JSON object gives a model, even one without these keys: the point defaults to
			// "0" and the unit to empty.
			return new RewardHistoryModel(json.optString("point", "0"), json.optString("unit", ""));
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * An empty list when the text holds no contents.
	 */
	public static ArrayList<Contents> parseContents(String response) {
		ArrayList<Contents> list = new ArrayList<Contents>();
		try {
			// A null, empty or non-JSON text, or an answer without a "contents" array, leaves the
			// list empty.
			JSONArray array = new JSONObject(response).getJSONArray("contents");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Contents.AdInfo adInfo = null;
				// "ad_info" is optional; without it adInfo stays null, and PlusLockActivity checks
				// for that before recording a video.
				JSONObject ad = item.optJSONObject("ad_info");
				if (ad != null) {
					adInfo = new Contents.AdInfo(ad.optString("ad_key", ""), ad.optInt("ad_type", 0));
				}
				// Items keep the array's order, so index 1 in PlusLockActivity is the array's
				// second element.
				list.add(new Contents(item.optInt("type", 0), item.optString("title", ""), item.optString("link_url", ""),
						item.optLong("action_reward", 0), item.optLong("unlock_reward", 0), item.optString("reward_unit", ""),
						item.optBoolean("is_rewarded", false), item.optInt("display_time", 0), adInfo));
			}
		}
		catch (Exception e) {}
		return list;
	}

	public static ArrayList<NewsItem> parseNews(String response) {
		ArrayList<NewsItem> list = new ArrayList<NewsItem>();
		try {
			JSONArray array = new JSONObject(response).getJSONArray("news");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Built the same way as the contents: array order is kept, and an item that is not
				// an object ends the loop with the items read so far.
				list.add(new NewsItem(item.optString("title", ""), item.optString("link_url", "")));
			}
		}
		catch (Exception e) {}
		return list;
	}
}
