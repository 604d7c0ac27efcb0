/*
 * Stores local push messages as JSON strings in a private SharedPreferences file, keyed by push
 * ID. Add is an inner Runnable, so it needs a DAO instance; it builds the JSON and writes it while
 * holding a fair one-permit semaphore, so writes from several threads run one at a time in arrival
 * order. The store helpers are also synchronized on the DAO instance.
 */
package com.igaworks.liveops.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOpsLocalPushDAO {

	private Semaphore queueAvailable = null; 
	private SharedPreferences eventQueue;
	
    public static final String LIVEOPS_LOCAL_PUSH_SP = "LiveOpsLocalSP";
    public static final String LIVEOPS_LOCAL_PUSH_ID = "push_id";
    public static final String LIVEOPS_LOCAL_PUSH_RECEIVE_TIME = "receive_time";
    public static final String LIVEOPS_LOCAL_PUSH_TITLE = "title";
    public static final String LIVEOPS_LOCAL_PUSH_MSG = "msg";
	
    public LiveOpsLocalPushDAO(Context context){
    	// Only this app reads the file.
    	eventQueue = context.getSharedPreferences(LIVEOPS_LOCAL_PUSH_SP, Context.MODE_PRIVATE);
    	// One permit gives mutual exclusion, and fairness hands it out in request order.
    	queueAvailable = new Semaphore(1, true);
    }
    
	public class Add implements Runnable {
		
		private String push_id = "";
		private String title = "";
		private String msg = "msg";
		private long receive_time = -1;
		
		public Add(String push_id,long receive_time,String title,String msg) {
			this.push_id = push_id;
			this.receive_time = receive_time;
			this.title = title;
			this.msg = msg;
		}
		
		public void run() {
			boolean acquired = false;
			try {
				// Blocks until no other Add is writing; an interrupt here skips the write.
				queueAvailable.acquire();
				acquired = true;
				JSONObject jsonEvent = new JSONObject();
				try {
					jsonEvent.put(LIVEOPS_LOCAL_PUSH_ID, this.push_id);
					jsonEvent.put(LIVEOPS_LOCAL_PUSH_RECEIVE_TIME, this.receive_time);
					jsonEvent.put(LIVEOPS_LOCAL_PUSH_TITLE, this.title);
					jsonEvent.put(LIVEOPS_LOCAL_PUSH_MSG, this.msg);
					// The push ID is the key, so the same ID overwrites the earlier entry, and an
					// empty ID writes nothing.
					setQueueItemForKey(this.push_id, jsonEvent);
				} catch (JSONException ex) {
					// The permit is still released in finally, so a failed build does not block
					// later writes.
					Log.e("LiveOps", "Failed creating local push information for queueing" );
					ex.printStackTrace();					
				}
			} catch(InterruptedException ex) {
				Log.e("LiveOps", "Interrupted adding event to local push queue");
				ex.printStackTrace();
			} finally {
				// An interrupted acquire holds no permit, so there is none to give back.
				if (acquired) {
					queueAvailable.release();
				}
			}
		}
	}
	
	
	protected synchronized void removeKeyFromQueue(String key) {
		try{
	        // Null or empty keys are ignored; other failures are caught and printed.
	        if (key != null && !key.equals("") && key != null) {
	            SharedPreferences.Editor editor = eventQueue.edit();
	            editor.remove(key);
	            editor.commit();
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
    }

    protected synchronized String getKeyFromQueue(String key) {
        // A missing key gives an empty string, not null.
        return eventQueue.getString(key, "");
    }	
	
    protected synchronized void setQueueItemForKey( String key, JSONObject item) {
        if (key != null && !key.equals("")) {
            SharedPreferences.Editor editor = eventQueue.edit();
            editor.putString(key, item.toString());
            // commit writes synchronously, so the entry is stored before the permit is released.
            editor.commit();
        }
    }	
}
