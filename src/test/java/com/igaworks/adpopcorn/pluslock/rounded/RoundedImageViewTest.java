/*
 * Checks that RoundedImageView wraps a bitmap in a RoundedDrawable that carries the view's corner
 * radius, border and scale type. It also checks how the scale type is split between the view and
 * the drawable. Each test gets a fresh view built with radius 12, a red border of width 3, and a
 * 40x20 bitmap.
 */
package com.igaworks.adpopcorn.pluslock.rounded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView.ScaleType;

import com.makeramen.RoundedDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RoundedImageViewTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final RoundedImageView view = new RoundedImageView(context, 12f, ColorStateList.valueOf(Color.RED), 3f);
	private final Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

	@Test
	public void aBitmapIsDrawnRoundedWithTheViewsCornerBorderAndScaleType() {
		// The scale type is set before the bitmap and still reaches the drawable created from it.
		view.setScaleType(ScaleType.CENTER_CROP);
		view.setImageBitmap(bitmap);

		assertTrue(view.getDrawable() instanceof RoundedDrawable);
		RoundedDrawable drawable = (RoundedDrawable) view.getDrawable();
		assertEquals(12f, drawable.getCornerRadius(), 0f);
		assertEquals(3f, drawable.getBorderWidth(), 0f);
		assertEquals(Color.RED, drawable.getBorderColors().getDefaultColor());
		assertEquals(ScaleType.CENTER_CROP, drawable.getScaleType());
	}

	@Test
	public void imageViewGetsFitXyForEveryTypeButMatrixWhileTheDrawableGetsTheRequestedOne() {
		// The bitmap is set once, before the loop, so that every step can inspect the existing
		// drawable after a scale-type change.
		view.setImageBitmap(bitmap);
		for (ScaleType type : ScaleType.values()) {
			view.setScaleType(type);

			// The ImageView's own mScaleType field, read by reflection, holds FIT_XY for every
			// type except MATRIX, while getScaleType() and the drawable report the requested type.
			// For example, CENTER shows FIT_XY internally.
			ScaleType expected = type == ScaleType.MATRIX ? ScaleType.MATRIX : ScaleType.FIT_XY;
			assertEquals(type.name(), expected, ReflectionHelpers.getField(view, "mScaleType"));
			assertEquals(type, view.getScaleType());
			assertEquals(type, ((RoundedDrawable) view.getDrawable()).getScaleType());
		}
	}
}
