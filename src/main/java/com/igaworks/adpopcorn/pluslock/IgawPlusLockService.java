/*
 * A service whose only work is the receiver it registers in onCreate and unregisters in onDestroy,
 * so broadcasts are handled only while the service is alive. onStartCommand returns START_STICKY,
 * so the system recreates the service after killing it. onBind returns null, so the service cannot
 * be bound.
 */
package com.igaworks.adpopcorn.pluslock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.PlusLockActions;
import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.util.Logger;

/**
 * While it runs, the screen going off or PlusLockActions.LOCK_SCREEN_ACTION brings up the lock
 * screen, if it is activated. On unlock it opens the news link that the drawer kept while the
 * keyguard was secure.
 */
public class IgawPlusLockService extends Service {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.log(context, "PlusLockSDK", "IgawPlusLockService >> " + action, 2);
			PlusLockCore core = PlusLockCore.getInstance(context);
			// An unlock (user present) is handled before the activation check, so a saved news
			// link opens even when the lock screen is not activated. Every other action, screen
			// off or LOCK_SCREEN_ACTION, falls to the branch below.
			if (Intent.ACTION_USER_PRESENT.equals(action)) {
				String newsUrl = core.loadStringData(context, "pluslock_news_url", "");
				if (newsUrl != null && newsUrl.length() > 0) {
					// The key is cleared before the link is opened, so the link opens once; the
					// next unlock finds an empty value and does nothing.
					core.saveStringData(context, "pluslock_news_url", "");
					Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(newsUrl));
					// A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
					// required to start an activity from it.
					view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(view);
				}
			}
			else if (core.isActivated(context)) {
				Intent lockScreen = new Intent(context, PlusLockActivity.class);
				lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockScreen);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(PlusLockActions.LOCK_SCREEN_ACTION);
		// From API 33 a receiver can be registered with an export flag. RECEIVER_NOT_EXPORTED
		// keeps other apps' broadcasts out, so LOCK_SCREEN_ACTION reaches this receiver only when
		// this app sends it; system broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// service.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
