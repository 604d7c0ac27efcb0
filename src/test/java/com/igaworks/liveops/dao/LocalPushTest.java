/*
 * Exercises the local-push store: LocalPushMsgList adds, lists and clears push messages kept as
 * JSON strings, and LiveOpsLocalPushDAO's Add task writes one into SharedPreferences under its id.
 * The list is read back through LocalPushMsgModel and ordered with LocalPushEventComparator.
 */
package com.igaworks.liveops.dao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;


import com.igaworks.adpopcorn.pluslock.TestSupport;
import com.igaworks.liveops.model.LocalPushEventComparator;
import com.igaworks.liveops.model.LocalPushMsgModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void addKeepsOneEntryAnIdAndSortsNewestFirst() throws Exception {
		// Id 1 is added twice. The second add (time 200, "middle", "c") replaces the first,
		// leaving two entries.
		LocalPushMsgList.addPushMsg2List(context, 1, 100L, "old", "a");
		LocalPushMsgList.addPushMsg2List(context, 2, 300L, "new", "b");
		LocalPushMsgList.addPushMsg2List(context, 1, 200L, "middle", "c");

		ArrayList<LocalPushMsgModel> models = new ArrayList<LocalPushMsgModel>();
		for (String json : LocalPushMsgList.getLocalPushMsgList(context)) {
			models.add(new LocalPushMsgModel(json));
		}
		// The comparator orders by receive time, newest first: 300 ("new") comes before 200
		// ("middle").
		Collections.sort(models, new LocalPushEventComparator());

		assertEquals(2, models.size());
		assertEquals("new", models.get(0).getTitle());
		assertEquals("middle", models.get(1).getTitle());
		assertEquals("c", models.get(1).getMsg());
	}

	@Test
	public void clearCancelsEachNotificationAndEmptiesTheList() throws Exception {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted under id 7 matches the stored push id, so clearing has to cancel
		// it.
		manager.notify(7, new Notification());
		LocalPushMsgList.addPushMsg2List(context, 7, 100L, "t", "m");

		LocalPushMsgList.clearLocalPushMsgList(context);
		// Clearing may finish later, so the test polls until the list is empty before it counts
		// notifications.
		TestSupport.waitUntil(() -> LocalPushMsgList.getLocalPushMsgList(context).isEmpty());

		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void runningAnAddStoresThePushUnderItsId() throws Exception {
		LiveOpsLocalPushDAO dao = new LiveOpsLocalPushDAO(context);
		// Add is an inner class of the DAO and is run directly on this thread instead of being
		// scheduled.
		dao.new Add("p-1", 500L, "title", "msg").run();

		String stored = context.getSharedPreferences(LiveOpsLocalPushDAO.LIVEOPS_LOCAL_PUSH_SP, 0).getString("p-1", "");
		assertEquals("title", new JSONObject(stored).getString("title"));
		// getKeyFromQueue returns the stored JSON for an id, and "" once removeKeyFromQueue has
		// dropped it.
		assertEquals(500L, new LocalPushMsgModel(dao.getKeyFromQueue("p-1")).getReceive_time());

		dao.removeKeyFromQueue("p-1");
		assertEquals("", dao.getKeyFromQueue("p-1"));
	}
}
