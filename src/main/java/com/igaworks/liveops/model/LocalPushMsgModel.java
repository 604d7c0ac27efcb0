/*
 * Builds one local push from one JSON object's text. The id and the receive time are required:
 * getString and getLong throw JSONException when either is missing, and the constructor passes
 * that exception on. The title and the message fall back to empty strings, so the getters never
 * return null for them.
 */
package com.igaworks.liveops.model;

import com.igaworks.liveops.dao.LiveOpsLocalPushDAO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored local push, read from the JSON text that LocalPushMsgList.getLocalPushMsgList
 * returns.
 */
public class LocalPushMsgModel {

	private String push_id;
	private long receive_time;
	private String title;
	private String msg;

	public LocalPushMsgModel(String json) throws JSONException {
		JSONObject jsonEvent = new JSONObject(json);
		this.push_id = jsonEvent.getString(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_ID);
		// org.json's getLong also accepts a numeric string, and it throws on text that is not a
		// number.
		this.receive_time = jsonEvent.getLong(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_RECEIVE_TIME);
		this.title = jsonEvent.optString(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_TITLE, "");
		this.msg = jsonEvent.optString(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_MSG, "");
	}

	public String getPush_id() {
		return push_id;
	}

	public long getReceive_time() {
		return receive_time;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}
}
