/*
 * Drives the lock-screen drawer inside a Robolectric-built PlusLockActivity and checks what it
 * shows and what its taps do: the points text, the news list, the favourite-app slots and the
 * offerwall banner. Each test calls build() first, which starts the local server through
 * TestSupport, waits for the activity's contents and then takes the DrawerUILayout from the view
 * tree. Tests that need installed packages, keyguard state or stored favourites set them up before
 * build(). Outcomes are read from Robolectric's started-activity queue, the log and strings stored
 * through PlusLockCore, while find() and texts() walk the view tree to reach widgets.
 */
package com.igaworks.adpopcorn.pluslock.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.TestSupport;
import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.dialog.AppPickerDialog;
import com.igaworks.adpopcorn.pluslock.rounded.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerUILayoutTest {

	/**
	 * Preference key for the favourites, stored as a JSON object whose keys are package names, as
	 * the has() checks read it.
	 */
	private static final String FAVORITES = "pluslock_favorite_app_info_list";
	/**
	 * Package that installLauncherApp registers in some tests; its launcher activity is this name
	 * plus ".Main".
	 */
	private static final String INSTALLED = "com.example.installed";

	private final Application app = RuntimeEnvironment.getApplication();
	private PlusLockActivity activity;
	private DrawerUILayout drawer;

	@Test
	public void showsPointsAndUnitFromTheRewardHistoryAndTheNewsTitles() throws Exception {
		build();
		// The points arrive after the activity is built, so the test polls until a text reading "P
		// >" appears before it checks for the number.
		TestSupport.waitUntil(() -> texts(drawer).contains("P >"));

		assertTrue(texts(drawer).contains("1500"));
		ListView news = newsList();
		List<String> titles = new ArrayList<String>();
		// Only the first three rows are read because the adapter holds more rows than news items.
		// getView with a null convertView builds each row fresh, so its TextViews can be
		// collected.
		for (int i = 0; i < 3; i++) {
			titles.addAll(texts(news.getAdapter().getView(i, null, news)));
		}
		assertEquals(List.of("Morning headlines", "Weather this week", "Sports roundup"), titles);
	}

	@Test
	public void tappingANewsRowOpensItsLinkAndFinishes() throws Exception {
		build();
		tapNews(0);

		// getNextStartedActivity takes the next intent off the queue, so each started intent is
		// seen once; null means nothing was started.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://news.example.com/article/1"), opened.getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void behindASecureLockedKeyguardTheLinkIsKeptInsteadOfOpened() throws Exception {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard is made locked and secure before build(), the case in which the tapped
		// row's link is stored instead of opened.
		shadowOf(keyguard).setKeyguardLocked(true);
		shadowOf(keyguard).setIsKeyguardSecure(true);
		build();
		tapNews(1);

		// Row 1 is the second news item, so its link, not row 0's, is expected in storage.
		assertEquals("https://news.example.com/article/2", load("pluslock_news_url"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapsPastTheLastNewsItemOrDuringASwipeDoNothing() throws Exception {
		build();
		// Row 3 exists in the adapter but lies past the three news items, so tapping it must start
		// nothing.
		assertTrue(newsList().getAdapter().getCount() > 3);
		tapNews(3);
		LockerUILayout locker = (LockerUILayout) drawer.getParent();
		// With swipeDelta at 20 on the parent LockerUILayout, the tap on row 0 counts as part of a
		// swipe and is ignored even though row 0 is a news item.
		locker.swipeDelta = 20f;
		tapNews(0);

		// Neither tap may start an activity or finish the locker.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theAddSlotOpensThePickerAndAPickIsStoredAndShown() throws Exception {
		installLauncherApp(INSTALLED);
		build();
		// Before any favourite is chosen, slot 0 holds the add button, not a RoundedImageView.
		assertFalse(slots().getChildAt(0) instanceof RoundedImageView);
		slots().getChildAt(0).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppPickerDialog);
		ListView apps = find(dialog.getWindow().getDecorView(), ListView.class).get(0);
		// Picker items are package names; position stays -1 if the installed package is not
		// listed.
		int position = -1;
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			if (INSTALLED.equals(apps.getAdapter().getItem(i))) {
				position = i;
			}
		}
		apps.performItemClick(null, position, 0);

		assertTrue(new JSONObject(load(FAVORITES)).has(INSTALLED));
		assertTrue(slots().getChildAt(0) instanceof RoundedImageView);
		assertEquals(1, find(slots(), RoundedImageView.class).size());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void storedFavouritesDropTheUninstalledAndLaunchOnTap() throws Exception {
		installLauncherApp(INSTALLED);
		// Two favourites are stored before build(): one installed and one never installed, so
		// building the drawer has to prune the second from storage.
		PlusLockCore.getInstance(app).saveStringData(app, FAVORITES, "{\"" + INSTALLED + "\":\"A\",\"com.example.gone\":\"B\"}");
		build();

		JSONObject stored = new JSONObject(load(FAVORITES));
		assertTrue(stored.has(INSTALLED));
		assertFalse(stored.has("com.example.gone"));
		assertEquals(1, find(slots(), RoundedImageView.class).size());

		// The remaining favourite sits in slot 0. Tapping it starts its launcher activity in a new
		// task, matching the MAIN/LAUNCHER filter that installLauncherApp registered.
		slots().getChildAt(0).performClick();
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(INSTALLED, INSTALLED + ".Main"), launched.getComponent());
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void theOfferwallBannerOpensTheStoredDeepLinkElseTheOfferwall() throws Exception {
		build();
		View banner = null;
		// The banner is reached through its caption: it is the parent of the TextView with that
		// text.
		for (TextView text : find(drawer, TextView.class)) {
			if ("Earn more points".contentEquals(text.getText())) {
				banner = (View) text.getParent();
			}
		}
		// The log is cleared before each click so the checks see only that click's entries.
		ShadowLog.clear();
		banner.performClick();
		// With no deep link stored, the click calls IgawAdpopcorn.openOfferWall, which logs
		// "openOfferWall" under the tag "IgawAdpopcorn", and starts no activity.
		assertTrue(ShadowLog.getLogsForTag("IgawAdpopcorn").stream().anyMatch(log -> "openOfferWall".equals(log.msg)));
		assertNull(shadowOf(app).getNextStartedActivity());

		// The same banner view is clicked again after the link is stored, so the link is read at
		// click time, not when the drawer was built; it opens with ACTION_VIEW and no offerwall
		// call is logged.
		PlusLockCore.getInstance(app).saveStringData(app, "pluslock_drawer_offerwall_deeplink", "bbt://offerwall?tab=2");
		ShadowLog.clear();
		banner.performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("bbt://offerwall?tab=2"), opened.getData());
		assertTrue(ShadowLog.getLogsForTag("IgawAdpopcorn").isEmpty());
	}

	private void build() throws Exception {
		TestSupport.startServer(app);
		activity = Robolectric.buildActivity(PlusLockActivity.class).setup().get();
		// Waits until the activity has contents for index 1, so the drawer is filled before the
		// tests search it; the first DrawerUILayout in the decor view is used.
		TestSupport.waitUntil(() -> activity.getContents(1) != null);
		drawer = find(activity.getWindow().getDecorView(), DrawerUILayout.class).get(0);
	}

	private void installLauncherApp(String packageName) {
		// Registers a package with an icon and a launcher activity named package + ".Main", so the
		// app picker can list it and launching it resolves to that activity.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(info);
		packages.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	private String load(String key) {
		// Returns "" when nothing is stored under the key.
		return PlusLockCore.getInstance(app).loadStringData(app, key, "");
	}

	private ListView newsList() {
		return find(drawer, ListView.class).get(0);
	}

	private void tapNews(int position) {
		ListView news = newsList();
		news.performItemClick(news.getAdapter().getView(position, null, news), position, 0);
	}

	/**
	 * The row of five favourite slots: a RoundedImageView for each favourite, an add button after.
	 */
	private LinearLayout slots() {
		for (LinearLayout row : find(drawer, LinearLayout.class)) {
			// The row is recognised by its shape: exactly five children with an ImageView last.
			// The first LinearLayout in tree order that fits is returned.
			if (row.getChildCount() == 5 && row.getChildAt(4) instanceof ImageView) {
				return row;
			}
		}
		throw new AssertionError("no slot row");
	}

	/**
	 * Walks the tree depth first, listing the view itself before its children, so results follow
	 * child order.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView text : find(view, TextView.class)) {
			texts.add(text.getText().toString());
		}
		return texts;
	}
}
