/*
 * Keeps a second private SharedPreferences file of local push messages keyed by the decimal push
 * ID, using the same JSON field names as LiveOpsLocalPushDAO. Adding writes synchronously, reading
 * returns all stored values in no set order, and clearing runs on the Bolts background executor,
 * where it cancels the notification whose ID matches each key and then removes every entry.
 */
package com.igaworks.liveops.dao;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushMsgList {

	public static final String LOCAL_PUSH_MSG_LIST = "localpushMsgList";
	
	
	public static SharedPreferences getPushMsgSP(Context context)
    {
        return context.getSharedPreferences(LOCAL_PUSH_MSG_LIST, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class, so concurrent adds write one at a time; the same ID replaces the
     * earlier entry.
     */
    public synchronized static void addPushMsg2List(final Context context, int local_push_id,long receive_time,String title,String msg)
    {
    	JSONObject jsonEvent = new JSONObject();
		try {
			jsonEvent.put(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_ID, local_push_id);
			jsonEvent.put(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_RECEIVE_TIME, receive_time);
			jsonEvent.put(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_TITLE, title);
			jsonEvent.put(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_MSG, msg);

			// For example ID 42 is stored under "42", and clearing later parses "42" back to
			// cancel notification 42.
			String numStr = String.valueOf(local_push_id);
            SharedPreferences.Editor edt = getPushMsgSP(context).edit();
            edt.putString(numStr, jsonEvent.toString());
            edt.commit();
		} catch (JSONException e) {
				Log.e("LiveOps", "Failed addPushMsg2List. " + e.getMessage());
			e.printStackTrace();
		}
       
    }

    public static ArrayList<String> getLocalPushMsgList(Context context){
        ArrayList<String> list;
        try {
             // Map values come back in no set order; sorting is left to the caller.
             Collection<String> c = (Collection<String>) getPushMsgSP(context).getAll().values();
            list = new ArrayList<String>(c);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("LiveOps", "getPushLocalMsgList Error: " + e.getMessage());
            // On failure an empty list is returned, never null.
            list = new ArrayList<String>();
        }

        return list;
    }
    
    public static void clearLocalPushMsgList(final Context context){
    	
        Task.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    SharedPreferences.Editor edt = getPushMsgSP(context).edit();
                    
                    Map<String, ?> allEntries = getPushMsgSP(context).getAll();
                    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                    	if(!entry.getKey().equals("") && entry.getKey() != null){
                    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        	// A non-numeric key makes parseInt throw, which ends the loop in the
                        	// outer catch before the entries are cleared.
                        	notificationManager.cancel(Integer.parseInt(entry.getKey()));
                    	}
                    }
                    
                    edt.clear();
                    // apply writes asynchronously, unlike the commit used when adding.
                    edt.apply();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    	
    }
}
