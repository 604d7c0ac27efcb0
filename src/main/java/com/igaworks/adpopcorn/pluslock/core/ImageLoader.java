package com.igaworks.adpopcorn.pluslock.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Loads the lock screen's images from classpath resources.
 */
public class ImageLoader {

	/**
	 * Paths on the class loader, so the images ship inside the library's own classes, not in
	 * Android resources.
	 */
	public static class Images {
		public static final String LEFT_BUTTON = "igaworks/pluslock/res/btn_left.png";
		public static final String LEFT_CAPTION = "igaworks/pluslock/res/txt_left_caption.png";
		public static final String RIGHT_CAPTION = "igaworks/pluslock/res/txt_right_caption.png";
		public static final String WEB_BUTTON = "igaworks/pluslock/res/btn_web.png";
		public static final String DOWNLOAD_BUTTON = "igaworks/pluslock/res/btn_download.png";
		public static final String SIGN_BUTTON = "igaworks/pluslock/res/btn_sign.png";
		public static final String BOTTOM_BACKGROUND = "igaworks/pluslock/res/bg_bottom.png";
	}

	/**
	 * Width and height 0 keep the image's own size; filter smooths a scaled image. Null when the
	 * path names no image.
	 */
	public static Bitmap loadBitmap(Context context, String path, int width, int height, boolean filter) {
		try {
			InputStream in = ImageLoader.class.getClassLoader().getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			// decodeStream gives null for data that is no image, and that null is returned. An
			// exception while reading also returns null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);
			}
			return bitmap;
		}
		catch (Exception e) {
			return null;
		}
	}
}
