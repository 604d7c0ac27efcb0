/*
 * Runs the whole path from activation to the drawn lock screen inside one Robolectric test. A
 * plain host activity asks for account permissions with activation on, waits for the callback, and
 * then starts the lock-screen service. The launcher takes the service intent that this produced,
 * runs that service with it, and sends screen-off, which yields the lock-screen intent. The
 * launcher builds PlusLockActivity from that intent, waits until its content at index 1 has loaded
 * and the expected text has appeared, and then lets one more second of main-looper time pass. It
 * then prints every text in the view tree, including the rows of each list, and writes the drawn
 * decor view as a PNG file. The qualifiers give 360 by 640 dp at xhdpi, which is 2 px per dp, so
 * the screen is 720 by 1280 px, the layouts' design grid at scale 1. NATIVE graphics mode is what
 * makes root.draw put real pixels into the bitmap.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's and the embedding app's part under Robolectric, shows the lock
 * screen, prints its texts and saves a picture of it as target/lockscreen.png. Run it with
 * `mvn -B -q test -Dtest=LockScreenLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenLauncher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer(app);
		TestSupport.addGoogleAccount(app);

		// The embedding app activates the lock screen and starts its service.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PlusLockCore core = PlusLockCore.getInstance(host);
		final AtomicReference<ResultModel> result = new AtomicReference<ResultModel>();
		// result::set keeps the single answer. A null answer would keep the wait below running
		// until it times out.
		core.requestAccountPermissions(host, true, result::set);
		// The answer arrives through the main looper, which waitUntil idles between checks.
		TestSupport.waitUntil(() -> result.get() != null);
		System.out.println("activation: " + result.get().isResult() + " (" + result.get().getResultMsg() + "), activated: " + core.isActivated(host));
		// The service is not run here. Robolectric only records its intent, which is taken below.
		core.startLockScreenService(host);

		// The host runs the service and turns the screen off.
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		// Building from the recorded intent gives the service the same extras the core put in. The
		// start command has flags 0 and start id 1.
		Robolectric.buildService(IgawPlusLockService.class, serviceIntent).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lockIntent = shadowOf(app).getNextStartedActivity();
		System.out.println("screen off started: " + lockIntent.getComponent().getClassName());

		final PlusLockActivity lockScreen = Robolectric.buildActivity(PlusLockActivity.class, lockIntent).setup().get();
		// Content index 1 is the one the screen's texts come from, so the screen is not complete
		// before it loads.
		TestSupport.waitUntil(() -> lockScreen.getContents(1) != null);
		final View root = lockScreen.getWindow().getDecorView();
		// Waits until a view shows text that ends in " >". The extra second of looper time then
		// lets timed steps on the screen move on before the texts are read and the picture is
		// taken.
		TestSupport.waitUntil(() -> texts(root).stream().anyMatch(text -> text.endsWith(" >")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println("lock screen texts:");
		for (String text : texts(root)) {
			System.out.println("  " + text.replace("\n", " / "));
		}

		// The decor view has been laid out by setup, so its size is the screen's. A zero size
		// would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist.
		File file = new File("target/lockscreen.png");
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}

	/**
	 * The non-empty texts of the view tree, with each list's rows taken from its adapter.
	 */
	private static List<String> texts(View view) {
		// Collects texts depth-first, parent before children.
		List<String> texts = new ArrayList<String>();
		// A TextView with no text adds nothing, and since it is not a ListView or ViewGroup it
		// falls through to an empty result.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				texts.addAll(texts(list.getAdapter().getView(i, null, list)));
			}
		}
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
