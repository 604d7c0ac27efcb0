package com.igaworks.adpopcorn.pluslock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.net.ApiClient;
import com.igaworks.adpopcorn.pluslock.server.PlusLockServerStub;

import java.util.function.BooleanSupplier;

/**
 * What the tests and the launcher share: the server stand-in at the manifest's address, a Google
 * account, and waiting for ApiClient's answer to reach the main thread.
 */
public class TestSupport {

	/**
	 * The user number that startServer stores; tests compare it with what the server receives.
	 */
	public static final String USN = "user-1";

	/**
	 * Starts (or reuses) the stand-in where the manifest points ApiClient, with no state left from
	 * an earlier test, and sets the app's user number.
	 */
	public static PlusLockServerStub startServer(Context context) throws Exception {
		// Read from the manifest meta-data so the tests use the same address as ApiClient.
		String url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString(ApiClient.SERVER_URL_KEY);
		PlusLockServerStub server = PlusLockServerStub.start(Uri.parse(url).getPort());
		server.reset();
		PlusLockCore.getInstance(context).saveStringData(context, "pluslock_usn", USN);
		return server;
	}

	public static void addGoogleAccount(Context context) {
		shadowOf(AccountManager.get(context)).addAccount(new Account("tester@gmail.com", "com.google"));
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds at most.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds of 10 ms make the ten seconds; the condition is checked once more after the
		// loop, so a success in the last round still passes.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
