package com.igaworks.adpopcorn.pluslock.util;

import android.app.KeyguardManager;
import android.content.Context;

public class LaunchPolicy {

	/**
	 * True while the keyguard is locked and secure: a link opened now would stay behind it until
	 * the user unlocks.
	 */
	public static boolean shouldDeferLaunch(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing keyguard service counts as unlocked, so the launch is never deferred then.
		return keyguardManager != null && keyguardManager.isKeyguardLocked() && keyguardManager.isKeyguardSecure();
	}
}
