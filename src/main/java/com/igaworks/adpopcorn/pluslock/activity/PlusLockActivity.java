/*
 * onCreate makes the window show over the keyguard, then posts the device's media key, user number
 * and ad id. The screen is built only when the answer arrives on the main thread, in
 * showLockScreen. showLockScreen parses the contents and news, reads the stored layout mode, hands
 * LockerUILayout the launchable apps, the news and this activity as its LockListener, and starts a
 * countdown on the main-thread handler. In the button footer (layout modes 0 and 2),
 * dispatchTouchEvent, onButtonTouch and onTouchEvent share touchedLeft and touchStartX to follow a
 * drag. Choosing unlock or the action ends with finish.
 */
package com.igaworks.adpopcorn.pluslock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.drawer.LockListener;
import com.igaworks.adpopcorn.pluslock.drawer.LockerUILayout;
import com.igaworks.adpopcorn.pluslock.model.Contents;
import com.igaworks.adpopcorn.pluslock.model.NewsItem;
import com.igaworks.adpopcorn.pluslock.net.ApiClient;
import com.igaworks.adpopcorn.pluslock.net.ResponseCallback;
import com.igaworks.adpopcorn.pluslock.parser.ResponseParser;
import com.igaworks.adpopcorn.pluslock.util.DeviceInfo;
import com.igaworks.adpopcorn.pluslock.util.Logger;
import com.igaworks.adpopcorn.pluslock.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lock screen. It asks the server for the contents and news (request 1), keeps the answer
 * under "pluslock_all_info_model" (the stored one serves when the request fails) and shows the
 * content at index 1 with LockerUILayout over it.
 */
public class PlusLockActivity extends Activity implements LockListener {

	/**
	 * The request number passed to ApiClient, which turns it into the path "api/1".
	 */
	private static final int CONTENTS_API = 1;
	public static final int ON_SCREEN = 1;
	/**
	 * Used both as the delay between ticks and as the amount added to the elapsed time, so elapsed
	 * time stays in the same milliseconds as Contents.getDisplayTime.
	 */
	private static final int TICK_MILLIS = 1000;

	private PlusLockCore core;
	private ArrayList<Contents> contents = new ArrayList<Contents>();
	private LockerUILayout lockerView;
	/**
	 * Stays 3 until showLockScreen reads the stored mode; with 3, onTouchEvent ignores drags that
	 * happen before the answer arrives.
	 */
	private int layoutMode = 3;
	/**
	 * Bound to the main looper, so the countdown touches lockerView only on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable countdown;

	// Button footer: the side that onButtonTouch marked, and where the touch went down.
	private Boolean touchedLeft;
	private float touchStartX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content view is set; setContentView is only called later, in
		// showLockScreen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// From API 27 setShowWhenLocked replaces the deprecated window flag; both let the activity
		// appear above the keyguard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
		}
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		// Initialised here, before showLockScreen reads the width and height scales.
		ScreenUtil.init(this);
		core = PlusLockCore.getInstance(this);

		DeviceInfo info = DeviceInfo.load(this);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("media_key", info.getMediaKey(this));
		parameters.put("usn", info.getUsn(this));
		parameters.put("google_ad_id", info.getGoogleAdId(this));
		// needResponse is true, so the callback runs, on the main thread, even when the request
		// fails and the response is null.
		new ApiClient(this).request(CONTENTS_API, parameters, true, new ResponseCallback() {
			@Override
			public void onResponse(int api, String response, long localTime) {
				// The answer can arrive after the user has already left, for example after an
				// unlock; building views for a destroyed activity is skipped.
				if (isDestroyed()) {
					return;
				}
				// Any answer that holds a "result" key, true or false, replaces the stored copy. A
				// failed request falls back to the stored copy, or to an empty string if there is
				// none; parseContents then yields an empty list and the screen shows an empty
				// title with type 0.
				if (ResponseParser.parseResult(response) != null) {
					core.saveCampaignData(PlusLockActivity.this, "pluslock_all_info_model", response);
				}
				else {
					response = core.loadCampaignData(PlusLockActivity.this, "pluslock_all_info_model", "");
				}
				showLockScreen(response);
			}
		});
	}

	private void showLockScreen(String response) {
		contents = ResponseParser.parseContents(response);
		ArrayList<NewsItem> newsItems = ResponseParser.parseNews(response);
		// Index 1 is the second content of the list, so with fewer than two contents onScreen is
		// null.
		Contents onScreen = getContents(ON_SCREEN);
		// Stored as a long and narrowed to int; the default is 3 when nothing is stored.
		layoutMode = (int) core.loadLong(this, "pluslock_lockscreen_ux_type", 3);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.parseColor("#343a40"));
		TextView titleView = new TextView(this);
		titleView.setText(onScreen != null ? onScreen.getTitle() : "");
		titleView.setTextColor(Color.WHITE);
		// A base of 48 px scaled by the height scale; for example, a scale of 1.5 gives 72 px.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (48 * ScreenUtil.getHeightScale()));
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		lockerView = new LockerUILayout(this, onScreen != null ? onScreen.getType() : 0, getResources().getDisplayMetrics().widthPixels,
				ScreenUtil.getWidthScale(), ScreenUtil.getHeightScale(), getLaunchableApps(), newsItems, layoutMode, this, this);
		root.addView(lockerView);
		setContentView(root);

		if (onScreen != null) {
			// The button-footer modes show only the unlock reward through updateState, with the
			// left side not pressed. The other modes get both rewards and the rewarded flag
			// through setRewardText.
			if (layoutMode == 0 || layoutMode == 2) {
				lockerView.updateState(true, false, false, 0, onScreen.getUnlockReward(), onScreen.getRewardUnit());
			}
			else {
				lockerView.setRewardText(onScreen.getUnlockReward(), onScreen.getRewardUnit(), onScreen.getActionReward(), onScreen.getRewardUnit(), onScreen.isRewarded());
			}
		}
		// A missing content counts as having no display time, so the progress goes straight to
		// state 4.
		startCountdown(onScreen != null ? onScreen.getDisplayTime() : 0);
	}

	/**
	 * 0 at the start, 1 on each tick with the time gone, 3 when the display time is over; 4 for a
	 * content without one.
	 */
	private void startCountdown(final int duration) {
		// Trace with a duration of 3000: the progress goes (0,3000,0), then ticks (1,3000,0),
		// (1,3000,1000) and (1,3000,2000), then (3,3000,3000). With 2500, the ticks at 0, 1000 and
		// 2000 are followed by state 3 once time reaches 3000.
		if (duration <= 0) {
			lockerView.updateProgress(4, 0, 0);
			return;
		}
		lockerView.updateProgress(0, duration, 0);
		countdown = new Runnable() {
			// Elapsed milliseconds, held by this runnable alone; every call to startCountdown
			// starts again from 0.
			private int time = 0;

			@Override
			public void run() {
				if (time < duration) {
					lockerView.updateProgress(1, duration, time);
					time += TICK_MILLIS;
					handler.postDelayed(this, TICK_MILLIS);
				}
				else {
					lockerView.updateProgress(3, duration, duration);
				}
			}
		};
		// Posted rather than run directly, so the first tick comes on the next loop pass, after
		// setContentView has finished.
		handler.post(countdown);
	}

	private ArrayList<String> getLaunchableApps() {
		ArrayList<String> apps = new ArrayList<String>();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// One package can expose several launcher activities; the contains check keeps each
		// package once, in the order the package manager returns them.
		for (ResolveInfo info : getPackageManager().queryIntentActivities(launcher, 0)) {
			if (!apps.contains(info.activityInfo.packageName)) {
				apps.add(info.activityInfo.packageName);
			}
		}
		return apps;
	}

	/**
	 * The content at that index of the server's list, or null; index 1 is the one on screen.
	 */
	public Contents getContents(int index) {
		// Negative indexes and indexes past the end both give null instead of throwing.
		return index >= 0 && index < contents.size() ? contents.get(index) : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each new gesture clears the marked side before the child views see the touch, so a side
		// marked in an earlier gesture is never reused; a button touched now marks it again
		// through onButtonTouch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchedLeft = null;
			touchStartX = ev.getRawX();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Button footer: follows the drag from a touched button. Past the button's size the button is
	 * highlighted, and a release there unlocks (left) or fires the action (right).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A drag is handled only when a button side is marked, the locker view exists and the
		// layout is a button footer.
		if (touchedLeft == null || lockerView == null || (layoutMode != 0 && layoutMode != 2)) {
			return super.onTouchEvent(ev);
		}
		boolean isLeft = touchedLeft;
		float distance = ev.getRawX() - touchStartX;
		// The threshold is 90 px times the width scale, compared with the absolute distance, so a
		// drag in either direction counts. For example, with a scale of 2 a drag of -200 px passes
		// the 180 px limit.
		boolean pastButton = Math.abs(distance) > 90 * ScreenUtil.getWidthScale();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			lockerView.updateState(isLeft, true, pastButton, distance, -1, null);
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// The side is cleared first, so events that follow the end of the gesture fall through
			// to super.
			touchedLeft = null;
			lockerView.updateState(isLeft, false, false, 0, -1, null);
			// A cancel only resets the button; only a release past the button selects.
			if (pastButton && ev.getAction() == MotionEvent.ACTION_UP) {
				if (isLeft) {
					onUnlockSelected();
				}
				else {
					onActionSelected();
				}
			}
		}
		return true;
	}

	@Override
	public void onDrawerOpened() {
		Logger.log(this, "PlusLockSDK", "drawer opened", 2);
	}

	@Override
	public void onDrawerClosed() {
		Logger.log(this, "PlusLockSDK", "drawer closed", 2);
	}

	@Override
	public void onButtonTouch(boolean isLeft) {
		// Read by onTouchEvent for the rest of the gesture, until an up or cancel clears it.
		touchedLeft = isLeft;
	}

	@Override
	public void onUnlockSelected() {
		finish();
	}

	/**
	 * Opens the content's link. A video content (type 16) first records its ad key as watched.
	 */
	@Override
	public void onActionSelected() {
		Contents onScreen = getContents(ON_SCREEN);
		if (onScreen != null) {
			// Content without ad info is never recorded, even when it is a video.
			if (onScreen.getType() == 16 && onScreen.getAdInfo() != null) {
				core.saveListData(this, "pluslock_already_complete_video_list", onScreen.getAdInfo().getAdKey());
			}
			// Any failure to open the link, such as no app handling it, is dropped, and the screen
			// still closes below.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(onScreen.getLinkUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			catch (Exception e) {}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick, so the countdown does not keep updating the view after the
		// activity is gone.
		handler.removeCallbacks(countdown);
		super.onDestroy();
	}
}
