/*
 * Keeps two scale factors, the screen's width and height in pixels divided by 720 and by 1280.
 * init sets them from an activity's display metrics, and both stay 1.0 until it runs. The class
 * also rasterises a drawable to a fixed size and reads the navigation bar's height from the
 * platform resources.
 */
package com.igaworks.adpopcorn.pluslock.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Scales of the screen against the 720 by 1280 design grid that the lock-screen layouts use.
 */
public class ScreenUtil {

	private static double widthScale = 1.0;
	private static double heightScale = 1.0;

	/**
	 * Must run before the getters mean anything. For example, a 1080 by 1920 px screen gives 1080
	 * / 720 = 1.5 and 1920 / 1280 = 1.5.
	 */
	public static void init(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		widthScale = metrics.widthPixels / 720.0;
		heightScale = metrics.heightPixels / 1280.0;
	}

	public static double getWidthScale() {
		return widthScale;
	}

	public static double getHeightScale() {
		return heightScale;
	}

	/**
	 * Stretches the drawable to width by height. The drawable keeps these bounds after the method
	 * returns. Bitmap.createBitmap throws if either size is zero or negative.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The navigation bar's height, or 0 where the system names none.
	 */
	public static int getBottomOffset(Context context) {
		// getIdentifier returns 0 when the platform has no such resource, which leads to the 0
		// result.
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
