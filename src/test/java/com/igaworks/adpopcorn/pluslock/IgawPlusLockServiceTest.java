/*
 * Checks which activities the lock-screen service starts in answer to system broadcasts. Each test
 * creates the service without a start command. The tests therefore expect its receivers to be
 * registered in onCreate and removed in onDestroy. A test stores the two values that mark the lock
 * screen as activated, sends a broadcast through the application, idles the main looper so the
 * broadcast is delivered, and then takes the next started activity. Screen-off is expected to
 * start the lock screen only while activated. Unlock is expected to open a kept news link exactly
 * once.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class IgawPlusLockServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PlusLockCore core = PlusLockCore.getInstance(app);
	private ServiceController<IgawPlusLockService> service;

	@Before
	public void startService() {
		// Only onCreate runs, with no start command.
		service = Robolectric.buildService(IgawPlusLockService.class).create();
	}

	@Test
	public void screenOffStartsTheLockScreenWhenActivated() {
		activate();

		assertLockScreen(send(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void screenOffStartsNothingWhenNotActivatedOrAfterTheServiceStops() {
		// Nothing is stored yet, so the service should treat the lock screen as not activated.
		assertNull(send(Intent.ACTION_SCREEN_OFF));

		activate();
		// After destroy the receivers are expected to be gone, even though the activation values
		// are still stored.
		service.destroy();
		assertNull(send(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void lockScreenBroadcastStartsTheLockScreen() {
		activate();

		core.sendLockScreenBroadcast(app);
		// Robolectric delivers broadcasts on the main looper, so nothing is started until it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertLockScreen(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Activated, so that an unlock that also brought up the lock screen shows as a second start.
	 */
	@Test
	public void unlockOpensTheKeptNewsLinkOnce() {
		activate();
		core.saveStringData(app, "pluslock_news_url", "https://news.example.com/article/1");

		Intent opened = send(Intent.ACTION_USER_PRESENT);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://news.example.com/article/1"), opened.getData());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The lock screen is not expected as a second start on unlock, even though the lock screen
		// is activated.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The link is expected to be used up by the first unlock, so a second unlock starts
		// nothing.
		assertNull(send(Intent.ACTION_USER_PRESENT));
	}

	private void activate() {
		// Both values are needed: PlusLockCoreTest shows that a package name other than this app's
		// leaves the lock screen not activated.
		core.saveBooleanData(app, "activate_lockcreen", true);
		core.saveStringData(app, "activate_package_name", app.getPackageName());
	}

	/**
	 * Sends the system broadcast and returns the activity it started, or null.
	 */
	private Intent send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so each call sees only starts made
		// since the previous call.
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertLockScreen(Intent started) {
		// FLAG_ACTIVITY_NEW_TASK is expected because the start comes from a non-activity context.
		assertEquals(PlusLockActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
