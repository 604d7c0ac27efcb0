/*
 * Checks PlusLockCore's activation flow, its calls to the server stub, and its stored data.
 * Activation goes through requestAccountPermissions. Depending on the permissions, the Google
 * accounts present and the API level, this either reaches the server at once, asks for permissions
 * with request code 0, shows a dialog that leads to the app's settings page, or opens the account
 * picker with request code 10026. The activity then passes the answer back through
 * onRequestPermissionResult or onActivityResult. The server's answer arrives through the main
 * looper, so those tests wait with waitUntil. Failures that are decided locally, such as a denied
 * permission, and deactivation report at once. The remaining tests cover the separate preference
 * files, the slash-joined list values, copying from the legacy preference file, logout, and the
 * custom-event log line. The field results collects every callback value in arrival order.
 */
package com.igaworks.adpopcorn.pluslock.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.igaworks.adpopcorn.pluslock.TestSupport;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;
import com.igaworks.adpopcorn.pluslock.server.PlusLockServerStub;
import com.igaworks.adpopcorn.pluslock.util.DeviceInfo;
import com.igaworks.adpopcorn.pluslock.util.PlusLockConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlusLockCoreTest {

	/**
	 * The order the core is expected to ask for permissions in. A cash-reward app adds
	 * READ_PHONE_STATE as a third entry.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final PlusLockCore core = PlusLockCore.getInstance(context);
	private final List<ResultModel> results = new ArrayList<ResultModel>();

	@After
	public void dismissDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Test
	public void activationReachesTheServerAndRecordsTestMode() throws Exception {
		PlusLockServerStub server = TestSupport.startServer(activity);
		TestSupport.addGoogleAccount(activity);

		core.requestAccountPermissions(activity, true, results::add);
		TestSupport.waitUntil(() -> !results.isEmpty());

		assertTrue(results.get(0).isResult());
		assertTrue(core.isActivated(activity));
		assertTrue(core.loadBooleanData(activity, "pluslock_test_mode", false));
		// The server stub is expected to record activation for the app's media key and the user
		// number set by startServer. The latest request of kind 0 carries the account name in
		// acnt.
		assertTrue(server.isActivated("bbt-media-key", TestSupport.USN));
		assertEquals("tester@gmail.com", server.lastRequest(0).get("acnt"));
	}

	@Test
	public void unknownMediaKeyIsRefusedAndLeavesItInactive() throws Exception {
		TestSupport.startServer(activity);
		TestSupport.addGoogleAccount(activity);
		// The meta-data is copied into a new Bundle and swapped in, so only the media key changes.
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		Bundle metaData = new Bundle(info.applicationInfo.metaData);
		metaData.putString(DeviceInfo.MEDIA_KEY, "unknown-key");
		info.applicationInfo.metaData = metaData;
		// Set beforehand to show that a refusal clears the test-mode flag.
		core.saveBooleanData(activity, "pluslock_test_mode", true);

		core.requestAccountPermissions(activity, true, results::add);
		TestSupport.waitUntil(() -> !results.isEmpty());

		assertFalse(results.get(0).isResult());
		assertEquals(-100, results.get(0).getResultCode());
		assertFalse(core.isActivated(activity));
		assertFalse(core.loadBooleanData(activity, "pluslock_test_mode", true));
	}

	@Test
	public void missingPermissionsAreRequestedOnceThenExplainedWithTheSettingsPage() throws Exception {
		deny(Manifest.permission.GET_ACCOUNTS);
		ShadowActivity shadow = shadowOf(activity);

		core.requestAccountPermissions(activity, true, results::add);
		// The first call with a permission missing is expected to ask for both permissions
		// together, with request code 0.
		assertEquals(0, shadow.getLastRequestedPermission().requestCode);
		assertArrayEquals(PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);

		// A second call is expected to show the explanation dialog instead of asking again.
		core.requestAccountPermissions(activity, true, results::add);
		// load fills the texts, so the dialog's button text is there to search for.
		click(ShadowDialog.getLatestDialog(), PlusLockConfig.load(context).permissionConfirmText);

		Intent settings = shadow.getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.evvolia.bbt", settings.getDataString());
		// Opening the settings page is expected to report nothing and to leave the lock screen not
		// activated.
		assertTrue(results.isEmpty());
		assertFalse(core.isActivated(activity));
	}

	@Test
	public void withoutGoogleAccountThePickerOpensAndItsResultActivates() throws Exception {
		TestSupport.startServer(activity);

		core.requestAccountPermissions(activity, true, results::add);
		click(ShadowDialog.getLatestDialog(), PlusLockConfig.load(context).confirmText);
		// With no Google account, the confirm button is expected to open the picker with request
		// code 10026.
		assertEquals(10026, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertFalse(core.isActivated(activity));

		TestSupport.addGoogleAccount(activity);
		// The result has to come back with the same request code for activation to go on.
		core.onActivityResult(activity, 10026, Activity.RESULT_OK, new Intent());
		TestSupport.waitUntil(() -> !results.isEmpty());

		assertTrue(results.get(0).isResult());
		assertTrue(core.isActivated(activity));
	}

	@Test
	public void permissionResultReportsDenialAndActivatesOnGrant() throws Exception {
		TestSupport.startServer(activity);
		deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		core.requestAccountPermissions(activity, true, results::add);

		core.onRequestPermissionResult(activity, 0, PERMISSIONS, new int[] {GRANTED, DENIED});
		// A single denial is expected to report at once, with code -1, without reaching the
		// server.
		assertEquals(1, results.size());
		assertFalse(results.get(0).isResult());
		assertEquals(-1, results.get(0).getResultCode());
		assertEquals("No Permissions", results.get(0).getResultMsg());

		TestSupport.addGoogleAccount(activity);
		core.onRequestPermissionResult(activity, 0, PERMISSIONS, new int[] {GRANTED, GRANTED});
		// The grant is expected to give a second callback, appended after the denial.
		TestSupport.waitUntil(() -> results.size() == 2);
		assertTrue(results.get(1).isResult());
		assertTrue(core.isActivated(activity));
	}

	@Test
	public void grantBelowApi26ActivatesWithoutTheAccountCheck() throws Exception {
		TestSupport.startServer(activity);
		deny(Manifest.permission.GET_ACCOUNTS);
		int sdk = Build.VERSION.SDK_INT;
		// The SDK level is a static field shared by every test, so the finally block puts it back.
		// Below API 26, no Google account is added, yet activation is expected to succeed.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
		try {
			core.requestAccountPermissions(activity, true, results::add);
			core.onRequestPermissionResult(activity, 0, PERMISSIONS, new int[] {GRANTED, GRANTED});
			TestSupport.waitUntil(() -> !results.isEmpty());
		}
		finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertTrue(results.get(0).isResult());
		assertTrue(core.isActivated(activity));
	}

	@Test
	public void deactivationClearsAtOnceAndTellsTheServer() throws Exception {
		PlusLockServerStub server = TestSupport.startServer(activity);
		core.saveBooleanData(activity, "activate_lockcreen", true);
		core.saveStringData(activity, "activate_package_name", context.getPackageName());

		core.activateLockScreen(activity, false, results::add);
		// Deactivation is expected to report and clear at once, before the server has answered.
		assertTrue(results.get(0).isResult());
		assertFalse(core.isActivated(activity));
		// The server is told afterwards, with is_activate set to "false".
		TestSupport.waitUntil(() -> server.lastRequest(0) != null);
		assertEquals("false", server.lastRequest(0).get("is_activate"));

		// deactivating asks for no permission
		Map<String, String> first = server.lastRequest(0);
		deny(Manifest.permission.GET_ACCOUNTS);
		core.requestAccountPermissions(activity, false, results::add);
		assertTrue(results.get(1).isResult());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Compared by reference: a new request map means the deactivation asked with false reached
		// the server again.
		TestSupport.waitUntil(() -> server.lastRequest(0) != first);
	}

	@Test
	public void rewardHistoryGivesTheUsersPointsAndUnit() throws Exception {
		PlusLockServerStub server = TestSupport.startServer(context);
		AtomicReference<RewardHistoryModel> all = new AtomicReference<RewardHistoryModel>();
		AtomicReference<RewardHistoryModel> pending = new AtomicReference<RewardHistoryModel>();

		core.loadRewardHistory(context, true, all::set);
		TestSupport.waitUntil(() -> all.get() != null);
		assertEquals("1500", all.get().getPoint());
		assertEquals("P", all.get().getUnit());
		// Requests of kind 6 carry include_complete and the user number. With include_complete the
		// stub gives 1500 P, and without it 300.
		assertEquals("true", server.lastRequest(6).get("include_complete"));
		assertEquals(TestSupport.USN, server.lastRequest(6).get("usn"));

		core.loadRewardHistory(context, false, pending::set);
		TestSupport.waitUntil(() -> pending.get() != null);
		assertEquals("300", pending.get().getPoint());
	}

	@Test
	public void unreachableServerGivesNullHistoryAndActivationResult() throws Exception {
		TestSupport.startServer(activity).stop();
		TestSupport.addGoogleAccount(activity);
		List<RewardHistoryModel> histories = new ArrayList<RewardHistoryModel>();
		try {
			core.loadRewardHistory(activity, true, histories::add);
			core.activateLockScreen(activity, true, results::add);
			TestSupport.waitUntil(() -> histories.size() == 1 && results.size() == 1);
		}
		finally {
			TestSupport.startServer(activity);
		}
		// Both calls are expected to give null, not an error result, when the server cannot be
		// reached.
		assertNull(histories.get(0));
		assertNull(results.get(0));
		assertFalse(core.isActivated(activity));
	}

	@Test
	public void customEventReachesAnalyticsWithTheDescriptionAppended() {
		core.sendCustomEvent("open", "home");
		core.sendCustomEvent("close", "");

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CommonFramework");
		assertEquals(2, logs.size());
		// The description is joined to the name with an underscore. An empty description leaves
		// the name alone.
		assertEquals("custom(pluslock, open_home, " + PlusLockUpdateLog.SDK_VERSION + ")", logs.get(0).msg);
		assertEquals("custom(pluslock, close, " + PlusLockUpdateLog.SDK_VERSION + ")", logs.get(1).msg);
	}

	@Test
	public void rewardInfoCallbackIsToldOfChanges() {
		AtomicInteger changes = new AtomicInteger();
		core.setRewardInfoCallback(context, changes::incrementAndGet);

		core.notifyRewardInfoChanged();

		// Expected once for each notify call.
		assertEquals(1, changes.get());
	}

	@Test
	public void legacyValuesAreCopiedOnceOnFirstAccess() {
		context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE).edit()
				.putBoolean("activate_lockcreen", true).putString("activate_package_name", context.getPackageName())
				.putString("pluslock_adid", "ad-1").putString("pluslock_favorite_app_info_list", "apps")
				.putBoolean("pluslock_auto_play_onoff", false).putLong("pluslock_auto_download_options", 2L)
				.putString("pluslock_config_gauge", "gauge").commit();
		// A new instance reads the legacy file on its first access.
		PlusLockCore fresh = new PlusLockCore();

		assertTrue(fresh.isActivated(context));
		assertEquals("ad-1", fresh.loadStringData(context, "pluslock_adid", ""));
		assertEquals("apps", fresh.loadStringData(context, "pluslock_favorite_app_info_list", ""));
		assertFalse(fresh.loadBooleanData(context, "pluslock_auto_play_onoff", true));
		assertEquals(2L, fresh.loadLong(context, "pluslock_auto_download_options", 0L));
		assertEquals("gauge", fresh.loadStringData(context, "pluslock_config_gauge", ""));

		// later changes stay in the legacy file, also for a new instance
		context.getSharedPreferences("com.igaworks.adpopcorn.pluslock", Context.MODE_PRIVATE).edit().putString("pluslock_adid", "ad-2").commit();
		fresh.saveStringData(context, "activate_package_name", "other.app");
		assertEquals("ad-1", new PlusLockCore().loadStringData(context, "pluslock_adid", ""));
		// Activation also needs the stored package name to equal this app's.
		assertFalse(fresh.isActivated(context));
	}

	@Test
	public void campaignPushAndCustomDataKeepToTheirOwnFiles() {
		core.saveCampaignData(context, "campaign", "c");
		core.saveInHousePushData(context, "push", "p");
		core.saveCustomInt(context, "custom_sp", "count", 7);
		assertEquals("c", core.loadCampaignData(context, "campaign", ""));
		assertEquals("p", core.loadInHousePushData(context, "push", ""));
		assertEquals(7, core.loadCustomInt(context, "custom_sp", "count", 0));

		core.clearInHousePushData(context);
		core.clearCustomData(context, "custom_sp");
		assertEquals("", core.loadInHousePushData(context, "push", ""));
		// Clearing push and custom data is expected to leave campaign data untouched.
		assertEquals(0, core.loadCustomInt(context, "custom_sp", "count", 0));
		assertEquals("c", core.loadCampaignData(context, "campaign", ""));
	}

	@Test
	public void listDataAddsEachEntryOnceIgnoringCase() {
		core.saveListData(context, "list", "abc");
		core.saveListData(context, "list", "def");
		core.saveListData(context, "list", "bc");
		core.saveListData(context, "list", "ABC");

		// "bc" is kept although it is part of "abc", while "ABC" is dropped as a duplicate of
		// "abc" ignoring case. Entries are joined with "/".
		assertEquals("abc/def/bc", core.loadStringData(context, "list", ""));
		assertTrue(core.isExistData(context, "list", "bc"));
		assertTrue(core.isExistData(context, "list", "DEF"));
		// isExistData is expected to match whole entries, ignoring case, not parts of them.
		assertFalse(core.isExistData(context, "list", "b"));

		core.clearListData(context, "list");
		assertFalse(core.isExistData(context, "list", "abc"));
	}

	@Test
	public void cashRewardAppAlsoNeedsPhoneState() throws Exception {
		deny(Manifest.permission.READ_PHONE_STATE);

		// not a cash-reward app: the phone state does not matter, the account is asked for
		core.requestAccountPermissions(activity, true, results::add);
		// Phone state is not asked for in this case. With no account present, the dialog is
		// expected instead.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		dismissDialog();

		core.saveCashRewardAppFlag(context, true);
		try {
			core.requestAccountPermissions(activity, true, results::add);
			String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
			assertEquals(Manifest.permission.READ_PHONE_STATE, asked[2]);
			core.onRequestPermissionResult(activity, 0, asked, new int[] {GRANTED, GRANTED, DENIED});
			assertEquals("No Permissions", results.get(0).getResultMsg());
			// The flag is expected to be stored, so a new instance reads it back. The finally
			// block resets it.
			assertTrue(new PlusLockCore().loadCashRewardAppFlag(context));
		}
		finally {
			core.saveCashRewardAppFlag(context, false);
		}
	}

	@Test
	public void logoutClearsActivationCampaignAndCachedValues() {
		core.saveBooleanData(context, "activate_lockcreen", true);
		core.saveStringData(context, "activate_package_name", context.getPackageName());
		core.saveCampaignData(context, "pluslock_all_info_model", "{}");
		core.saveStringData(context, "pluslock_adid", "ad-1");
		core.saveLong(context, "pluslock_validate_time_millis", 99L);
		core.saveLong(context, "pluslock_lockscreen_ux_type", 1L);
		core.saveInHousePushData(context, "push", "p");

		core.logout(context);

		assertFalse(core.isActivated(context));
		// Logout is expected to leave empty strings, not to remove the keys, so the null default
		// is not returned. The UX type goes back to 3 and the validate time to 0.
		assertEquals("", core.loadCampaignData(context, "pluslock_all_info_model", null));
		assertEquals("", core.loadStringData(context, "pluslock_adid", null));
		assertEquals(0L, core.loadLong(context, "pluslock_validate_time_millis", -1L));
		assertEquals(3L, core.loadLong(context, "pluslock_lockscreen_ux_type", -1L));
		// In-house push data is expected to be removed, so the null default comes back.
		assertNull(core.loadInHousePushData(context, "push", null));
	}

	/** Robolectric grants every permission the app's manifest asks for, so drop it from the list. */
	private void deny(String permission) {
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		List<String> asked = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
		asked.remove(permission);
		info.requestedPermissions = asked.toArray(new String[0]);
		// Cleared so the flags array cannot disagree in length with the shortened permission list.
		info.requestedPermissionsFlags = null;
		assertEquals(DENIED, context.getPackageManager().checkPermission(permission, context.getPackageName()));
	}

	private static void click(Dialog dialog, String text) {
		ArrayList<View> views = new ArrayList<View>();
		// findViewsWithText matches views whose text contains the given text, ignoring case, so
		// the first Button found is the one clicked.
		dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (view instanceof Button) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
