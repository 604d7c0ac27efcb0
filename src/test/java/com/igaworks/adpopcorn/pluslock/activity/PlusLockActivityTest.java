/*
 * Checks the lock screen's layout and gestures by sending touch events to the activity's window,
 * as the system would. Each test starts the server stub, builds the activity, waits for its
 * content at index 1, and finds the LockerUILayout that holds the screen. Tests then locate views
 * by type and position in the tree rather than by id: the ring's parent is the draggable circle,
 * the ends of the first image's row are the two buttons, the drawer's first child is its handle,
 * and the view just before the drawer is the dimming overlay. The shared field downTime ties each
 * move and up to the down that began the gesture, so tests must begin every gesture with
 * ACTION_DOWN. Timed behaviour, such as the countdown and the drawer settling, is checked by
 * advancing the main looper's clock with idleFor. A UX type of 0, stored before open, selects the
 * two-button layout. Without it the circle layout is shown.
 */
package com.igaworks.adpopcorn.pluslock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.TestSupport;
import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.drawer.DrawerUILayout;
import com.igaworks.adpopcorn.pluslock.drawer.LockerUILayout;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * At 720 by 1280 px the layout's scale is 1, so the design grid's numbers are pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlusLockActivityTest {

	/**
	 * The link that the tests expect a completed action to open.
	 */
	private static final String PROMO = "https://news.example.com/promo";

	private final Application app = RuntimeEnvironment.getApplication();
	private final PlusLockCore core = PlusLockCore.getInstance(app);
	private PlusLockActivity activity;
	private LockerUILayout locker;
	/**
	 * Set by each ACTION_DOWN and reused by the events that follow it.
	 */
	private long downTime;

	@Test
	public void circleLockScreenShowsThePromoRewardsAndCountdown() throws Exception {
		open();
		assertEquals("Today's promotion", activity.getContents(1).getTitle());
		// The server's answer is expected to be stored under the campaign key that
		// storedAnswerServesWithoutServer reads back.
		assertTrue(core.loadCampaignData(app, "pluslock_all_info_model", "").contains("Today's promotion"));
		// 360 px is the middle of the 720 px wide screen, so the +5P text is expected on the left
		// and the +1P text on the right.
		assertTrue(centerX(text(locker, "+5P")) < 360);
		assertTrue(centerX(text(locker, "+1P")) > 360);

		ProgressBar ring = find(locker, ProgressBar.class);
		TextView countdown = find((View) ring.getParent(), TextView.class);
		// The countdown sits in the same parent as the ring. It is expected to go from 3 to 2
		// after one second and to be empty, with the ring full, three seconds after the start.
		assertEquals("3", countdown.getText().toString());
		idleFor(1000);
		assertEquals("2", countdown.getText().toString());
		idleFor(2000);
		assertEquals("", countdown.getText().toString());
		assertEquals(ring.getMax(), ring.getProgress());
	}

	@Test
	public void circleDraggedLeftOpensTheLinkAndFinishes() throws Exception {
		open();
		View circle = circle();
		float y = centerY(circle);

		touch(MotionEvent.ACTION_DOWN, centerX(circle), y);
		// x = 100 is well left of the middle. The circle is expected to be hidden while it is
		// being dragged.
		touch(MotionEvent.ACTION_MOVE, 100, y);
		assertEquals(View.GONE, circle.getVisibility());
		touch(MotionEvent.ACTION_UP, 100, y);

		assertOpened(PROMO);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void circleDraggedRightFinishesWithoutOpening() throws Exception {
		open();
		View circle = circle();
		float y = centerY(circle);

		touch(MotionEvent.ACTION_DOWN, centerX(circle), y);
		// x = 650 is near the right edge. Releasing there is expected to unlock without opening
		// the link.
		touch(MotionEvent.ACTION_MOVE, 650, y);
		touch(MotionEvent.ACTION_UP, 650, y);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void circleTakenBackToTheMiddleFiresNothingAndReturns() throws Exception {
		open();
		View circle = circle();
		float y = centerY(circle);

		touch(MotionEvent.ACTION_DOWN, centerX(circle), y);
		touch(MotionEvent.ACTION_MOVE, 100, y);
		// Coming back to the middle before release is expected to cancel the gesture, so the
		// circle shows again and the activity stays.
		touch(MotionEvent.ACTION_MOVE, 360, y);
		touch(MotionEvent.ACTION_UP, 360, y);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, circle.getVisibility());
	}

	@Test
	public void swipeOpensAndClosesTheDrawerDimmingTheScreen() throws Exception {
		open();
		DrawerUILayout drawer = find(locker, DrawerUILayout.class);
		// The overlay is the sibling placed just before the drawer.
		View overlay = locker.getChildAt(locker.indexOfChild(drawer) - 1);
		View handle = drawer.getChildAt(0);
		assertEquals(0f, overlay.getAlpha(), 0.001f);

		touch(MotionEvent.ACTION_DOWN, centerX(handle), centerY(handle));
		touch(MotionEvent.ACTION_MOVE, 300, centerY(handle));
		// The drawer's left margin is expected to follow the drag, reaching 300 px with a dim of
		// 0.394.
		assertEquals(300, margin(drawer));
		assertEquals(0.394f, overlay.getAlpha(), 0.001f);
		touch(MotionEvent.ACTION_UP, 300, centerY(handle));
		idleFor(300);
		// On release the drawer is expected to settle fully open at a margin of 138 px with the
		// overlay at 0.6.
		assertEquals(138, margin(drawer));
		assertEquals(0.6f, overlay.getAlpha(), 0.001f);

		// the news list hands its drags on, so the drawer follows them too
		float newsY = centerY(find(drawer, ListView.class));
		touch(MotionEvent.ACTION_DOWN, 340, newsY);
		touch(MotionEvent.ACTION_MOVE, 400, newsY);
		// A 60 px drag on the list, from x = 340 to x = 400, moves the margin by 60 px, from 138
		// to 198. The drawer follows the drag's distance, not the finger's position.
		assertEquals(198, margin(drawer));
		touch(MotionEvent.ACTION_UP, 400, newsY);
		idleFor(300);
		assertEquals(138, margin(drawer));

		// Starting at y = 70, above the list, and dragging to 650 is expected to close the drawer
		// at a margin of 694 px, clear the dim, and leave the activity running.
		touch(MotionEvent.ACTION_DOWN, 340, 70);
		touch(MotionEvent.ACTION_MOVE, 650, 70);
		touch(MotionEvent.ACTION_UP, 650, 70);
		idleFor(300);
		assertEquals(694, margin(drawer));
		assertEquals(0f, overlay.getAlpha(), 0.001f);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rightButtonDragShowsGlowAndHighlightThenOpensTheLink() throws Exception {
		core.saveLong(app, "pluslock_lockscreen_ux_type", 0);
		open();
		ImageView button = buttons()[1];
		View glow = locker.getChildAt(1);
		float x = centerX(button);
		float y = centerY(button);

		touch(MotionEvent.ACTION_DOWN, x, y);
		// A 40 px drag is expected to show the glow, which is locker child 1, without yet tinting
		// the button.
		touch(MotionEvent.ACTION_MOVE, x - 40, y);
		assertEquals(View.VISIBLE, glow.getVisibility());
		assertNull(button.getDrawable().getColorFilter());
		// At 150 px the button's drawable is expected to carry a colour filter, the highlight that
		// means a release here will act.
		touch(MotionEvent.ACTION_MOVE, x - 150, y);
		assertNotNull(button.getDrawable().getColorFilter());
		touch(MotionEvent.ACTION_UP, x - 150, y);

		assertOpened(PROMO);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leftButtonReleasedPastItsSizeUnlocksWithoutOpening() throws Exception {
		core.saveLong(app, "pluslock_lockscreen_ux_type", 0);
		open();
		ImageView button = buttons()[0];
		float y = centerY(button);

		// the shorter side is 2.25 inches, so the buttons sit above the navigation bar
		assertTrue(((LinearLayout.LayoutParams) button.getLayoutParams()).bottomMargin > 0);

		touch(MotionEvent.ACTION_DOWN, centerX(button), y);
		// Dragging the left button 150 px to the right is expected to show locker child 0, the
		// left side's counterpart of the glow.
		touch(MotionEvent.ACTION_MOVE, centerX(button) + 150, y);
		assertEquals(View.VISIBLE, locker.getChildAt(0).getVisibility());
		touch(MotionEvent.ACTION_UP, centerX(button) + 150, y);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonGesturesThatEndWithinTheButtonCancelOrStartElsewhereFireNothing() throws Exception {
		core.saveLong(app, "pluslock_lockscreen_ux_type", 0);
		open();
		ImageView[] buttons = buttons();
		float y = centerY(buttons[0]);

		float x = centerX(buttons[1]);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x - 150, y);
		// Coming back to within 40 px before release is expected to hide the glow again and clear
		// the tint.
		touch(MotionEvent.ACTION_MOVE, x - 40, y);
		touch(MotionEvent.ACTION_UP, x - 40, y);
		assertEquals(View.INVISIBLE, locker.getChildAt(1).getVisibility());
		assertNull(buttons[1].getDrawable().getColorFilter());

		x = centerX(buttons[0]);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 150, y);
		// A cancelled gesture is expected to fire nothing even though it ended 150 px out.
		touch(MotionEvent.ACTION_CANCEL, x + 150, y);

		// A drag that starts away from both buttons, in the middle of the screen, is expected to
		// be ignored.
		touch(MotionEvent.ACTION_DOWN, 360, 600);
		touch(MotionEvent.ACTION_MOVE, 160, 600);
		touch(MotionEvent.ACTION_UP, 160, 600);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	/**
	 * The stand-in never puts a video at index 1, so the screen is built from a stored answer:
	 * the one the activity falls back to when the server can't be reached.
	 */
	@Test
	public void storedAnswerServesWithoutServerAndAVideoActionRecordsItsAdKey() throws Exception {
		core.saveCampaignData(app, "pluslock_all_info_model", "{\"result\": true, \"news\": [], \"contents\": [{\"type\": 0}, "
				+ "{\"type\": 16, \"link_url\": \"https://video.example.com/clip\", \"ad_info\": {\"ad_key\": \"ad-video-1\", \"ad_type\": 1}}]}");
		// Stopping the server makes the activity use the stored answer. The finally block restarts
		// the server so later tests find it running.
		TestSupport.startServer(app).stop();
		try {
			build();
		}
		finally {
			TestSupport.startServer(app);
		}
		// The ad key is expected to be recorded only once the action runs.
		assertFalse(core.isExistData(app, "pluslock_already_complete_video_list", "ad-video-1"));

		activity.onActionSelected();

		assertOpened("https://video.example.com/clip");
		assertTrue(core.isExistData(app, "pluslock_already_complete_video_list", "ad-video-1"));
	}

	/**
	 * Resets the server stub's state before building.
	 */
	private void open() throws Exception {
		TestSupport.startServer(app);
		build();
	}

	private void build() throws Exception {
		// setup runs create, start, resume and the first layout.
		activity = Robolectric.buildActivity(PlusLockActivity.class).setup().get();
		TestSupport.waitUntil(() -> activity.getContents(1) != null);
		// One more idle lets work posted while the content loaded run before views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		locker = find(activity.findViewById(android.R.id.content), LockerUILayout.class);
	}

	private View circle() {
		// The draggable circle is the ring's parent.
		return (View) find(locker, ProgressBar.class).getParent();
	}

	/**
	 * The left and right buttons: the ends of the footer row that holds the first image.
	 */
	private ImageView[] buttons() {
		// find returns the first ImageView in depth-first order, so the footer row must be the
		// first place an image appears.
		ViewGroup footer = (ViewGroup) find(locker, ImageView.class).getParent();
		return new ImageView[] {(ImageView) footer.getChildAt(0), (ImageView) footer.getChildAt(footer.getChildCount() - 1)};
	}

	/**
	 * Sends the event the way the system does, in window coordinates (raw x equals x).
	 */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Meta state 0, so no modifier keys are set on the event.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// The event is returned to the pool once it has been dispatched, so it must not be kept.
		event.recycle();
	}

	private void assertOpened(String url) {
		// Takes the oldest recorded start. Any earlier start would be checked in its place, and a
		// missing one makes getAction throw a NullPointerException.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(url), opened.getData());
	}

	private static void idleFor(long millis) {
		// Advances the main looper's clock, running every task due within that time, such as
		// countdown ticks and the drawer's settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int margin(View view) {
		// Only valid while the view sits in a FrameLayout. Other layout params would throw a
		// ClassCastException.
		return ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
	}

	private static float centerX(View view) {
		int[] at = new int[2];
		// Window coordinates match the coordinates touch() sends.
		view.getLocationInWindow(at);
		return at[0] + view.getWidth() / 2f;
	}

	private static float centerY(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1] + view.getHeight() / 2f;
	}

	private static TextView text(View root, String text) {
		// Matches the whole text exactly, not a part of it.
		TextView found = find(root, TextView.class, view -> text.equals(view.getText().toString()));
		assertNotNull("no view shows " + text, found);
		return found;
	}

	private static <T extends View> T find(View root, Class<T> type) {
		return find(root, type, view -> true);
	}

	/**
	 * Searches depth-first, root before children, and returns the first match or null.
	 */
	private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
